/*
 * Streams a layout XML document through SAX and rewrites it. Each element's local name is turned
 * into an integer token by lookupToken, and the token is passed to the current FilterFSM, which
 * may push or pop other FSMs on a stack, switch echo mode, or record text. When echo mode is on,
 * startElement, characters and endElement copy tags and escaped text to the UTF-8 writer set by
 * setOutStream, unless a pending buffer captures them for later flushing. The nested handler
 * classes build skipping, echoing, recording and pass-through of unknown tags on top of this.
 * setOutStream must run before parsing, and endDocument requires every pushed FSM to have been
 * popped.
 */
package com.norbevia.ccs.fsm;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LdxHandler extends DefaultHandler
{
	public static final String OPEN_TAG = "<";
	public static final String CLOSE_TAG = ">";
	public static final String OPEN_ETAG = "</";
	/**
	 * Held with its leading space and attribute syntax so it can be written into a start tag as
	 * is. startElement strips the first 8 characters (the space, the attribute name, the equals
	 * sign and the opening quote) and the closing quote, then compares the bare namespace URI.
	 */
	public static final String NS = " xmlns=\"http://developer.norbevia.com/schemas/rds/contentmodel/1\"";

	/**
	 * Every opening token below is even, and its closing token is the opening value plus one;
	 * lookupToken relies on this when it adds 1, and the handler classes when they test EVENT % 2.
	 * NULL_TOKEN, also named TOKEN_NOTFOUND, is what lookupToken returns for a name absent from
	 * m_TokenMap. Some tokens, such as TOKEN_aaa_O, have no name in m_TokenMap, so they can reach
	 * an FSM only through injectEvent.
	 */
	public static final int NULL_TOKEN = -1;
	public static final int TOKEN_NOTFOUND = NULL_TOKEN;
	public static final int TOKEN_aaa_O = 1000;
	public static final int TOKEN_aaa_C = TOKEN_aaa_O+1;

	public static final int TOKEN_ID_O = 1010;
	public static final int TOKEN_ID_C = TOKEN_ID_O+1;
	public static final int TOKEN_LST_O = 1020;
	public static final int TOKEN_LST_C = TOKEN_LST_O+1;
	public static final int TOKEN_CTAB_O = 1030;
	public static final int TOKEN_CTAB_C = TOKEN_CTAB_O+1;
	public static final int TOKEN_ROW_O = 1040;
	public static final int TOKEN_ROW_C = TOKEN_ROW_O+1;
	public static final int TOKEN_COLUMN_O = 1050;
	public static final int TOKEN_COLUMN_C = TOKEN_COLUMN_O+1;
	public static final int TOKEN_MEASURE_O = 1060;
	public static final int TOKEN_MEASURE_C = TOKEN_MEASURE_O+1;
	public static final int TOKEN_TABLE_O = 1070;
	public static final int TOKEN_TABLE_C = TOKEN_TABLE_O+1;
	public static final int TOKEN_VAL_O = 1080;
	public static final int TOKEN_VAL_C = TOKEN_VAL_O+1;
	public static final int TOKEN_VALERRORSTATE_O = 1082;
	public static final int TOKEN_VALERRORSTATE_C = TOKEN_VALERRORSTATE_O+1;
	public static final int TOKEN_VALTYP_O = 1086;
	public static final int TOKEN_VALTYP_C = TOKEN_VALTYP_O+1;
	public static final int TOKEN_NDIM_O = 1090;
	public static final int TOKEN_NDIM_C = TOKEN_NDIM_O+1;
	public static final int TOKEN_NAME_O = 1100;
	public static final int TOKEN_NAME_C = TOKEN_NAME_O+1;
	public static final int TOKEN_START_O = 1200;
	public static final int TOKEN_START_C = TOKEN_START_O+1;
	public static final int TOKEN_CELL_O = 1300;
	public static final int TOKEN_CELL_C = TOKEN_CELL_O+1;
	public static final int TOKEN_CELL_ISFIRSTCELL_O = 1310;
	public static final int TOKEN_CELL_ISFIRSTCELL_C = TOKEN_CELL_ISFIRSTCELL_O+1;
	public static final int TOKEN_CELL_HDR_O = 1320;
	public static final int TOKEN_CELL_HDR_C = TOKEN_CELL_HDR_O+1;
	public static final int TOKEN_CELL_HDRS_O = 1330;
	public static final int TOKEN_CELL_HDRS_C = TOKEN_CELL_HDRS_O+1;
	public static final int TOKEN_CORNER_O = 1400;
	public static final int TOKEN_CORNER_C = TOKEN_CORNER_O+1;
	public static final int TOKEN_CSPAN_O = 1500;
	public static final int TOKEN_CSPAN_C = TOKEN_CSPAN_O+1;
	public static final int TOKEN_RSPAN_O = 1600;
	public static final int TOKEN_RSPAN_C = TOKEN_RSPAN_O+1;

	public static final int TOKEN_COLTITLE_O = 1700;
	public static final int TOKEN_COLTITLE_C = TOKEN_COLTITLE_O+1;
	public static final int TOKEN_GROUP_O = 1800;
	public static final int TOKEN_GROUP_C = TOKEN_GROUP_O+1;
	public static final int TOKEN_GRP_O = 1900;
	public static final int TOKEN_GRP_C = TOKEN_GRP_O+1;
	public static final int TOKEN_FOOTER_O = 2000;
	public static final int TOKEN_FOOTER_C = TOKEN_FOOTER_O+1;
	public static final int TOKEN_HEADER_O = 2100;
	public static final int TOKEN_HEADER_C = TOKEN_HEADER_O+1;
	public static final int TOKEN_REF_O = 2200;
	public static final int TOKEN_REF_C = TOKEN_REF_O+1;
	public static final int TOKEN_ITEM_O = 2300;
	public static final int TOKEN_ITEM_C = TOKEN_ITEM_O+1;
	public static final int TOKEN_STYLE_O = 2400;
	public static final int TOKEN_STYLE_C = TOKEN_STYLE_O+1;
	public static final int TOKEN_TXT_O = 2500;
	public static final int TOKEN_TXT_C = TOKEN_TXT_O+1;
	public static final int TOKEN_IMG_O = 2600;
	public static final int TOKEN_IMG_C = TOKEN_IMG_O+1;
	public static final int TOKEN_CHT_O = 2700;
	public static final int TOKEN_CHT_C = TOKEN_CHT_O+1;
	public static final int TOKEN_EM_O = 2750;
	public static final int TOKEN_EM_C = TOKEN_EM_O+1;
	public static final int TOKEN_STRONG_O = 2752;
	public static final int TOKEN_STRONG_C = TOKEN_STRONG_O+1;
	public static final int TOKEN_H1_O = 2754;
	public static final int TOKEN_H1_C = TOKEN_H1_O+1;
	public static final int TOKEN_H2_O = 2756;
	public static final int TOKEN_H2_C = TOKEN_H2_O+1;
	public static final int TOKEN_H3_O = 2758;
	public static final int TOKEN_H3_C = TOKEN_H3_O+1;
	public static final int TOKEN_H4_O = 2760;
	public static final int TOKEN_H4_C = TOKEN_H4_O+1;
	public static final int TOKEN_H5_O = 2762;
	public static final int TOKEN_H5_C = TOKEN_H5_O+1;
	public static final int TOKEN_H6_O = 2764;
	public static final int TOKEN_H6_C = TOKEN_H6_O+1;
	public static final int TOKEN_PTXTBOX_O = 2770;
	public static final int TOKEN_PTXTBOX_C = TOKEN_PTXTBOX_O+1;
	public static final int TOKEN_PVALUE_O = 2772;
	public static final int TOKEN_PVALUE_C = TOKEN_PVALUE_O+1;
	public static final int TOKEN_PDATE_O = 2774;
	public static final int TOKEN_PDATE_C = TOKEN_PDATE_O+1;
	public static final int TOKEN_PTIME_O = 2776;
	public static final int TOKEN_PTIME_C = TOKEN_PTIME_O+1;
	public static final int TOKEN_PDTIME_O = 2778;
	public static final int TOKEN_PDTIME_C = TOKEN_PDTIME_O+1;
	public static final int TOKEN_PINTRVL_O = 2780;
	public static final int TOKEN_PINTRVL_C = TOKEN_PINTRVL_O+1;
	public static final int TOKEN_PDSRC_O = 2782;
	public static final int TOKEN_PDSRC_C = TOKEN_PDSRC_O+1;
	public static final int TOKEN_PSRCH_O = 2784;
	public static final int TOKEN_PSRCH_C = TOKEN_PSRCH_O+1;
	public static final int TOKEN_PTREE_O = 2786;
	public static final int TOKEN_PTREE_C = TOKEN_PTREE_O+1;
	public static final int TOKEN_PBTN_O = 2788;
	public static final int TOKEN_PBTN_C = TOKEN_PBTN_O+1;
	public static final int TOKEN_PAGE_O = 2800;
	public static final int TOKEN_PAGE_C = TOKEN_PAGE_O+1;
	public static final int TOKEN_PAGES_O = 2802;
	public static final int TOKEN_PAGES_C = TOKEN_PAGES_O+1;
	public static final int TOKEN_BOOKLET_O = 2812;
	public static final int TOKEN_BOOKLET_C = TOKEN_BOOKLET_O+1;

	public static final int TOKEN_BODY_O = 2900;
	public static final int TOKEN_BODY_C = TOKEN_BODY_O+1;
	public static final int TOKEN_STYLEGROUP_O = 3000;
	public static final int TOKEN_STYLEGROUP_C = TOKEN_STYLEGROUP_O+1;

	public static final int TOKEN_DISPLAY_O = 3002;
	public static final int TOKEN_DISPLAY_C = TOKEN_DISPLAY_O+1;

	public static final int TOKEN_HIDDEN_O = 3004;
	public static final int TOKEN_HIDDEN_C = TOKEN_HIDDEN_O+1;

	public static final int TOKEN_VERSBASE_O = 3100;
	public static final int TOKEN_VERSBASE_C = TOKEN_VERSBASE_O+1;
	public static final int TOKEN_URL_O = 3200;
	public static final int TOKEN_URL_C = TOKEN_URL_O+1;
	public static final int TOKEN_DOCUMENT_O = 3300;
	public static final int TOKEN_DOCUMENT_C = TOKEN_DOCUMENT_O+1;
	public static final int TOKEN_DOCUMENT_LANG_O = 3310;
	public static final int TOKEN_DOCUMENT_LANG_C = TOKEN_DOCUMENT_LANG_O+1;
	public static final int TOKEN_FILTERRESULTSET_O = 3400;
	public static final int TOKEN_FILTERRESULTSET_C = TOKEN_FILTERRESULTSET_O+1;
	public static final int TOKEN_FILTERRESULT_O = 3402;
	public static final int TOKEN_FILTERRESULT_C = TOKEN_FILTERRESULT_O+1;
	public static final int TOKEN_LOCATIONREFERENCE_O = 3500;
	public static final int TOKEN_LOCATIONREFERENCE_C = TOKEN_LOCATIONREFERENCE_O+1;
	public static final int TOKEN_DI_O = 3600;
	public static final int TOKEN_DI_C = TOKEN_DI_O+1;
	public static final int TOKEN_DV_O = 3700;
	public static final int TOKEN_DV_C = TOKEN_DV_O+1;
	public static final int TOKEN_FMTVAL_O = 3800;
	public static final int TOKEN_FMTVAL_C = TOKEN_FMTVAL_O+1;
	public static final int TOKEN_HTML_O = 3900;
	public static final int TOKEN_HTML_C = TOKEN_HTML_O+1;

	public static final int TOKEN_BMRK_O = 4002;
	public static final int TOKEN_BMRK_C = TOKEN_BMRK_O+1;
	public static final int TOKEN_LBL_O = 4006;
	public static final int TOKEN_LBL_C = TOKEN_LBL_O+1;
	public static final int TOKEN_RPT_O = 5000;
	public static final int TOKEN_RPT_C = TOKEN_RPT_O+1;
	public static final int TOKEN_RPTTBL_O = 5006;
	public static final int TOKEN_RPTTBL_C = TOKEN_RPTTBL_O+1;
	public static final int TOKEN_TOC_O = 6000;
	public static final int TOKEN_TOC_C = TOKEN_TOC_O+1;
	public static final int TOKEN_TOC_BMRK_O = 6002;
	public static final int TOKEN_TOC_BMRK_C = TOKEN_TOC_BMRK_O+1;
	public static final int TOKEN_TOC_ENTRY_O = 6006;
	public static final int TOKEN_TOC_ENTRY_C = TOKEN_TOC_ENTRY_O+1;

	public static final int TOKEN_RTXT_O = 7000;
	public static final int TOKEN_RTXT_C = TOKEN_RTXT_O+1;

	public static final int TOKEN_RTXT_SPAN_O = 7002;
	public static final int TOKEN_RTXT_SPAN_C = TOKEN_RTXT_SPAN_O+1;
	public static final int TOKEN_RTXT_DIV_O = 7004;
	public static final int TOKEN_RTXT_DIV_C = TOKEN_RTXT_DIV_O+1;
	public static final int TOKEN_RTLST_ORDER_O = 7006;
	public static final int TOKEN_RTLST_ORDER_C = TOKEN_RTLST_ORDER_O+1;
	public static final int TOKEN_RTLST_ITEM_O = 7008;
	public static final int TOKEN_RTLST_ITEM_C = TOKEN_RTLST_ITEM_O+1;
	public static final int TOKEN_RTLST_O = 7010;
	public static final int TOKEN_RTLST_C = TOKEN_RTLST_O+1;

	public static final int TOKEN_RTTBL_ROW_O = 7014;
	public static final int TOKEN_RTTBL_ROW_C = TOKEN_RTTBL_ROW_O+1;
	public static final int TOKEN_RTTBL_CELL_O = 7016;
	public static final int TOKEN_RTTBL_CELL_C = TOKEN_RTTBL_CELL_O+1;
	public static final int TOKEN_RTTBL_HEADER_O = 7018;
	public static final int TOKEN_RTTBL_HEADER_C = TOKEN_RTTBL_HEADER_O+1;

	public static final int TOKEN_CTX_O = 8000;
	public static final int TOKEN_CTX_C = TOKEN_CTX_O+1;
	public static final int TOKEN_PAGEGROUP_O = 9000;
	public static final int TOKEN_PAGEGROUP_C = TOKEN_PAGEGROUP_O+1;
	public static final int TOKEN_DRILLS_O = 10000;
	public static final int TOKEN_DRILLS_C = TOKEN_DRILLS_O+1;
	public static final int TOKEN_DEPTH_O = 11000;
	public static final int TOKEN_DEPTH_C = TOKEN_DEPTH_O+1;
	public static final int TOKEN_HLINK_O = 12000;
	public static final int TOKEN_HLINK_C = TOKEN_HLINK_O+1;
	public static final int TOKEN_LCR_O = 13000;
	public static final int TOKEN_LCR_C = TOKEN_LCR_O+1;
	public static final int TOKEN_DRILLDEFS_O = 14000;
	public static final int TOKEN_DRILLDEFS_C = TOKEN_DRILLDEFS_O+1;
	public static final int TOKEN_CANDRILLUP_O = 15000;
	public static final int TOKEN_CANDRILLUP_C = TOKEN_CANDRILLUP_O+1;
	public static final int TOKEN_CANDRILLDN_O = 15002;
	public static final int TOKEN_CANDRILLDN_C = TOKEN_CANDRILLDN_O+1;
	public static final int TOKEN_DRILL_TARGETPATH_O = 15006;
	public static final int TOKEN_DRILL_TARGETPATH_C = TOKEN_DRILL_TARGETPATH_O+1;

	public static final int TOKEN_LAYOUTTABLE_O = 16000;
	public static final int TOKEN_LAYOUTTABLE_C = TOKEN_LAYOUTTABLE_O+1;
	public static final int TOKEN_LAYOUTTABLECELL_O = 16100;
	public static final int TOKEN_LAYOUTTABLECELL_C = TOKEN_LAYOUTTABLECELL_O+1;
	public static final int TOKEN_LAYOUTTABLEROW_O = 16200;
	public static final int TOKEN_LAYOUTTABLEROW_C = TOKEN_LAYOUTTABLEROW_O+1;

	public static final int TOKEN_ITEMS_O = 16300;
	public static final int TOKEN_ITEMS_C = TOKEN_ITEMS_O+1;
	public static final int TOKEN_BLOCK_O = 16400;
	public static final int TOKEN_BLOCK_C = TOKEN_BLOCK_O+1;
	public static final int TOKEN_SIZE_O = 16500;
	public static final int TOKEN_SIZE_C = TOKEN_SIZE_O+1;
	public static final int TOKEN_INDENT_O = 16600;
	public static final int TOKEN_INDENT_C = TOKEN_INDENT_O+1;
	public static final int TOKEN_TARGET_O = 16700;
	public static final int TOKEN_TARGET_C = TOKEN_TARGET_O+1;
	public static final int TOKEN_HRLAYOUT_O = 16800;
	public static final int TOKEN_HRLAYOUT_C = TOKEN_HRLAYOUT_O+1;
	public static final int TOKEN_HRSIZE_O = 16900;
	public static final int TOKEN_HRSIZE_C = TOKEN_HRSIZE_O+1;
	public static final int TOKEN_VRSIZE_O = 17000;
	public static final int TOKEN_VRSIZE_C = TOKEN_VRSIZE_O+1;
	public static final int TOKEN_CONTENTS_O = 17100;
	public static final int TOKEN_CONTENTS_C = TOKEN_CONTENTS_O+1;
	public static final int TOKEN_ANNURL_O = 17200;
	public static final int TOKEN_ANNURL_C = TOKEN_ANNURL_O+1;
	public static final int TOKEN_REPORTPATH_O = 17300;
	public static final int TOKEN_REPORTPATH_C = TOKEN_REPORTPATH_O+1;
	public static final int TOKEN_VALIGN_O = 17400;
	public static final int TOKEN_VALIGN_C = TOKEN_VALIGN_O+1;
	public static final int TOKEN_DRILLACTION_O = 17500;
	public static final int TOKEN_DRILLACTION_C = TOKEN_DRILLACTION_O+1;
	public static final int TOKEN_DIRECTION_O = 17600;
	public static final int TOKEN_DIRECTION_C = TOKEN_DIRECTION_O+1;
	public static final int TOKEN_ISCMMMAP_O = 17700;
	public static final int TOKEN_ISCMMMAP_C = TOKEN_ISCMMMAP_O+1;
	public static final int TOKEN_WIDGET_O = 17800;
	public static final int TOKEN_WIDGET_C = TOKEN_WIDGET_O+1;
	public static final int TOKEN_WIDGETURI_O = 17900;
	public static final int TOKEN_WIDGETURI_C = TOKEN_WIDGETURI_O+1;
	public static final int TOKEN_WIDGET_TITLE_O = 17912;
	public static final int TOKEN_WIDGET_TITLE_C = TOKEN_WIDGET_TITLE_O+1;
	public static final int TOKEN_STOREID_O = 18000;
	public static final int TOKEN_STOREID_C = TOKEN_STOREID_O+1;
	public static final int TOKEN_SECONDARY_OP_O = 19010;
	public static final int TOKEN_SECONDARY_OP_C = TOKEN_SECONDARY_OP_O+1;

	public static final int TOKEN_FMTPATRN_O = 20000;
	public static final int TOKEN_FMTPATRN_C = TOKEN_FMTPATRN_O+1;
	public static final int TOKEN_EXCLPATRN_O = 21000;
	public static final int TOKEN_EXCLPATRN_C = TOKEN_EXCLPATRN_O+1;
	public static final int TOKEN_FMTLOC_O = 22000;
	public static final int TOKEN_FMTLOC_C = TOKEN_FMTLOC_O+1;
	public static final int TOKEN_FMTSCALE_O = 23000;

	public static final int TOKEN_FMTSCALE_C = TOKEN_FMTSCALE_O+1;
	public static final int TOKEN_X_O = 110010;

	public static final int TOKEN_X_C = TOKEN_X_O+1;
	public static final int TOKEN_Y_O = 110012;
	public static final int TOKEN_Y_C = TOKEN_Y_O+1;
	public static final int TOKEN_TYPE_O = 110004;
	public static final int TOKEN_TYPE_C = TOKEN_TYPE_O+1;
	public static final int TOKEN_VALUE_O = 110028;

	public static final int TOKEN_VALUE_C = TOKEN_VALUE_O+1;
	public static final int TOKEN_DRILLREF_O = 110016;
	public static final int TOKEN_DRILLREF_C = TOKEN_DRILLREF_O+1;
	public static final int TOKEN_AREA_O = 110002;
	public static final int TOKEN_AREA_C = TOKEN_AREA_O+1;
	public static final int TOKEN_ACTIONURL_O = 130100;
	public static final int TOKEN_ACTIONURL_C = TOKEN_ACTIONURL_O+1;
	public static final int TOKEN_DRILL_O = 110018;
	public static final int TOKEN_DRILL_C = TOKEN_DRILL_O+1;
	public static final int TOKEN_SNGL_O= 120008;
	public static final int TOKEN_SNGL_C= TOKEN_SNGL_O+1;
	public static final int TOKEN_URLPARAMETERS_O = 130102;
	public static final int TOKEN_URLPARAMETERS_C = TOKEN_URLPARAMETERS_O+1;
	public static final int TOKEN_SCHEMA_VERSION_O = 140000;
	public static final int TOKEN_SCHEMA_VERSION_C = TOKEN_SCHEMA_VERSION_O+1;
	public static final int TOKEN_MUN_O = 150000;
	public static final int TOKEN_MUN_C = TOKEN_MUN_O+1;




	public static final int TOKEN_ISFIRSTELEMENT_O = 150050;
	public static final int TOKEN_ISFIRSTELEMENT_C = TOKEN_ISFIRSTELEMENT_O+1;


	public static final int TOKEN_ISLAYOUTTABLE_O = 150052;
	public static final int TOKEN_ISLAYOUTTABLE_C = TOKEN_ISLAYOUTTABLE_O+1;

	public static final int TOKEN_LABELFOR_O = 150060;
	public static final int TOKEN_LABELFOR_C = TOKEN_LABELFOR_O+1;

	public static final int TOKEN_CNAME_O = 150062;
	public static final int TOKEN_CNAME_C = TOKEN_CNAME_O+1;

	public static final int TOKEN_EXTENSION_O = 150066;
	public static final int TOKEN_EXTENSION_C = TOKEN_EXTENSION_O+1;




	public static final int TOKEN_CHART_DETAILS_CGSWIDGET_O = 150100;
	public static final int TOKEN_CHART_DETAILS_CGSWIDGET_C = TOKEN_CHART_DETAILS_CGSWIDGET_O+1;

	public static final int TOKEN_CHART_DETAILS_CGSPROPCANVAS_O = 150110;
	public static final int TOKEN_CHART_DETAILS_CGSPROPCANVAS_C = TOKEN_CHART_DETAILS_CGSPROPCANVAS_O+1;

	public static final int TOKEN_CHART_DETAILS_CGSDATA_O = 150120;
	public static final int TOKEN_CHART_DETAILS_CGSDATA_C = TOKEN_CHART_DETAILS_CGSDATA_O+1;

	public static final int TOKEN_CHART_DETAILS_CGSDATAINFO_O = 150130;
	public static final int TOKEN_CHART_DETAILS_CGSDATAINFO_C = TOKEN_CHART_DETAILS_CGSDATAINFO_O+1;

	public static final int TOKEN_CHART_DETAILS_CGSPROPERTIES_O = 150140;
	public static final int TOKEN_CHART_DETAILS_CGSPROPERTIES_C = TOKEN_CHART_DETAILS_CGSPROPERTIES_O+1;

	public static final int TOKEN_CHART_REGIONS_O = 150150;
	public static final int TOKEN_CHART_REGIONS_C = TOKEN_CHART_REGIONS_O+1;

	public static final int TOKEN_CHART_DETAILS_O = 150152;
	public static final int TOKEN_CHART_DETAILS_C = TOKEN_CHART_DETAILS_O+1;


	public static final int TOKEN_SUMMARYTEXT_O = 150200;
	public static final int TOKEN_SUMMARYTEXT_C = TOKEN_SUMMARYTEXT_O+1;

	public static final int TOKEN_ALTERNATETEXT_O = 150202;
	public static final int TOKEN_ALTERNATETEXT_C = TOKEN_ALTERNATETEXT_O+1;




	/**
	 * Null until setOutStream runs; write falls back to it when no pending buffer is writable, so
	 * output before that call fails with a NullPointerException.
	 */
	protected BufferedWriter m_OutputWriter = null;

	/**
	 * Current FSM that receives every mapped token. It starts as the shared null FSM and returns
	 * to it when popFsm pops a null entry.
	 */
	protected FilterFSM m_fsm = NullFSM.getNullFsmRef();
	/**
	 * Previously active FSMs: pushFsm saves the current one here and popFsm restores it.
	 * endDocument treats any entry left here as an error.
	 */
	protected Stack m_fsmStack = new Stack();

	/**
	 * Local names of the open elements, root first; m_XpathCursor is their count, raised in
	 * startElement and lowered in endElement, each time before dispatch.
	 */
	protected Vector m_XpathLoc = new Vector();
	protected int m_XpathCursor = 0;

	// these one is used to allow sharing between multiple fsm
	protected HashMap m_globalValues = new HashMap();


	/**
	 * Non-null only between RecordTextNodeOn and RecordTextNodeOff; while set, characters appends
	 * every text chunk to it, whether or not echo is on.
	 */
	protected StringBuffer m_textnodeBuff = null;

	/**
	 * When true, start tags, end tags and text are copied to the output.
	 */
	protected boolean m_bEcho = false;
	/**
	 * Set by skipLastElement and cleared at the end of every endElement, so it affects only the
	 * end tag being processed.
	 */
	protected boolean m_bEraseLastTag = false;
	/**
	 * Enables UnknownTagHandler for names missing from m_TokenMap; when false, such elements reach
	 * no FSM.
	 */
	protected boolean m_bEchoOnUnknownTags = false;
	/**
	 * Single slot for an event queued by injectEvent; it is delivered once, right after the
	 * current element's token, then cleared.
	 */
	protected int m_pendingEvent = NULL_TOKEN;
	/**
	 * The next startElement that finds this set writes no start tag and clears it; endElement
	 * clears it only when it writes no end tag.
	 */
	protected boolean m_skipNext = false;

	/**
	 * Set by startElement when any element's namespace matches the corresponding URI. This class
	 * never clears these flags, so more than one can be true.
	 */
	protected boolean m_sourceIsV1 = false;
	protected boolean m_sourceIsV2 = false;
	protected boolean m_sourceIsV3 = false;
	/**
	 * Namespace URI of the first element seen, the root; later elements do not change it.
	 */
	protected String m_documentNS=null;

	public boolean IsSourceV1()
	{
		return m_sourceIsV1;
	}

	public void setEchoOnUnknownTags(boolean bOnOff)
	{
		m_bEchoOnUnknownTags = bOnOff;
	}

	public boolean IsSourceV2()
	{
		return m_sourceIsV2;
	}

	public boolean IsSourceV3()
	{
		return m_sourceIsV3;
	}

	public String getDocumentNamespace()
	{
		return m_documentNS;
	}

	protected OutputStream out;
	private String recordNode;
	/**
	 * Conversation and connector are stored here for FSMs to fetch; nothing in this class reads
	 * them.
	 */
	protected Conversation m_conversation;
	protected Norbevia8Connector m_connect;

	/**
	 * Wraps the stream in a buffered writer that every output path uses. UTF-8 support is required
	 * of every Java platform, so the catch is not expected to run; if it did, the writer would
	 * stay null.
	 */
	public void setOutStream(OutputStream out)
	{
		this.out = out;
		try {
			//Use UTF-8 encoding so that non-ASCII characters are supported.
			m_OutputWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8") );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a value in the shared map. A second call with the same key replaces the earlier
	 * value, and getGlobal returns null for an unknown key.
	 */
	public void setGlobal(String Key, Object value)
	{
		m_globalValues.put(Key, value);
	}
	public Object getGlobal(String key)
	{
		return m_globalValues.get(key);
	}

	/**
	 * Nested capture buffers, newest at the head. startPendingBuffer adds at the front and write
	 * scans from the front, so the most recently started writable buffer receives output.
	 */
	private Deque<PendingBuffer> m_pendingBufferStack = new ArrayDeque<com.norbevia.ccs.fsm.LdxHandler.PendingBuffer>();

	/**
	 * Queues one event for the current FSM; startElement or endElement delivers it after the
	 * current token. A second call before delivery replaces the first, and an event injected
	 * during that delivery waits until the next element event.
	 */
	public void injectEvent(int event)
	{
		m_pendingEvent = event;
	}

	public void SetFsm(FilterFSM fsm)
	{
		m_fsm = fsm;
	}

	/**
	 * The new FSM receives all later events, including a pending event delivered in the same
	 * dispatch. The old one stays on the stack until popFsm is called.
	 */
	public void pushFsm(FilterFSM fsm)
	{
		m_fsmStack.push(m_fsm);
		m_fsm = fsm;
	}

	/**
	 * Restores the FSM saved by the matching pushFsm. With an empty stack this throws
	 * EmptyStackException from java.util.Stack; a null entry is replaced by the null FSM.
	 */
	public void popFsm()
	{
		m_fsm = (FilterFSM) m_fsmStack.pop();
		if(m_fsm == null)
		{
			m_fsm = NullFSM.getNullFsmRef();
		}
	}

	public int getXpathDepth()
	{
		return m_XpathCursor;
	}

	/**
	 * Joins the open element names from index startPoint up to the current depth, each preceded by
	 * a slash. With document, page and body open (depth 3), getXpathLoc(1) returns /page/body and
	 * getXpathLoc(3) returns an empty string. During endElement the closing element has already
	 * been removed.
	 */
	public String getXpathLoc(int startPoint)
	{
		StringBuffer sbufLoc = new StringBuffer();

		for(int iCurr = startPoint; iCurr < m_XpathCursor; iCurr++)
		{
			sbufLoc.append("/");
			sbufLoc.append(m_XpathLoc.get(iCurr) );
		}
		return sbufLoc.toString();
	}

	public void RecordTextNodeOn()
	{
		m_textnodeBuff = new StringBuffer();
	}

	/**
	 * Drops the captured text and the record node name, so getTextNode must not be called
	 * afterwards.
	 */
	public void RecordTextNodeOff()
	{
		m_textnodeBuff = null;
		recordNode=null;
	}

	/**
	 * Returns the text collected since RecordTextNodeOn; with recording off, the buffer is null
	 * and this throws NullPointerException.
	 */
	public String getTextNode()
	{
		return m_textnodeBuff.toString();
	}

	public boolean getEchoMode()
	{
		return m_bEcho;
	}

	public void setEchoMode(boolean bOnOff)
	{
		m_bEcho = bOnOff;
	}

	/**
	 * Makes the next start-tag or end-tag write be dropped. SkipElementHandler uses it so the
	 * skipped element's end tag is not written once echo mode is restored.
	 */
	public void skipNextElement()
	{
		m_skipNext = true;
	}

	/**
	 * Requests that the current end tag not be written. endElement honours it only when the first
	 * clause of its write test also fails, that is, when echo is off after the FSM ran or
	 * skipNextElement was called.
	 */
	public void skipLastElement()
	{
		m_bEraseLastTag = true;
	}

	/**
	 * Opens a new writable capture level on top of any existing ones; later writes go into it
	 * until it is stopped or flushed.
	 */
	public void startPendingBuffer()
	{
		PendingBuffer pb = new PendingBuffer();
		m_pendingBufferStack.addFirst(pb);
	}

	/**
	 * Closes only the newest buffer to writes. Later output falls through to an older writable
	 * buffer or to the writer, while this buffer keeps what it already holds.
	 */
	public void stopPendingBuffer()
	{
		PendingBuffer pb = m_pendingBufferStack.peekFirst();
		if(pb != null)
		{
			pb.canWrite = false;
		}
	}

	/**
	 * Removes the newest buffer and sends its contents one level down: into the next buffer if
	 * that one is writable, otherwise through write, which picks the first writable buffer or the
	 * writer. Example: start A, start B, write x, stop B, write y (it goes to A), flush B; A now
	 * holds yx, so the text captured in B comes after the text written later.
	 */
	public void flushPendingBuffer()
	{
		PendingBuffer pb = m_pendingBufferStack.peekFirst();
		if(pb != null)
		{
			pb = m_pendingBufferStack.removeFirst();
			StringBuffer buffer = pb.buffer;
			PendingBuffer pbPrev = m_pendingBufferStack.peekFirst();

			if(pbPrev != null && pbPrev.canWrite == true)
			{
				pbPrev.write(buffer.toString() );
			}
			else
			{
				write(buffer.toString() );
			}
		}
	}

	// Writes to the first writable pending buffer, or to the output when there is none.
	// On failure the error is logged when bLogError is set, otherwise it is rethrown.
	private void write(String s, boolean bLogError) throws IOException
	{
		try
		{
			// Scans from the newest buffer and skips stopped ones.
			Iterator<PendingBuffer> iter = m_pendingBufferStack.iterator();
			PendingBuffer pb = null;

			while (iter.hasNext() )
			{
				pb = iter.next();
				if (pb.canWrite)
				{
					pb.write(s);
					return;
				}

			}
			m_OutputWriter.write(s);

		}
		catch (IOException ioEx)
		{
			// Callers inside SAX callbacks pass false so they can turn the failure into a
			// SAXException; the public write passes true.
			if (!bLogError)
			{
				throw ioEx;
			}
			else
			{
				CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", ioEx, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), null, null, null, ex.getSourceTrace());
			}
		}
	}

	/**
	 * Routes through the logging variant, so an IO failure is logged there and never reaches the
	 * caller.
	 */
	public void write(String s)
	{
		try
		{
			write(s, true);
		}
		catch (IOException swallow)
		{
			;// we already logged it, there is nothing to do, silently swallow the error
		}

	}

	public void writeOpen(String s)
	{
		write(OPEN_TAG);
		write(s);
		write(CLOSE_TAG);
	}

	public void writeClose(String s)
	{
		write(OPEN_ETAG);
		write(s);
		write(CLOSE_TAG);
	}

	/**
	 * Escapes only the value; the element name is written as given, with no attributes or
	 * namespace.
	 */
	public void writeElement(String sName, String sValue)
	{
		writeOpen(sName);
		write(escapeIfNeeded(sValue) );
		writeClose(sName);
	}

	/**
	 * Text is added to the record buffer and, in echo mode, re-escaped before output, because the
	 * parser delivers character data with entities already resolved. The two steps are
	 * independent, and the parser may split one text node over several calls.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		try
		{
			if(m_textnodeBuff != null)
			{
				m_textnodeBuff.append(ch, start, length);
			}

			// i wish all text node were wrap in <cdata> but some how they are not
			if(m_bEcho)
			{
				write(escapeIfNeeded(ch, start, length), false);
			}
		}
		catch (IOException ex)
		{
			CCSGeneralException ccsEx = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsEx.getServerLocaleMessage(), null, null, null, ccsEx.getSourceTrace());
			throw new SAXException(ex);
		}
	}

	public void endDocument() throws SAXException
	{
		try
		{
			// The writer is flushed before the stack check, so output written so far reaches the
			// stream even when the document ends with FSMs still pushed.
			m_OutputWriter.flush();
			// For a piped stream the writer is also closed, which closes the pipe so the reading
			// side sees end of stream; other streams stay open for the caller.
			if (out instanceof PipedOutputStream)
			{
				out.flush();
				m_OutputWriter.close();
			}

			// Every FSM pushed during parsing must have popped itself by now; otherwise parsing
			// ends with a SAXException.
			if(m_fsmStack.size() > 0)
			{
				throw new SAXException("STACK NOT EMPTY");
			}
		}
		catch (IOException ex)
		{
			CCSGeneralException ccsEx = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsEx.getServerLocaleMessage(), null, null, null, ccsEx.getSourceTrace());
			throw new SAXException(ex);
		}



	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		try
		{
			// Passing false adds one to the opening token, so this yields the odd closing token or
			// NULL_TOKEN.
			int evId = getToken(localName, false);

			// Popped before dispatch, so an FSM handling the end event sees the parent's path.
			m_XpathLoc.removeElementAt(--m_XpathCursor);

			// Saved before the FSM runs, because an ending EchoElementHandler turns echo off
			// during dispatch and its own end tag must still be written.
			boolean bMyEchoMode = m_bEcho;

			if(evId != LdxHandler.NULL_TOKEN)
			{
				m_fsm.processEvent(evId);
				// Delivered to whichever FSM is current after the first dispatch; that dispatch
				// may have pushed a new FSM or popped back to an older one.
				if(m_pendingEvent != LdxHandler.NULL_TOKEN)
				{
					int event = m_pendingEvent;
					m_pendingEvent = NULL_TOKEN;
					m_fsm.processEvent(event);
				}
			}
			else if( (m_fsm instanceof UnknownTagHandler) )
			{
				((UnknownTagHandler)m_fsm).processUnknownEvent(localName, false);
			}

			// Read as (echo now and no skip) or (echo before dispatch and no erase). When an
			// EchoElementHandler ends, echo turns off but the saved mode is true, so the tag is
			// written. When a SkipElementHandler ends, echo is restored and skip is set while the
			// saved mode was false, so nothing is written and the else branch clears skip.
			if( (m_bEcho && (!m_skipNext) || bMyEchoMode && m_bEraseLastTag == false) )
			{
				write(OPEN_ETAG, false);
				write(localName, false);
				write(CLOSE_TAG, false);
			}
			else if(m_skipNext)
			{
				m_skipNext = false;
			}
			// Reset on every end element, whether or not the flag was used.
			m_bEraseLastTag = false;
		}
		catch (IOException ex)
		{
			CCSGeneralException ccsEx = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsEx.getServerLocaleMessage(), null, null, null, ccsEx.getSourceTrace());
			throw new SAXException(ex);
		}
	}

	public void startDocument() throws SAXException
	{
	}

	/**
	 * Instance hook over lookupToken, used by both startElement and endElement; a subclass can
	 * override it to change the mapping.
	 */
	public int getToken(String tag, boolean bStart)
	{
		return lookupToken(tag, bStart);
	}




	// Closing tags map to the opening token + 1.
	public static int lookupToken(String tag, boolean bStart)
	{
		// im is 1 for an end tag. Example: cell maps to 1300, so a start gives 1300 and an end
		// gives 1301; an unmapped name gives NULL_TOKEN either way.
		int im=0;
		if(bStart == false)
		{
			im++;
		}
		Integer val = m_TokenMap.get(tag);

		if(val == null)
		{
			return NULL_TOKEN;
		}
		return val.intValue() + im;

	}

	/**
	 * Captures the text of one element and turns it into a string of the form <node>text</node>,
	 * using the name stored by setRecordNode. Nothing is output until write is called.
	 */
	public static class RecordHandler implements FilterFSM
	{
		final int STARTEVENT;
		final int ENDEVENT;
		private String nodeString =null;
		LdxHandler handler;
		/**
		 * Stores the node name and queues EVENT through injectEvent, but does not push itself. If
		 * the caller pushes it while EVENT is being dispatched, the queued copy reaches it and
		 * starts recording. An odd EVENT is rejected with RuntimeException.
		 */
		public RecordHandler(LdxHandler input, String type, int EVENT)
		{
			handler=input;
			if((EVENT % 2) != 0)
			{
				throw new RuntimeException("Expected a starting element");
			}

			STARTEVENT = EVENT;
			ENDEVENT = EVENT + 1;
			handler.setRecordNode(type);
			handler.injectEvent(EVENT);
		}
		/**
		 * Writes the built string through the handler once and clears it, so repeated calls write
		 * nothing; before the end event the string is null and nothing is written.
		 */
		public void write()
		{
			if(nodeString !=null && !("".equals(nodeString)))
			{
				handler.write(nodeString);
				nodeString = null;
			}
		}
		public void processEvent(int evId)
		{
			if(evId == STARTEVENT)
			{
				handler.RecordTextNodeOn();
			}
			else if(evId == ENDEVENT)
			{
				// Builds the string from the text collected since the start event, then hands
				// control back to the FSM that was current before this one was pushed.
				String node = handler.getRecordNode();
				nodeString =OPEN_TAG +node + CLOSE_TAG
						+ handler.getTextNode()
						+ OPEN_ETAG + node + CLOSE_TAG;

				handler.popFsm();
			}
		}


		public void reset()
		{

		}
	}


	/**
	 * Pushes a SkipElementHandler for an opening token; an odd token is ignored without error.
	 * When called during the start event's dispatch, it turns echo off before startElement checks
	 * echo, so the skipped start tag is not written.
	 */
	public void skipElement(int EVENT)
	{
		if((EVENT % 2) == 0)
		{
			FilterFSM newFsm = new SkipElementHandler(this, EVENT);
			pushFsm(newFsm);
		}
	}

	/**
	 * Pushes an EchoElementHandler for an opening token; an odd token is ignored. When called
	 * during the start event's dispatch, it turns echo on before startElement's echo check, so the
	 * element's own start tag is written.
	 */
	public void echoElement(int EVENT)
	{
		if((EVENT % 2) == 0)
		{
			FilterFSM newFsm = new EchoElementHandler(this, EVENT);
			pushFsm(newFsm);
		}
	}


	/**
	 * Suppresses output for one element and its content by turning echo off until the matching end
	 * token arrives, then restores the earlier echo mode.
	 */
	static class SkipElementHandler implements FilterFSM
	{
		final int ENDEVENT;
		int depth;
		boolean save_echoMode;
		LdxHandler handler;
		public SkipElementHandler(LdxHandler ldxHandler,int STARTEVENT)
		{

			handler=ldxHandler;
			if((STARTEVENT % 2) != 0)
			{
				throw new RuntimeException("Expected a starting element");
			}
			ENDEVENT = STARTEVENT + 1;
			// Only end events change depth, so starting from 1, the first ENDEVENT that reaches
			// this FSM ends the skip.
			depth = 1;
			save_echoMode = handler.getEchoMode();
			handler.setEchoMode(false);
		}

		public void processEvent(int evId)
		{
			if(ENDEVENT == evId)
			{
				if( (--depth) <= 0)
				{
					handler.popFsm();
					handler.setEchoMode(save_echoMode);
					// endElement has not yet written the end tag at this point; with echo possibly
					// back on, this flag stops the skipped element's end tag from being written.
					handler.skipNextElement();
				}
			}
		}

		public void reset()
		{

		}
	}
	/**
	 * Turns echo on for one element and everything inside it. Nested elements with the same token
	 * are counted, so only the matching end stops echoing.
	 */
	static class EchoElementHandler implements FilterFSM
	{
		final int STARTEVENT;
		final int ENDEVENT;
		int depth;
		LdxHandler handler;
		public EchoElementHandler(LdxHandler ldxhandler,int EVENT)
		{
			handler=ldxhandler;
			if((EVENT % 2) != 0)
			{
				throw new RuntimeException("Expected a starting element");
			}

			STARTEVENT = EVENT;
			ENDEVENT = EVENT + 1;
			depth = 1;
			handler.setEchoMode(true);
		}


		/**
		 * Example: a start, a nested start of the same token, then two ends. Depth goes 1, 2, 1,
		 * 0, and only the second end turns echo off and pops.
		 */
		public void processEvent(int evId)
		{
			if(evId == STARTEVENT)
			{
				depth++;
			}
			else if(evId == ENDEVENT)
			{
				if( (--depth) <= 0)
				{
					// Echo is set to false, not to the mode in force before this handler started.
					handler.setEchoMode(false);
					handler.popFsm();
				}
			}
		}

		public void reset()
		{

		}
	}

	/**
	 * Echoes an element whose name has no token, together with its contents, until the matching
	 * end tag. Depth counts only elements with the same local name; other unknown names nested
	 * inside are echoed but do not change it.
	 */
	static class UnknownTagHandler implements FilterFSM
	{
		final String UNTILTAG;

		int depth;
		LdxHandler handler;
		boolean prev_echoMode;
		UnknownTagHandler(LdxHandler ldxhandler, String tag)
		{
			handler=ldxhandler;
			UNTILTAG = tag;
			depth = 0;
			prev_echoMode = handler.getEchoMode();
			handler.setEchoMode(true);
			// Pushes itself during construction. startElement calls this constructor and then
			// passes the first start name through processUnknownEvent, which raises depth to 1.
			handler.pushFsm(this);
		}


		/**
		 * Mapped tokens inside the unknown element are ignored here; they are still echoed because
		 * echo mode is on.
		 */
		public void processEvent(int evId)
		{
		}

		/**
		 * Example: for <foo><bar/></foo> with both names unmapped, foo starts at depth 1, bar
		 * changes nothing, and the end of foo drops depth to 0, pops this FSM and restores the
		 * saved echo mode. endElement then writes </foo> because the echo state it saved
		 * beforehand was on.
		 */
		public void processUnknownEvent(String localName, boolean bStart)
		{
			if(UNTILTAG.equals(localName) )
			{
				// match, continue
				depth += bStart == true ? 1 : -1;
				if(depth <= 0)
				{
					// got all the closing tags
					handler.popFsm();
					handler.setEchoMode(prev_echoMode);
				}
			}
		}
		public void reset()
		{

		}



	}

	/**
	 * Order matters: the path is extended first so FSMs see the new element, then the namespace
	 * flags are set and the token is dispatched. Only then is the start tag echoed, so an FSM can
	 * decide at its start event whether this tag is written. Attributes are not copied to the
	 * output.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		m_XpathLoc.add(localName);
		m_XpathCursor += 1;

		// Compares against the bare namespace URI taken out of NS.
		if(namespaceURI.equals(NS.substring(8, NS.length() - 1)) )
		{
			m_sourceIsV1 = true;
		}

		if(namespaceURI.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904"))
		{
			m_sourceIsV2 = true;
		}

		if(namespaceURI.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310"))
		{
			m_sourceIsV3 = true;
		}

		if(m_documentNS == null)
		{
			m_documentNS = namespaceURI;
		}

		int evId = getToken(localName, true);
		if(evId != LdxHandler.NULL_TOKEN)
		{
			// An event queued during this dispatch goes to the current FSM right after it.
			m_fsm.processEvent(evId);
			if(m_pendingEvent != LdxHandler.NULL_TOKEN)
			{
				int event = m_pendingEvent;
				m_pendingEvent = NULL_TOKEN;
				m_fsm.processEvent(event);
			}
		}
		else if(m_bEchoOnUnknownTags && (m_fsm instanceof SkipElementHandler) == false && (m_fsm instanceof EchoElementHandler) == false)
		{
			// An unmapped name starts a new UnknownTagHandler unless one is already current, in
			// which case that handler counts the name. Inside an active skip or echo handler,
			// unknown names are not tracked, so they follow that handler's echo mode.
			UnknownTagHandler h = null;
			if(m_fsm instanceof UnknownTagHandler)
			{
				h = (UnknownTagHandler) m_fsm;
			}
			else
			{
				h = new UnknownTagHandler(this, localName);
			}
			h.processUnknownEvent(localName, true);

		}

		// The start tag is written without attributes or namespace declarations.
		if(m_bEcho && (m_skipNext == false) )
		{
			try
			{
				write(OPEN_TAG, false);
				write(localName, false);
				write(CLOSE_TAG, false);
			}
			catch (IOException ex)
			{
				CCSGeneralException ccsEx = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ccsEx.getServerLocaleMessage(), null, null, null, ccsEx.getSourceTrace());
				throw new SAXException(ex);
			}

		}
		else if(m_skipNext)
		{
			m_skipNext = false;
		}
	}

	/**
	 * Writes a space, the key, an equals sign and sValue between the given quote strings, with no
	 * escaping of sValue. Failures are logged and not rethrown.
	 */
	public void writeAttribute(String sKey, String sValue, String quotes)
	{
		try{
			write(" ", false);
			write(sKey, false);
			write("=" + quotes, false);
			write(sValue, false);
			write(quotes, false);
		}catch(IOException ex){
			CCSGeneralException ccsEx= new CCSGeneralException("PARSE_STREAM_ERROR",ex,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsEx.getServerLocaleMessage(), null, null, null, ccsEx.getSourceTrace());
		}
	}

	public void writeAttribute(String sKey, String sValue)
	{
		writeAttribute(sKey, sValue, "\"");
	}

	public String escapeIfNeeded(char[] ch, int start, int length)
	{
		return escapeIfNeeded(new String(ch, start, length) );
	}

	/**
	 * Checks for the five XML special characters and passes the string to Utilities.escapeXML only
	 * when one is present; otherwise the same string is returned unchanged. The chain stops at the
	 * first character found, since one hit is enough.
	 */
	public String escapeIfNeeded(String sInput)
	{
		boolean bNeedsES = false;

		if(sInput.indexOf('>') > -1)
		{
			bNeedsES = true;
		}
		else if(sInput.indexOf('&') > -1)
		{
			bNeedsES = true;
		}
		else if(sInput.indexOf('<') > -1)
		{
			bNeedsES = true;
		}
		else if(sInput.indexOf('\"') > -1)
		{
			bNeedsES = true;
		}
		else if(sInput.indexOf('\'') > -1)
		{
			bNeedsES = true;
		}

		if(bNeedsES)
		{
			return Utilities.escapeXML(sInput);
		}
		else
		{
			return sInput;
		}
	}

	public OutputStream getOutputStream(){
		return out;
	}

	/**
	 * Pushes buffered output to the stream without closing anything; IO errors are printed and not
	 * rethrown.
	 */
	public void flushOutput()
	{
		try {
			m_OutputWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getRecordNode(){

		return this.recordNode;
	}
	/**
	 * Name that RecordHandler uses when it wraps the captured text; RecordTextNodeOff resets it to
	 * null.
	 */
	public void setRecordNode(String recordNode){

		this.recordNode = recordNode;
	}

	public void setConversation(Conversation conversationID) {

		this.m_conversation = conversationID;

	}

	public Conversation getConversation() {
		return m_conversation;
	}

	public void setConnector(Norbevia8Connector connect) {

		this.m_connect = connect;
	}

	public Norbevia8Connector getConnector() {
		return m_connect;
	}

	/**
	 * Contract for the state machines driven by this handler: processEvent receives the opening
	 * and closing tokens of each mapped element and any injected event.
	 */
	public static interface FilterFSM
	{
		void processEvent(int evId);
		void reset();
	}

	/**
	 * One capture level for write. canWrite starts true and stopPendingBuffer sets it false, while
	 * the text stays until flushPendingBuffer moves it on.
	 */
	private static class PendingBuffer
	{
		public PendingBuffer()
		{
			canWrite = true;
		}

		public boolean canWrite;
		public StringBuffer buffer = new StringBuffer();

		public void write(String str)
		{
			buffer.append(str);
		}

	}

	/**
	 * Maps an element's local name to its opening token; the map is read-only after class
	 * initialization and is shared by every handler.
	 */
	public static final Map<String, Integer> m_TokenMap;
	static
	{
		// Keys are matched by exact, case-sensitive local name, and only opening tokens are
		// stored. A name put twice keeps the last value.
		Map<String, Integer> m_t = new HashMap<String, Integer>();
		m_t.put("lst",new Integer(TOKEN_LST_O));
		m_t.put("ctab",new Integer(TOKEN_CTAB_O));
		m_t.put("id",new Integer(TOKEN_ID_O));
		m_t.put("row",new Integer(TOKEN_ROW_O));
		m_t.put("column",new Integer(TOKEN_COLUMN_O));
		m_t.put("measure",new Integer(TOKEN_MEASURE_O));
		m_t.put("table",new Integer(TOKEN_TABLE_O));
		m_t.put("val",new Integer(TOKEN_VAL_O));
		m_t.put("valErrorState",new Integer(TOKEN_VALERRORSTATE_O));
		m_t.put("valTyp",new Integer(TOKEN_VALTYP_O));
		m_t.put("nestedDimension",new Integer(TOKEN_NDIM_O));
		m_t.put("name",new Integer(TOKEN_NAME_O));
		m_t.put("start",new Integer(TOKEN_START_O));
		m_t.put("cell",new Integer(TOKEN_CELL_O));
		m_t.put("isFirstCell",new Integer(TOKEN_CELL_ISFIRSTCELL_O));
		m_t.put("hdr",new Integer(TOKEN_CELL_HDR_O));
		m_t.put("hdrs",new Integer(TOKEN_CELL_HDRS_O));
		m_t.put("corner",new Integer(TOKEN_CORNER_O));
		m_t.put("cspan",new Integer(TOKEN_CSPAN_O));
		m_t.put("rspan",new Integer(TOKEN_RSPAN_O));
		m_t.put("colTitle",new Integer(TOKEN_COLTITLE_O));

		m_t.put("group",new Integer(TOKEN_GROUP_O));
		m_t.put("grp",new Integer(TOKEN_GRP_O));
		m_t.put("header",new Integer(TOKEN_HEADER_O));
		m_t.put("footer",new Integer(TOKEN_FOOTER_O));
		m_t.put("ref",new Integer(TOKEN_REF_O));
		m_t.put("item",new Integer(TOKEN_ITEM_O));
		m_t.put("style",new Integer(TOKEN_STYLE_O));
		m_t.put("txt",new Integer(TOKEN_TXT_O));
		m_t.put("img",new Integer(TOKEN_IMG_O));
		m_t.put("cht",new Integer(TOKEN_CHT_O));

		m_t.put("em",new Integer(TOKEN_EM_O));
		m_t.put("stg",new Integer(TOKEN_STRONG_O));


		m_t.put("h1",new Integer(TOKEN_H1_O));
		m_t.put("h2",new Integer(TOKEN_H2_O));
		m_t.put("h3",new Integer(TOKEN_H3_O));
		m_t.put("h4",new Integer(TOKEN_H4_O));
		m_t.put("h5",new Integer(TOKEN_H5_O));
		m_t.put("h6",new Integer(TOKEN_H6_O));

		m_t.put("p_txtbox",new Integer(TOKEN_PTXTBOX_O));
		m_t.put("p_value",new Integer(TOKEN_PVALUE_O));
		m_t.put("p_date",new Integer(TOKEN_PDATE_O));
		m_t.put("p_time",new Integer(TOKEN_PTIME_O));
		m_t.put("p_dtime",new Integer(TOKEN_PDTIME_O));
		m_t.put("p_intrvl",new Integer(TOKEN_PINTRVL_O));
		m_t.put("p_dsrc",new Integer(TOKEN_PDSRC_O));
		m_t.put("p_srch",new Integer(TOKEN_PSRCH_O));
		m_t.put("p_tree",new Integer(TOKEN_PTREE_O));
		m_t.put("p_btn",new Integer(TOKEN_PBTN_O));

		m_t.put("page",new Integer(TOKEN_PAGE_O));
		m_t.put("pages",new Integer(TOKEN_PAGES_O));
		m_t.put("booklet",new Integer(TOKEN_BOOKLET_O));


		m_t.put("body", new Integer(TOKEN_BODY_O));
		m_t.put("styleGroup", new Integer(TOKEN_STYLEGROUP_O));

		m_t.put("versionBase", new Integer(TOKEN_VERSBASE_O));
		m_t.put("url", new Integer(TOKEN_URL_O));
		m_t.put("document", new Integer(TOKEN_DOCUMENT_O));
		m_t.put("lang", new Integer(TOKEN_DOCUMENT_LANG_O));
		m_t.put("filterResultSet", new Integer(TOKEN_FILTERRESULTSET_O));
		m_t.put("filterResult", new Integer(TOKEN_FILTERRESULT_O));
		m_t.put("locationReference", new Integer(TOKEN_LOCATIONREFERENCE_O));
		m_t.put("di", new Integer(TOKEN_DI_O));
		m_t.put("dv", new Integer(TOKEN_DV_O));
		m_t.put("fmtVal", new Integer(TOKEN_FMTVAL_O));
		m_t.put("html", new Integer(TOKEN_HTML_O));

		m_t.put("bmrk", new Integer(TOKEN_BMRK_O));
		m_t.put("label", new Integer(TOKEN_LBL_O));
		m_t.put("rept", new Integer(TOKEN_RPT_O));
		m_t.put("reptbl", new Integer(TOKEN_RPTTBL_O));
		m_t.put("toc", new Integer(TOKEN_TOC_O));
		m_t.put("entry", new Integer(TOKEN_TOC_ENTRY_O));
		m_t.put("bookmark", new Integer(TOKEN_TOC_BMRK_O));
		m_t.put("rtxt", new Integer(TOKEN_RTXT_O));
		m_t.put("span", new Integer(TOKEN_RTXT_SPAN_O));
		m_t.put("div", new Integer(TOKEN_RTXT_DIV_O));

		m_t.put("ordered", new Integer(TOKEN_RTLST_ORDER_O));
		m_t.put("rtList", new Integer(TOKEN_RTLST_O));
		m_t.put("table", new Integer(TOKEN_TABLE_O));
		m_t.put("listItem", new Integer(TOKEN_RTLST_ITEM_O));

		m_t.put("details", new Integer(TOKEN_CHART_DETAILS_O));
		m_t.put("cgsWidget", new Integer(TOKEN_CHART_DETAILS_CGSWIDGET_O));
		m_t.put("cgsData", new Integer(TOKEN_CHART_DETAILS_CGSDATA_O));
		m_t.put("cgsDataInfo", new Integer(TOKEN_CHART_DETAILS_CGSDATAINFO_O));
		m_t.put("cgsProperties", new Integer(TOKEN_CHART_DETAILS_CGSPROPERTIES_O));
		m_t.put("cgsPropCanvas", new Integer(TOKEN_CHART_DETAILS_CGSPROPCANVAS_O));

		m_t.put("regions", new Integer(TOKEN_CHART_REGIONS_O));


		m_t.put("ctx", new Integer(TOKEN_CTX_O));
		m_t.put("pageGroup", new Integer(TOKEN_PAGEGROUP_O));
		m_t.put("drills", new Integer(TOKEN_DRILLS_O));
		m_t.put("depth", new Integer(TOKEN_DEPTH_O));
		m_t.put("hlink", new Integer(TOKEN_HLINK_O));
		m_t.put("lcr", new Integer(TOKEN_LCR_O));
		m_t.put("drillDefinitions", new Integer(TOKEN_DRILLDEFS_O));

		//cmm
		m_t.put("canDrillUp", new Integer(TOKEN_CANDRILLUP_O));
		m_t.put("canDrilLDown", new Integer(TOKEN_CANDRILLDN_O));
		m_t.put("targetPath", new Integer(TOKEN_DRILL_TARGETPATH_O));

		m_t.put("tbl", new Integer(TOKEN_LAYOUTTABLE_O));
		m_t.put("tcell", new Integer(TOKEN_LAYOUTTABLECELL_O));
		m_t.put("trow", new Integer(TOKEN_LAYOUTTABLEROW_O));

		m_t.put("items", new Integer(TOKEN_ITEMS_O));
		m_t.put("blk", new Integer(TOKEN_BLOCK_O));
		m_t.put("size", new Integer(TOKEN_SIZE_O));
		m_t.put("indent", new Integer(TOKEN_INDENT_O));
		m_t.put("target", new Integer(TOKEN_TARGET_O));
		m_t.put("horizontalLayout", new Integer(TOKEN_HRLAYOUT_O));
		m_t.put("horizontalSize", new Integer(TOKEN_HRSIZE_O));
		m_t.put("verticalSize", new Integer(TOKEN_VRSIZE_O));
		m_t.put("contents", new Integer(TOKEN_CONTENTS_O));
		m_t.put("annURL", new Integer(TOKEN_ANNURL_O));
		m_t.put("reportPath", new Integer(TOKEN_REPORTPATH_O));
		m_t.put("vAlign", new Integer(TOKEN_VALIGN_O));
		m_t.put("drillAction", new Integer(TOKEN_DRILLACTION_O));
		m_t.put("direction", new Integer(TOKEN_DIRECTION_O));
		m_t.put("isCMMMap", new Integer(TOKEN_ISCMMMAP_O));

		m_t.put("isFirstElement", new Integer(TOKEN_ISFIRSTELEMENT_O));
		m_t.put("isLayoutTable", new Integer(TOKEN_ISLAYOUTTABLE_O));
		m_t.put("labelFor", new Integer(TOKEN_LABELFOR_O));
		m_t.put("cname", new Integer(TOKEN_CNAME_O));
		m_t.put("extension", new Integer(TOKEN_EXTENSION_O));

		m_t.put("widget", new Integer(TOKEN_WIDGET_O));
		m_t.put("widgetURI", new Integer(TOKEN_WIDGETURI_O));
		m_t.put("title", new Integer(TOKEN_WIDGET_TITLE_O));
		m_t.put("storeID", new Integer(TOKEN_STOREID_O));

		m_t.put("hidden", new Integer(TOKEN_HIDDEN_O));
		m_t.put("display", new Integer(TOKEN_DISPLAY_O));

		m_t.put("x", new Integer(TOKEN_X_O));
		m_t.put("y", new Integer(TOKEN_Y_O));
		m_t.put("type", new Integer(TOKEN_TYPE_O));
		m_t.put("actionURL", new Integer(TOKEN_ACTIONURL_O));

		m_t.put("URLParameters", new Integer(TOKEN_URLPARAMETERS_O));
		m_t.put("fmtPatrn", new Integer(TOKEN_FMTPATRN_O));
		m_t.put("exclPatrn", new Integer(TOKEN_EXCLPATRN_O));
		m_t.put("fmtLoc", new Integer(TOKEN_FMTLOC_O));
		m_t.put("fmtScale", new Integer(TOKEN_FMTSCALE_O));
		m_t.put("drill", new Integer(TOKEN_DRILL_O));
		m_t.put("value", new Integer(TOKEN_VALUE_O));
		m_t.put("sngl", new Integer(TOKEN_SNGL_O));
		m_t.put("drillRef", new Integer(TOKEN_DRILLREF_O));
		m_t.put("area", new Integer(TOKEN_AREA_O));

		m_t.put("secondaryOperations", new Integer(TOKEN_SECONDARY_OP_O));

		// very cheap way to handle similar tags for different cmm type
		// think twice before doin' it
		m_t.put("tr", new Integer(TOKEN_RTTBL_ROW_O));
		m_t.put("td", new Integer(TOKEN_RTTBL_CELL_O));
		m_t.put("th", new Integer(TOKEN_RTTBL_HEADER_O));

		//extensions
		m_t.put("mun", new Integer(TOKEN_MUN_O));

		m_t.put("schemaSubversion", new Integer(TOKEN_SCHEMA_VERSION_O));

		//chart alternate texts
		m_t.put("summaryText",TOKEN_SUMMARYTEXT_O);
		m_t.put("alternateText",TOKEN_ALTERNATETEXT_O);

		m_TokenMap = Collections.unmodifiableMap(m_t);
	}
}
