/*
 * Parses one selection element into lists of row, column, measure and section entries and decides
 * whether a colon-separated string of context ids matches it. isContextMatch builds fresh
 * SelectionDim arrays from those lists, resolves each id to a context item through the shared
 * ContextRetriever, and marks each entry a context satisfies. The selection matches only when a
 * measure is involved and every entry is satisfied. Results per id are cached in m_MatchMap for
 * the life of the object, and inSummary changes how measure entries match.
 */
package com.norbevia.ccs.context;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataItem;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.ContextFilter;
import com.norbevia.ccs.filter.CtxFilterHandler;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.Utilities;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xml.sax.ContentHandler;

public class Selection{

	private static final long serialVersionUID = 1L;
	
	protected Document m_Selection = null;
	protected String m_reportObject = null;
	protected List m_Rows = null;
	protected List m_Columns = null;
	protected List m_Measures = null;
	protected List m_Sections = null;
	protected String m_BurstId = null;
	/**
	 * Maps each context id already looked up to its MatchItem array, including a single NO_MATCH
	 * item when nothing matched, so that id is never fetched again.
	 */
	protected HashMap m_MatchMap = null;
	protected ContextList m_ContextList = null;
	protected boolean inSummary = false;
	protected ContextRetriever m_retriever;
	
	/**
	 * These codes double as one-based slots in the four-slot array built in isContextMatch: code
	 * minus one is the slot.
	 */
	public static final int eROW     = 1;
	public static final int eCOLUMN  = 2;
	public static final int eMEASURE = 3;
	public static final int eSECTION = 4;
	

	/**
	 * Only the first filter is used, cast to ContextFilter, and the handler is given OutFile as
	 * its output stream.
	 */
	public ContentHandler buildFilterHandler(Filter[] filters, OutputStream OutFile, boolean bDoXSDCheck, long nParseBufferSize, String clsConfig){
		CtxFilterHandler ctxh = new CtxFilterHandler((ContextFilter) filters[0], "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");
		ctxh.setOutStream(OutFile);
		return ctxh;
	}

	public Selection(Element e, ContextRetriever retriever) throws CCSGeneralException{
		m_retriever = retriever;
		m_MatchMap = new HashMap();
		parseSelection(e);
	}
	
	
	/**
	 * Expects query/selection under the given element, with a layoutElementId child and optional
	 * rows, columns, measures and sections groups, plus an optional burst-context child beside
	 * query. Any failure, such as a missing query, selection or layoutElementId, is rethrown as a
	 * CCSGeneralException with status 400; absent groups leave their lists null.
	 */
	public void parseSelection(Element SelDom) throws CCSGeneralException{
		try {
			Element root = SelDom.element("query").element("selection");
			m_reportObject = root.element("layoutElementId").getText();
			Element sel = root.element("rows");
			if(sel != null)
			{
					m_Rows = sel.elements("row");
			}	

			sel = root.element("columns");
			if(sel != null)
			{
					m_Columns = sel.elements("column");
			}	
			sel = root.element("measures");
			if(sel != null)
			{
				m_Measures = sel.elements("measure");
			}	
			sel = root.element("sections");
			if(sel != null)
			{
				m_Sections = sel.elements("section");
			}	
			
			sel = SelDom.element("burst-context");
			if(sel != null)
			{
				m_BurstId = sel.getText();
			}
				
		} catch (Exception e) {
			throw new CCSGeneralException("CSEL_ERROR", e, HttpServletResponse.SC_BAD_REQUEST); //$NON-NLS-1$
		}
		return;
	}

	public String getBurstId(){
		return m_BurstId;
	}
	
