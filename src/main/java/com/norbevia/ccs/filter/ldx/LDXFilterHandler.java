package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.filter.appenders.AppenderList;
import com.norbevia.ccs.fsm.LdxHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the state and filter objects required to filter an LDX output
 * stream.
 *
 * Once this handler is setup, processEvent can be called for each event. It
 * maintains a stack of FSM processors. These processors are responsible for all
 * the code needed to process a single block of elements ( such as a list or
 * table ).
 */
public class LDXFilterHandler extends LdxHandler
{

    HashMap m_filterMap;                // the map of filters objects to be run
    /**
     * Until setRowLimit is called, no row limit applies.
     */
    long m_maxRows = Long.MAX_VALUE;        // the hard limit on the number of rows in a report
    String m_versionBase = null;         // store the version of the input schema

    /**
     * LDXPage compares this against fixed namespaces to decide whether it writes the pages wrapper
     * itself.
     */
    final public String OUTPUT_NS;       // the namespace we plan to output.  used to add nodes with the proper namespace during runtime

    AppenderList m_appenders;
    ArrayList<String> m_secondaryCommands = null;

    private boolean m_FilterResultTagAdded = false;
    
    public LDXFilterHandler(String outputNS)
    {
        super.SetFsm(new LDXObserver(this));
        OUTPUT_NS = outputNS;
        filterResultTagAdded(m_FilterResultTagAdded);
    } // LDXFilterHandler()

    /**
     * A limit of zero is stored as Integer.MAX_VALUE, so zero never hides rows. Any other value,
     * negative included, is stored as given and compared against each FSM's own row count.
     */
    public void setRowLimit(long limit)
    {
        // a limit of zero means "no limit"
        if(0 == limit)
        {
            limit = Integer.MAX_VALUE;
        } // if

        m_maxRows = limit;
    } // setRowLimit()

    public void setupFilters(Filter[] filters)
    {
        // Every call replaces the map. A null array leaves it empty, so hasFilters then returns
        // false.
        m_filterMap = new HashMap();

        if(null != filters)
        {
            for(int i = 0; i < filters.length; i++)
            {
                // Filters are keyed by getFilterValue(), so a later filter with the same value
                // replaces the earlier one.
                m_filterMap.put(filters[i].getFilterValue(),filters[i]);
            } // for
        } // if
    } // setupFilters()

    public void setVersionBase(String versionBase)
    {
        m_versionBase = versionBase;
    } // setVersionBase()
    
    public String getVersionBase()
    {
        return m_versionBase;
    } // getVersionBase()

    public boolean hasFilters()
    {
        boolean hasFilters = false;

        if (null != m_filterMap && 0 != m_filterMap.size())
        {
            hasFilters = true;
        } // if

        return hasFilters;
    } // hasFilters()

    /**
     * setupFilters must have run first, since m_filterMap is only created there.
     */
    public boolean isFiltered(String filter)
    {
        return m_filterMap.containsKey(filter);
    } // isFiltered()

    public long getRowLimit()
    {
        return m_maxRows;
    } // getRowLimit()

    public void setAppenders(AppenderList appenders)
    {
        m_appenders = appenders;
    } // setAppenders()

    public AppenderList getAppenders()
    {
        return m_appenders;
    } // getAppenders()

    public void setSecondaryCommands(ArrayList<String> commands)
    {
        m_secondaryCommands = commands;
    } // setSecondaryCommands()

    public ArrayList<String> getSecondaryCommands()
    {
        return m_secondaryCommands;
    } // getSecondaryCommands()

    public boolean isFilterResultTagAdded() {
        return m_FilterResultTagAdded;
    }

    public void filterResultTagAdded(boolean m_FilterResultTag) {
        this.m_FilterResultTagAdded = m_FilterResultTag;
    }

} // class LDXFilterHandler
