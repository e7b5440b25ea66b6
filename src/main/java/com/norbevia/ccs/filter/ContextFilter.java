/*
 * Parses a selection XML document, held as the filter value, into lists of row, column, measure
 * and section elements, and then decides whether a colon-separated context string matches that
 * selection. setConverstion must run first, because it supplies the connector and conversation and
 * creates the match cache. parseSelection must run before the getters, since the list fields stay
 * null until then. isContextMatch builds fresh SelectionDim arrays for the four kinds and resolves
 * each context token, either from the cache or through getContext and performMatch. It returns
 * true only when the measure requirement is met and every dimension is satisfied.
 */
package com.norbevia.ccs.filter;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xml.sax.ContentHandler;

public class ContextFilter extends Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	protected Document m_Selection = null;
	protected String m_reportObject = null;
	/**
	 * This list and the next three stay null when the selection lacks the container;
	 * getDimSelections then returns null for that kind, while the size-based getters need it
	 * present.
	 */
	protected List m_Rows = null;
	protected List m_Columns = null;
	protected List m_Measures = null;
	protected List m_Sections = null;
	protected String m_BurstId = null;
	/**
	 * Maps each context token to the MatchItem array found for it, so a repeated token skips the
	 * connector lookup.
	 */
	protected HashMap m_MatchMap = null;
	public MetadataMap m_MetaMap = null;
	protected Conversation m_Conv = null;
	/**
	 * Holds only the most recent fetch; getContext replaces it whole when a token is missing from
	 * it.
	 */
	protected ContextList m_ContextList = null;
	/**
	 * Being transient, this is null after deserialization until setConverstion supplies a
	 * connector again.
	 */
	protected transient Norbevia8Connector m_Connector = null;
	protected boolean inSummary = false;
	
	/**
	 * Values 1 to 4 in this order double as slot numbers: isContextMatch indexes its array with
	 * dimType - 1, so row is slot 0 and section is slot 3.
	 */
	public static final int eROW =1;
	public static final int eCOLUMN=2;
	public static final int eMEASURE=3;
	public static final int eSECTION=4;
	
	public ContextFilter(String filterValue, String filterType) {
		super(filterValue, filterType);
	}

	/**
	 * Replaces the match cache, so matches cached under an earlier conversation are dropped.
	 */
	public void setConverstion(Conversation conv, Norbevia8Connector connector)
	{
		m_MatchMap = new HashMap();
		m_Conv = conv; 
		m_Connector = connector;		
	}
	
	/**
	 * Only filters[0] and the stream and output namespace are used; the handler writes its result
	 * to ostr.
	 */
	public ContentHandler buildFilterHandler(Filter[] filters,  OutputStream ostr, boolean extendedFilters,
			long filterContextId, String xpathNS, String outputNS) {
		CtxFilterHandler h = new 
			CtxFilterHandler((ContextFilter)filters[0],outputNS);
		h.setOutStream(ostr);
		return h;
	}

	/**
	 * Expects root/query/selection/layoutElementId; a missing required element throws, and any
	 * failure is rethrown as CSEL_ERROR with 400. burst-context is read directly under the root.
	 */
	public void parseSelection() throws CCSGeneralException
	{
		try
		{
		   m_Selection = Utilities.parseText(getFilterValue());
		   Element root = m_Selection.getRootElement();
		   Element query = root.element("query");
		   Element selection = query.element("selection");
	   
		   //  get the report object id
		   Element objectId = selection.element("layoutElementId");
		   m_reportObject = objectId.getText();
	   
		   //  get the list of rows
		   Element rows = selection.element("rows");
		   if(rows != null)
			   m_Rows = rows.elements("row");
	
		   //  get the list of columns
		   Element columns = selection.element("columns");
		   if(columns != null)
			   m_Columns = columns.elements("column");
		
		   //  get the list of summaries
		   Element measures = selection.element("measures");
		   if(measures != null)
			   m_Measures = measures.elements("measure");
		   
			   //  get the list of sections
		   Element sections = selection.element("sections");
		   if(sections != null)
			   m_Sections = sections.elements("section");
	
		   //  get the burst id
		   Element burstIdContainer = root.element("burst-context");
		   if(burstIdContainer != null)
			   m_BurstId = burstIdContainer.getText();	
		}
		catch (Exception ex)
		{
			throw new CCSGeneralException(
					"CSEL_ERROR",
					ex, 400);			
			
		}

	}
	
	public String getBurstId()
	{	
		return m_BurstId;
	}

	public String getObjectId()
	{
		return m_reportObject;
	}

	/**
	 * Columns come out in reverse document order, plus one trailing slot for the first measure
	 * when maxDepth exceeds the column count and measures exist. Example: with 2 columns, maxDepth
	 * 3 and one measure, depth is 1, giving [col1, col0, m0]; with maxDepth 2 the result is just
	 * [col1, col0].
	 */
	public  Dimension[] getColumnDispNames(int maxDepth )
	{
		
		int depth = maxDepth - m_Columns.size();
		Dimension[] measureDim=null;
		if ( depth > 0) {
			measureDim = getMeasureDispNames();
			if (measureDim == null || measureDim.length < 1)
				depth =0;  //no measure dimension
		}
		else
			depth =0;
		Dimension[] retVal = new Dimension[m_Columns.size() + (depth > 0 ? 1 : 0)];
		int j = m_Columns.size() -1;
		for(int i = 0; i <= j; i++)
		{
			Element ele = (Element)m_Columns.get(j -i) ;
			Element selectAll = ele.element("selectAll");
			retVal[i] = new Dimension();
			
			if ( selectAll != null && selectAll.getText().equals("true"))
			{
				retVal[i].bWildCarded = true;
			}
			// The label is read from item/value/item/display, and &nbsp; becomes a space.
			retVal[i].name = unencodeSelection(ele.element("item").element("value").element("item").elementText("display"));

		}
		if (depth >0) {
			retVal[retVal.length -1] = measureDim[0];
		}
		return retVal;
		
	}

	/**
	 * Same layout as getColumnDispNames: rows reversed, plus an optional trailing measure slot.
	 */
	public Dimension[] getRowDispNames(int maxDepth)
	{
		int depth = maxDepth - m_Rows.size();
		Dimension[] measureDim =null;
		
		if ( depth > 0) {
			measureDim = getMeasureDispNames();
			if (measureDim == null || measureDim.length < 1)
				depth =0;  //no measure dimension
		}
		else
			depth =0;
			
		Dimension[] retVal = new Dimension[m_Rows.size() + (depth > 0 ? 1 : 0)];
		int j = m_Rows.size() -1;
		for(int i = 0; i <= j; i++)
		{
			Element ele = (Element)m_Rows.get(j -i) ;
			Element selectAll = ele.element("selectAll");
			retVal[i] = new Dimension();
			if ( selectAll != null && selectAll.getText().equals("true"))
			{
				retVal[i].bWildCarded = true;
			}
			retVal[i].name = unencodeSelection(ele.element("item").element("value").element("item").
					elementText("display")) ;
		}
		if (depth >0) {
			retVal[retVal.length -1] = measureDim[0];
		}
		return retVal;		
	}
	
	public Dimension[] getMeasureDispNames()
	{
		Dimension[] retVal = new Dimension[m_Measures.size()];
		for(int i = 0; i < m_Measures.size(); i++)
		{
			Element ele = (Element)m_Measures.get(i) ;
			retVal[i] = new Dimension();
			retVal[i].name = ele.element("item").elementText("name");
		}
		return retVal;		
	}

	/**
	 * Reversed like getColumnDispNames, so index i names the same column in both arrays.
	 */
	public String[] getColumnTitles() {
		String[] retVal = new String[m_Columns.size()];
			int j = m_Columns.size() -1;
		for(int i = 0; i < m_Columns.size(); i++)
		{
			Element ele = (Element)m_Columns.get(j -i) ;
			retVal[i] = ele.element("item").elementText("name");
		}
		return retVal;		
	}

	public String[] getMeasureTitles()
	{
		String[] retVal = new String[m_Measures.size()];
		for(int i = 0; i < m_Measures.size(); i++)
		{
			Element ele = (Element)m_Measures.get(i) ;
			retVal[i] = ele.element("item").elementText("name");
		}
		return retVal;		
	}

	/**
	 * Only &nbsp; is turned into a space; any other entity is left as it is.
	 */
	public String unencodeSelection(String val)
	{
		String retVal = val;
		retVal = retVal.replaceAll("&nbsp;", " ");
		return retVal;
	}

	/**
	 * Any failure, such as no measures, a null list or a missing dataType attribute, lands in the
	 * catch and yields false.
	 */
	public boolean isSummarySelection()
	{
		boolean retVal = false;
		
		try {
			Element ele = (Element)m_Measures.get(0) ;
			if (ele.attributeValue("dataType").equals("summary") || ele.attributeValue("dataType").equals("section")) {
				retVal = true;
			}
			
		}catch (Exception e) {
			// do nothing and just return false
		}
		return retVal;
	}

	/**
	 * Picks the list for dimType and returns null for an unknown type or an absent list. Entries
	 * are reversed, so the list [a, b, c] yields [c, b, a].
	 */
	public SelectionDim[] getDimSelections(int dimType)
	{
		SelectionDim[] retVal = null;
		List uiDims = null;
		if (dimType == eCOLUMN)	{
			uiDims = m_Columns;
		}
		if (dimType == eROW) {
			uiDims = m_Rows;
		}
		if (dimType == eMEASURE) {
			uiDims = m_Measures;
		}
		if (dimType == eSECTION) {
			uiDims = m_Sections;
		}
		
		if (uiDims == null) {
			return null;
		}
		
		retVal = new SelectionDim[uiDims.size()];
		int j = uiDims.size();		
		for(int i = 0; i < uiDims.size(); i++)
		{
			Element ele = (Element)uiDims.get(j -i -1) ;
			Element selectAll = ele.element("selectAll");
			retVal[i] = new SelectionDim();
			
			if ( selectAll != null && selectAll.getText().equals("true"))
			{					retVal[i].bWildCarded = true;
			}
			retVal[i].dimType = dimType;
			retVal[i].value = ele.element("item").element("value").element("item").elementText("use");
			// Unescaped twice, so doubly escaped text resolves fully: "&amp;lt;" becomes "&lt;"
			// and then "<".
			retVal[i].value = Utilities.unescapeXML(retVal[i].value);
			retVal[i].value = Utilities.unescapeXML(retVal[i].value);
			retVal[i].fmtValue = unencodeSelection(ele.element("item").element("value").element("item").elementText("display"));
			// dataItem is the item name; isDimMatch compares it with the metadata value for the
			// context.
			retVal[i].dataItem = ele.element("item").elementText("name");
		}
		return retVal;		
	}
	
	public int getNumberOfColumns()
	{
		return m_Columns.size();
	}
	
	public int getNumberOfRows()
	{
		return m_Rows.size();
	}
	
	/**
	 * Example: "A:B" gives the tokens A and B, while "A::B" also yields an empty token, which is
	 * skipped, and its "::" already satisfies the measure rule. Any exception is logged as
	 * FILTER_ERROR and the result is false.
	 */
	public boolean isContextMatch(String context)
	{
		try{
		SelectionDim retVal[][] = new SelectionDim[4][];
			
		retVal[0] = getDimSelections(eROW );
		retVal[1] = getDimSelections(eCOLUMN );
		retVal[2] = getDimSelections(eMEASURE );
		retVal[3] = getDimSelections(eSECTION );
		boolean bSummaryMatch = false;
		int summaryIndex = context.indexOf("::");
		if ( summaryIndex != -1) {
			bSummaryMatch = true;
		}
		
		String [] splittedContexts = context.split(":"); // Split context string by colon(:)
		
		for ( int i=0; i < splittedContexts.length; i++) {
			if (!splittedContexts[i].equals("")) {
				// A cached token replays its stored kinds and indexes onto this call's fresh
				// arrays, which assumes the selection lists have not changed since it was cached.
				if (m_MatchMap.containsKey(splittedContexts[i])) {
					MatchItem matchedItems[] = (MatchItem[])m_MatchMap.get(splittedContexts[i]);
					for (int m=0; m < matchedItems.length; m++) {
						if (matchedItems[m].dimType != MatchItem.NO_MATCH) {
							retVal[matchedItems[m].dimType -1 ][ matchedItems[m].dimIndex].bSatisfied = true;
							// Only the first token can meet the measure requirement.
							if (i==0 && !bSummaryMatch && matchedItems[m].dimType==eMEASURE) {
								bSummaryMatch=true;       //need match for one measure column
							}
						}
					}
				}
				else { //context does not exist in map
					// performMatch sets bSatisfied itself, so only the measure rule is checked
					// here; even a lone NO_MATCH result is cached, so an unmatched token is not
					// fetched again.
					MatchItem[] mis = performMatch(getContext(splittedContexts[i]),retVal);
					m_MatchMap.put(splittedContexts[i], mis);
					for (int m=0; m < mis.length; m++) {
						if (i==0 && !bSummaryMatch && mis[m].dimType==eMEASURE) {
							bSummaryMatch=true;         //need match for one measure column
						}
					}
				}
			}
		}
		
		if (!bSummaryMatch) {  //has to match a measure column, if not match a measure column, return false
			return false;
		}
		return allDimsSatisfied(retVal);
		}
		catch (Exception ex)
		{
			CCSGeneralException error = new CCSGeneralException("FILTER_ERROR", ex, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(error.getServerLocaleMessage(), (String)null, (String)null, (String)null, error.getSourceTrace());
		}
		return false;
	}
	
	/**
	 * Fetches a list for this one mun when nothing is cached or the cached list lacks it; the
	 * metadata map is fetched only on first use.
	 */
	public ContextItem getContext(String mun) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		if (m_ContextList == null)
		{
			m_ContextList = m_Connector.getContext(m_Conv, null, new String[] {mun});
		}
		else if (m_ContextList.getContextItem(mun) == null)
		{
			m_ContextList = m_Connector.getContext(m_Conv, null, new String[] {mun});
		}

		if (m_MetaMap == null)
		{
			m_MetaMap = m_Connector.getMetadata(m_Conv, null);
		}
		return m_ContextList.getContextItem(mun);
	}
	
	/**
	 * Tests every dimension of every kind, so one context can satisfy several; when nothing
	 * matches, the result is a single NO_MATCH item rather than an empty array.
	 */
	public MatchItem[] performMatch(ContextItem context, SelectionDim[][] allDimensions)
	{
		// collects all matching items and returns them to the caller (isContextMatch)
		Vector MatchItemList = new Vector();
		MatchItem item = null;
		
		for (int i=0 ; i < allDimensions.length; i++){
			SelectionDim dims[] = allDimensions[i];
			if ( dims != null) {
				for (int j=0; j < dims.length; j++){
					// j is the index within its own kind; together with dimType it locates the
					// dimension in isContextMatch.
					item = isDimMatch (context, dims[j], j);
					if (item.dimType != MatchItem.NO_MATCH) {
						MatchItemList.add(item);
					}
				}
			}
		}
		if (MatchItemList.size() == 0) {
			return new MatchItem[]{new MatchItem(MatchItem.NO_MATCH, MatchItem.NO_MATCH)};
		}
		
		return (MatchItem[])MatchItemList.toArray(new MatchItem[MatchItemList.size()]);
	}

	/**
	 * First the metadata "r" value for the context's rdi must equal dim.dataItem. After that, a
	 * wildcard matches anything, and a measure matches only when the summary flags agree. Any
	 * other kind matches on the use value, or on the "m" metadata value of the mun when the mun is
	 * neither empty nor "null".
	 */
	private MatchItem isDimMatch( ContextItem context, SelectionDim dim, int dimIndex ) {
		if (dim == null) {
			return new MatchItem (MatchItem.NO_MATCH, MatchItem.NO_MATCH);
		}
		
		if (m_MetaMap.getMetadataItem(context.getRdi()).getValue("r").equals(dim.dataItem)) {
			if ( dim.bWildCarded) { //wild carded
				dim.bSatisfied = true;
				return new MatchItem (dim.dimType, dimIndex);
			}
			else if ( dim.dimType == eMEASURE) {
				// Rejects when exactly one of the selection's summary kind and inSummary is true.
				if ((isSummarySelection() && !getInSummary()) || (!isSummarySelection() && getInSummary())) {
					return new MatchItem (MatchItem.NO_MATCH, MatchItem.NO_MATCH);
				}
				dim.bSatisfied = true;
				return new MatchItem (dim.dimType, dimIndex);
			}
			else if (dim.value.equals(context.getUse())){
				dim.bSatisfied = true;
				return new MatchItem (dim.dimType, dimIndex);
			}
			if (!context.getMun().equals("") && !context.getMun().equals("null")) {
				String dataValue = m_MetaMap.getMetadataItem(context.getMun()).getValue("m");
				if (dim.value.equals(dataValue)) {
					dim.bSatisfied = true;
					return new MatchItem (dim.dimType, dimIndex);
				}
			}
		}
		
		return new MatchItem (MatchItem.NO_MATCH, MatchItem.NO_MATCH);
	}

	/**
	 * A null kind counts as satisfied (see allSatisfied), so kinds absent from the selection do
	 * not block a match.
	 */
	private boolean allDimsSatisfied (SelectionDim[][] allDim)
	{
		for (int i=0; i < allDim.length; i++){
			if (!allSatisfied(allDim[i])) {
				return false;
			}
		}
		
		return true;
	}

	private boolean allSatisfied(SelectionDim[] dims ) {
		if ( dims == null) {
			return true;
		}
		for (int i=0; i < dims.length; i++) {
			if ( !dims[i].bSatisfied) {
				return false;
			}
		}
		return true;
	}
	/**
	 * NO_MATCH (-1) in both fields marks no match; otherwise dimType is 1 to 4 and dimIndex is the
	 * position in that kind's reversed array.
	 */
	protected class MatchItem {
		final public static int NO_MATCH = -1;
		public int dimIndex; //index to item
		public int dimType;  // eRow, eColumn, eMeasure or eSection
		public MatchItem (int dt, int di) {dimType = dt; dimIndex = di;}
	}

	public class Dimension {
		public boolean bWildCarded=false;
		public String name = new String();
	}
	
	/**
	 * bSatisfied starts false on each isContextMatch call, because getDimSelections builds new
	 * instances every time.
	 */
	public class SelectionDim
	{
		public boolean bWildCarded=false;
		public String dataItem=null;
		public String value=null;
		public String fmtValue=null;
		public int dimType =0; //eROW | eCOLUMN | eMEASURE | eSECTION
  		public boolean bSatisfied=false;
  		public int grpDepth=0;
	}
	/** Sets the value for the inSummary flag
	 * 
	 * @param inSummary	the inSummary flag to set
	 */
	public void setInSummary (boolean inSummary) {this.inSummary = inSummary;}
	/** Gets the value for the inSummary flag
	 * 
	 * @return the inSummary flag
	 */
	public boolean getInSummary () {return this.inSummary;}
}