	public String getObjectId(){
		return m_reportObject;	
	}
	/**
	 * Lists column display names in reverse document order. When nGrps exceeds the column count
	 * and at least one measure exists, one extra slot holds the first measure; e.g. 2 columns,
	 * nGrps 3 and measures present give [column 1, column 0, measure 0].
	 */
	public Dimension[] getColumnDispNames(int nGrps){
		Dimension[] retval = null;
		Dimension[] mesdisps = null;
		int nAddSpace = nGrps - m_Columns.size();
		if (nAddSpace > 0){
			mesdisps = this.getMeasureDispNames();
			if ((mesdisps == null) || (mesdisps.length < 1))
				nAddSpace = 0;
		}
		else nAddSpace = 0;
		retval = new Dimension[m_Columns.size() + (nAddSpace > 0 ? 1 : 0)];
		for(int i=m_Columns.size()-1; i>=0; i--){
			Element ei = (Element)m_Columns.get(i);
			Element selectAll = ei.element("selectAll");
			retval[m_Columns.size() - 1 -i] = new Dimension();
			if (selectAll != null && selectAll.getText().equals("true"))
				retval[m_Columns.size() - 1 -i].bWildCarded = true;
			retval[m_Columns.size() - 1 -i].name = unencodeSelection(ei.element("item").element("value").element("item").elementText("display"));
			
		}
		if (nAddSpace > 0){
			retval[retval.length - 1] = mesdisps[0];

		}
		return retval;
	}
	
	/**
	 * Same scheme as getColumnDispNames, applied to rows.
	 */
	public Dimension[] getRowDispNames(int nGrps){
		Dimension[] retval = null;
		Dimension[] mesdisps = null;
		int nAddSpace = nGrps - m_Rows.size();
		if (nAddSpace > 0){
			mesdisps = this.getMeasureDispNames();
			if ((mesdisps == null) || (mesdisps.length < 1))
				nAddSpace = 0;
		}
		else nAddSpace = 0;
		retval = new Dimension[m_Rows.size() + (nAddSpace > 0 ? 1 : 0)];
		for(int i=m_Rows.size()-1; i>=0; i--){
	        Element ei = (Element)m_Rows.get(i);
			Element selectAll = ei.element("selectAll");
			retval[m_Rows.size() - 1 -i] = new Dimension();
			if (selectAll != null && selectAll.getText().equals("true"))
				retval[m_Rows.size() - 1 -i].bWildCarded = true;
			retval[m_Rows.size() - 1 -i].name = unencodeSelection(ei.element("item").element("value").element("item").elementText("display"));
		}
		if (nAddSpace > 0){
			retval[retval.length - 1] = mesdisps[0];
		}
		
		return retval;
	}
	
	/**
	 * Unlike rows and columns, a measure's name comes from item/name rather than the display text,
	 * and document order is kept.
	 */
	public Dimension[] getMeasureDispNames(){
		Dimension[] retval = new Dimension[m_Measures.size()];
		String name;
		for(int i=0; i < m_Measures.size(); i++){
	        Element ei = (Element)m_Measures.get(i);
		    retval[i] = new Dimension();
			ei = ei.element("item");
			name = ei.elementText("name");
			retval[i].name = name;
		}
		
		return retval;
	}
	
	/**
	 * Reverse document order, matching getColumnDispNames.
	 */
	public String[] getColumnTitles(){
		String[] retval = new String[m_Columns.size()];
		for(int i=m_Columns.size()-1; i>=0; i--){
			Element ei = (Element)m_Columns.get(i);
			ei = ei.element("item");
			retval[m_Columns.size() - 1 -i] = ei.elementText("name");
		}
		return retval;		
	}

	public String[] getMeasureTitles(){
		String[] retval = new String[m_Measures.size()];
		for(int i=0; i < m_Measures.size(); i++){
			Element ei = (Element)m_Measures.get(i);
			ei = ei.element("item");
			retval[i] = ei.elementText("name");
		}
		return retval;
		
	}
	/**
	 * Only &nbsp; entities become spaces.
	 */
	public String unencodeSelection(String sel){
		sel = sel.replaceAll("&nbsp;", " ");
		return sel;
	}
	
	/**
	 * A summary selection is one whose first measure has dataType summary or section; no measures,
	 * a missing attribute or a null list all yield false through the catch.
	 */
	public boolean isSummarySelection(){
		try{
			Element ei = (Element)m_Measures.get(0);
			return (ei.attributeValue("dataType").equals("summary") || ei.attributeValue("dataType").equals("section"));   //$NON-NLS-1$
		}catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Returns null when the requested group was absent from the XML, which allSatisfied treats as
	 * satisfied. Entries come out in reverse document order, and MatchItem.dimIndex refers to
	 * positions in this order.
	 */
	public SelectionDim[] getDimSelections(int type){
		int i;
		SelectionDim[] retval;
		int size;
		List nl = null;
		if (type == eCOLUMN)
			nl = m_Columns;
		if (type == eROW)
			nl = m_Rows;
		if (type == eMEASURE)
			nl = m_Measures;
		if( type == eSECTION)
		{
			nl = m_Sections;

		}
			
		if (nl == null)
			return null;

		retval = new SelectionDim[nl.size()]; 
		
		size = nl.size();

		for(i=0; i <size; i++){
	        Element ei = (Element)nl.get(size - i - 1);
			Element ei2 = ei.element("selectAll");
			retval[i] = new SelectionDim();
			
			if (ei2 != null && ei2.getText().equals("true"))//$NON-NLS-1$
				retval[i].bWildCarded = true;	
			retval[i].dimType = type;
			retval[i].value = ei.element("item").element("value").element("item").elementText("use");	
			// the use value is unescaped twice
			retval[i].value = Utilities.unescapeXML(retval[i].value);
			retval[i].value = Utilities.unescapeXML(retval[i].value);
			retval[i].fmtValue = unencodeSelection(ei.element("item").element("value").element("item").elementText("display"));
			retval[i].dataItem = ei.element("item").elementText("name");
		}			
		return retval;
	
	}		
	
	public int getNumberOfColumns(){
		return m_Columns.size();
	}

	public int getNumberOfRows(){
		return m_Rows.size();
	}

	/**
	 * The arrays are rebuilt on each call, so every bSatisfied flag starts false; the slot order
	 * must follow the type codes because matches index dims by dimType minus one.
	 */
	public boolean isContextMatch(String tok){
		try{
			SelectionDim[][] dims = new SelectionDim[4][];
			dims[0] = this.getDimSelections(eROW);
			dims[1] = this.getDimSelections(eCOLUMN);
			dims[2] = this.getDimSelections(eMEASURE);
			dims[3] = this.getDimSelections(eSECTION);
			MatchItem[] mts;
			boolean bMes = false;
			// A measure is required: either the string contains "::" or its first id matches a
			// measure entry.
			if (tok.indexOf("::")!=-1) bMes = true; //$NON-NLS-1$
			
			// E.g. "a::b" splits into "a", "", "b"; the empty piece is skipped below.
			String[] ts = tok.split(":");
	
			for(int ti=0; ti < ts.length; ti++)
			{
				if (ts[ti].equals(""))
					continue;
				// A cached id replays its stored matches against the fresh arrays instead of
				// fetching the context again.
				if (m_MatchMap.containsKey(ts[ti])){
					mts = (MatchItem[])m_MatchMap.get(ts[ti]);
					for(int mi=0; mi < mts.length; mi++){
						if (mts[mi].dimType != MatchItem.NO_MATCH){
							dims[mts[mi].dimType-1][mts[mi].dimIndex].bSatisfied = true;
							if ((ti == 0) && !bMes && (mts[mi].dimType == eMEASURE))
								bMes = true;
							
						}
					}
				}
				else{
					// performMatch sets bSatisfied on the arrays itself, so only the measure check
					// is left here.
					mts = performMatch(this.getContext(ts[ti]), dims);
					m_MatchMap.put(ts[ti], mts);
					for(int mi=0; mi < mts.length; mi++){
						if ((ti == 0) && !bMes && (mts[mi].dimType == eMEASURE))
							bMes = true;
					}
				}
	
			}
			if (!bMes)
				return false;
			
			return allDimsSatisfied(dims);
		}
		catch (Exception se){
			CCSGeneralException fae = new CCSGeneralException("FILTER_ERROR", se, HttpServletResponse.SC_INTERNAL_SERVER_ERROR); //$NON-NLS-1$
			CCSLogger.getInstance().logRuntimeErrorMessage(fae.getServerLocaleMessage(), null, null, null, fae.getSourceTrace());
			return false;
		}
		
		
	}
	
	public ContextItem getContext(String tok) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException{
		return m_retriever.getContextItem(tok);
		
	}


	/**
	 * Collects at most one match from each of the four groups, since isDimMatch stops at the first
	 * hit in a group.
	 */
	public MatchItem[] performMatch(ContextItem context, SelectionDim[][] dims){
		Vector v = new Vector();
		MatchItem mi = null;
		for (int i=0; i < dims.length; i++){

				mi = this.isDimMatch(context, dims[i]);
				
				if (mi.dimType != MatchItem.NO_MATCH)
					v.add(mi);
			
			
		}
		// The single NO_MATCH item lets the caller cache a miss.
		if (v.size() == 0)
			return new MatchItem[] { new MatchItem(MatchItem.NO_MATCH, MatchItem.NO_MATCH)};
		else
			return (MatchItem[])v.toArray(new MatchItem[v.size()]);
	}

	/**
	 * An entry matches when the context's metadata value r equals its dataItem and then one of
	 * these holds: it is wildcarded, it is a measure whose summary state agrees with inSummary,
	 * its value equals the context's use value, or its value equals the m value of the metadata
	 * for the context's mun.
	 */
	public MatchItem isDimMatch(ContextItem context, SelectionDim[] dims){
		if (dims == null){
			return new MatchItem(MatchItem.NO_MATCH, MatchItem.NO_MATCH);
		}
		for (int i=0; i < dims.length; i++){
			MetadataItem attribs = m_retriever.getMetadataItem(context.getRdi());
			
			String rel = attribs.getValue("r");
			String use = attribs.getValue("usage");
			
			if (rel.equals(dims[i].dataItem)){
				if(dims[i].bWildCarded){
					dims[i].bSatisfied = true;
					return new MatchItem(dims[i].dimType, i);
				}
				if (dims[i].dimType == eMEASURE){
					// A measure matches only when isSummarySelection and inSummary agree; a
					// summary selection with inSummary false, or the reverse, is refused.
					if (((isSummarySelection()) && !getInSummary()) 
							|| (!isSummarySelection() && getInSummary())) 
					{
						return new MatchItem(MatchItem.NO_MATCH, MatchItem.NO_MATCH);
					}
					
					dims[i].bSatisfied = true;
					return new MatchItem(dims[i].dimType, i);
				}
				if (dims[i].value.equals(context.getUse())){	
					dims[i].bSatisfied = true;
					return new MatchItem(dims[i].dimType, i);
				}
				else if (!context.getMun().equals("")){
					String mu = m_retriever.getMetadataItem(context.getMun()).getValue("m");
					if (dims[i].value.equals(mu)){	
						dims[i].bSatisfied = true;
						return new MatchItem(dims[i].dimType, i);
					}
				}
				
			}
		}
		return new MatchItem(MatchItem.NO_MATCH, MatchItem.NO_MATCH);
	}
	
	
	
	private boolean allDimsSatisfied(SelectionDim[][] dims){
		for(int i=0; i<dims.length; i++){
			if (!allSatisfied(dims[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * An absent (null) group counts as satisfied, and so does an empty one.
	 */
	private boolean allSatisfied(SelectionDim[] dims) {
		if (dims == null)
			return true;
		for(int i=0; i<dims.length; i++){
			if (!dims[i].bSatisfied)
				return false;
		}
		return true;
	}

	public void setInSummary(boolean summary){
		inSummary = summary;
	}

	public boolean getInSummary(){
		return inSummary;
	}
		
	public class Dimension{
		public boolean bWildCarded = false;
		public String name = new String();
	}
	
	/**
	 * One parsed entry of a group: dataItem is the item name compared with the context's r value,
	 * value is the doubly unescaped use text, fmtValue is the display text, and bSatisfied is set
	 * during matching.
	 */
	public class SelectionDim
	{
        public boolean bWildCarded = false;
        public String dataItem = null;
        public String value = null;
        public String fmtValue = null;
        public int dimType = 0;
        public boolean bSatisfied = false;
        public int grpDepth = 0;
	}

	/**
	 * dimType is one of the four type codes or NO_MATCH, and dimIndex is a position in the
	 * reversed array from getDimSelections.
	 */
	protected class MatchItem{
		public static final int NO_MATCH = -1;
		public int dimType;
		public int dimIndex;
		public MatchItem(int t, int i){
			dimType = t;
			dimIndex = i;
		}

	}
	
}
