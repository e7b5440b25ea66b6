/*
 * Static helpers that read request parameters from a dom4j XML element and check them. A required
 * parameter that is missing, a value outside an allowed set or range, bad web64 text, a filter
 * without type or value, or an unknown source type each becomes a CCSGeneralException with code
 * REQUEST_ERROR and HTTP 400. Most getters take a bOptional flag, so an absent optional value
 * yields null, NO_INT or a caller default instead of an error. The string getters share
 * testContains for allowed-value checks, and getFilterParm hands its elements to buildFilterArray.
 * extractSourceID combines getContainedStringParm and getStringParm to turn either a session
 * element or a sourceID/sourceType pair into one reference string.
 */
package com.norbevia.ccs.service;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccl4j.util.CCLWeb64.InvalidWeb64Exception;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.filter.ContextFilter;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.filter.XPathFilter;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

public class SoapParms{
	// Namespace and Authentication strings
	public static final String XML_NAMESPACE        = "nameSpace";
	public static final String XML_AUTH             = "ticket";
	public static final String XML_PASSPORT			= "passport";
	public static final String XML_LOCALE			= "locale";
	public static final String XML_COOKIE           = "cookie";
	public static final String GETCONTENT_PROVIDER  = "providerId";
	public static final String GETCONTENT_REPORTID  = "reportId";
	public static final String GETCONTENT_DATAFORMAT = "dataFormat";
	public static final String GETCONTENT_FORMAT_META = "metaDataOnly";
	public static final String GETCONTENT_FILTERFORMAT = "filterFormat";
	public static final String GETCONTENT_FILTERVALUE  = "filterValue";
	public static final String GETCONTENT_FILTER_OBJECTID = "objectId";
	public static final String GETCONTENT_PROMPTS  = "parameters";
	public static final String GETCONTENT_REPORTXML = "reportXml";
	public static final String GETCONTENT_ROWLIMIT  = "rowLimit";
	public static final String FILTERTYPE_CONTEXT_SPEC = "CONTEXT_SPEC";
    public static final String FILTERTYPE_OBJECT_ID = "OBJECT_ID";
    public static final String FILTERTYPE_XPATH = "XPATH";
    public static final String GETPORTALTREE_ROOT = "root";
    public static final String GETPORTALTREE_DEPTH = "depth";
    public static final String GETPORTALTREE_FILTERLIST = "filterList";
	public static final String SETLOCALE_LOCALENAME = "localeName";
	public static final String LOGIN_USER = "username";
	public static final String LOGIN_PASSWORD = "password";
	public static final String LOGIN_NAMESPACE = "authNamespace";
	public static final String UPLOAD_FOLDER = "folderPortalId";
	public static final String UPLOAD_NAME = "reportName";
	public static final String UPLOAD_DESCRIPTION = "description";
    public static final String UPLOAD_TIP = "screenTip";
	public static final String UPLOAD_FILETYPE = "fileType";
	public static final String UPLOAD_FILETYPE_XL = "XLWB";
	public static final String UPLOAD_DATA = "fileData";
	public static final String GETFILE_NAME= "reportPortalId";
	public static final String PROMPT_CONVERSATION = "conversation";
	public static final String PROMPT_PREVPARMS = "prevPromptSelections";
	public static final String PROMPT_PROMPTSONLY = "promptsOnly";
	public static final String PROMPT_INCLUDEHTML = "includeHtml";

	/**
	 * Returned by getIntParm for an absent optional parameter; a caller can only tell it apart
	 * from a parsed value when minValue is above Integer.MIN_VALUE.
	 */
	public static final int NO_INT = Integer.MIN_VALUE;

	public static String base64encode(byte[] input){
		return CCLWeb64.encode(input);
	}

	// similar to getStringParm but searches for an intermediate element
	public static String getContainedStringParm(Element root, String parentName, String parmName, String[] allowedValues, boolean bOptional) throws CCSGeneralException{
		String result = null;
		// Only the first child named parentName is searched; if it exists but lacks parmName,
		// getStringParm applies bOptional a second time.
		Element parent = root.element(parentName);
		if (parent != null)
			result = getStringParm(parent, parmName, allowedValues, bOptional);
		else
		{
			if(bOptional==true)
				return null;
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
		return(result);
	}
	public static String getStringParm(Element root, String parmName, boolean bOptional) throws CCSGeneralException
	{
		return getStringParm(root, parmName, null, bOptional);
	}

	public static String getStringParm(Element root, String parmName, String[] allowedValues, boolean bOptional) throws CCSGeneralException{
		String result = null;
		if (root.element(parmName) != null)
			result = root.element(parmName).getText();
		if (result != null)
		{
			// A null allowedValues accepts any value.
			if (null == allowedValues)
				return result;
			else
			{
				// The match uses String.equals, so it is exact and case-sensitive: with
				// allowedValues {"XLWB"}, the text "xlwb" is rejected with 400.
				if (testContains(allowedValues, result))
					return result;
				else
				{
					throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST)); // parameter value is not in supported set
				}
			}
		}
		else
		{
			if(bOptional==true)
				return null;
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
	}

	// Gets an array of string values for the specified tagName
	public static String[] getStringArrayParm(Element root, String tagName, String[] allowedValues,
			boolean bOptional) throws CCSGeneralException{
		// Collects every direct child with this name, in document order, and the returned array
		// keeps that order.
		List nodes = root.elements(tagName);
		if(nodes.size() <= 0){
			if(!bOptional)
				throw new CCSGeneralException("REQUEST_ERROR",
						HttpServletResponse.SC_BAD_REQUEST);
			return null;
		}
		Iterator iter = nodes.iterator();
		String[] values = new String[nodes.size()];
		int curItem = 0;
		while(iter.hasNext()){
			Element curParm = (Element)iter.next();
			values[curItem] = curParm.getText();
			// A single disallowed value rejects the whole request; no partial array is returned.
			if(allowedValues != null
					&& !testContains(allowedValues, values[curItem]))
				throw new CCSGeneralException("REQUEST_ERROR",
						HttpServletResponse.SC_BAD_REQUEST);
			curItem++;
		}
		return values;
	}

	// Gets an array of binary values for the specified tagName
	public static byte[][] getB64ArrayParm(Element root, String tagName, boolean bOptional) throws CCSGeneralException{
		List nodes = root.elements(tagName);
		if(nodes.size() <= 0){
			if(!bOptional)
				throw new CCSGeneralException("REQUEST_ERROR",
						HttpServletResponse.SC_BAD_REQUEST);
			return null;
		}
		Iterator iter = nodes.iterator();
		byte[][] values = new byte[nodes.size()][];
		int curItem = 0;
		while(iter.hasNext()){
			Element curParm = (Element)iter.next();
			try{
				// Every element must decode, because one bad value fails the whole array.
				values[curItem] = CCLWeb64.decode(curParm.getText());
			}
			catch(InvalidWeb64Exception e){
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
			}
			curItem++;
		}
		return values;
	}

	public static byte[] getB64Parm(Element root, String parmName, boolean bOptional) throws CCSGeneralException
	{
		byte[] result = null;
		if (root.element(parmName) != null)
		{
			try
			{
				result = CCLWeb64.decode(root.element(parmName).getText());
			}
			catch(InvalidWeb64Exception e)
			{
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
			}
			// A null decode result falls through to the absent case below, so bOptional decides
			// between null and 400.
			if (null != result)
				return result;
		}
		if(bOptional==true)
			return null;
		else
			throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
	}

	public static int getIntParm(Element root, String parmName, int minValue, int maxValue, boolean bOptional) throws CCSGeneralException{
		if (root.element(parmName) != null)
		{
			try{
				// parseInt rejects surrounding whitespace and numbers beyond int range with
				// NumberFormatException, which becomes 400 below. The bounds are inclusive: with
				// min 1 and max 100, "100" is returned while "0" and "101" are rejected.
				int value = Integer.parseInt(root.element(parmName).getText());
				if (value < minValue || value > maxValue)
					throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
				return(value);
			}
			catch(NumberFormatException e){
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
			}
		}
		else
		{
			if(bOptional==true)
				return NO_INT;
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
	}

	// returns null when no filter element is present, whether optional or not
	public static Filter[] getFilterParm(Element root, String parmName, boolean bOptional) throws CCSGeneralException{
		// Presence is tested on the first match, but then every sibling with this name is
		// collected, so several filters can be sent.
		if(root.element(parmName) != null){
			// get elements from xml
			List filterList = root.elements(parmName);
			return buildFilterArray(filterList);
		}
		else{
			return null;
		}
	}

	public static Filter[] buildFilterArray(List filterList) throws CCSGeneralException{
		// The array has one slot per element and the loop fills each one, or the whole call fails.
		Filter[] result = new Filter[filterList.size()];
		for(int i=0; i<filterList.size(); i++){
			Element filter = (Element)filterList.get(i);
			Element type = filter.element("filterType");
			Element value = filter.element("filterValue");

			// Both filterType and filterValue children are required on every filter element,
			// otherwise the request is rejected.
			if(type != null && value != null){
				// A context spec is parsed right after construction, so errors from parseSelection
				// surface while the request is being read.
				if(type.getText().equals(FILTERTYPE_CONTEXT_SPEC)){
					result[i] = new ContextFilter(value.getText(), type.getText());
					// parse the context spec selection
					((ContextFilter)result[i]).parseSelection();
				}
				else if (type.getText().equals(FILTERTYPE_XPATH)){
					result[i] = new XPathFilter(value.getText(), type.getText());
				} else{
					// Any other type text, OBJECT_ID included, becomes a plain Filter; an
					// unrecognised type is not rejected here.
					result[i] = new Filter(value.getText(), type.getText());
				}
			}
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}

		return result;
	}

	/**
	 * With no matching elements this returns an empty array rather than null, and bOptional is not
	 * consulted.
	 */
	public static com.norbevia.ccs.content.PromptValue[] getPromptParms(Element root, String parmName, boolean bOptional) throws CCSGeneralException{

		// Get all prompt value elements with the given name
		List subNodes = root.elements(parmName);
		Iterator iter = subNodes.iterator();
		com.norbevia.ccs.content.PromptValue[] values = new com.norbevia.ccs.content.PromptValue[subNodes.size()];
		int curItem = 0;
		while(iter.hasNext() ){
			Element curParm = (Element)iter.next();
			// Each element is parsed as a prompt value under the V1 namespace version.
			values[curItem] = com.norbevia.ccs.content.PromptValue.parsePromptValue(curParm, Constants.NamespaceVersion.V1);
			curItem++;
		}
		return values;
	}

	public static com.norbevia.ccs.content.SearchPromptValue getSearchValue(Element root, String parmName, boolean bOptional) throws CCSGeneralException{
		// The found element is parsed into a new SearchPromptValue by parseSearchXML; absence
		// falls to bOptional.
		Element searchValueElem = root.element("searchValue");
		if (searchValueElem != null)
		{
			com.norbevia.ccs.content.SearchPromptValue searchVal = new com.norbevia.ccs.content.SearchPromptValue();
			searchVal.parseSearchXML(searchValueElem);
			return searchVal;
		}
		else
		{
			if(bOptional==true)
				return null;
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
	}

	/**
	 * An absent optional parameter returns defaultVal; a present one is interpreted by
	 * Utilities.parseXMLBoolean.
	 */
	public static boolean getBooleanParm(Element root, String parmName, boolean defaultVal, boolean bOptional) throws CCSGeneralException
	{
		String result = null;
		if (root.element(parmName) != null)
			result = root.element(parmName).getText();
		if (result != null)
		{
			return com.norbevia.ccs.utility.Utilities.parseXMLBoolean(result);
		}
		else
		{
			if (bOptional)
				return defaultVal;
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
	}

	/**
	 * Linear scan using equals on each list entry, so the entries must be non-null; a null item
	 * just yields false.
	 */
	private static boolean testContains(String[] list, String item)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].equals(item))
				return(true);
		}
		return(false);
	}

	/*
	 *reads the XML body of an incoming request looking for any object reference strategy and then returns the ID corresponding to the reference type looking
	 *for certain strategy elements and returning their values
	 *@param Element root - the incoming XML request
	 */
	public static String extractSourceID(Element root) throws CCSGeneralException
	{
		String result;
		// first check if createContentV1 style. Search for session tag first
		result = getContainedStringParm(root, "session", "conversationID", null, true);
		if (result != null)
		{
			// The session form must pass isStoreIdValid and is returned unchanged.
			if (!Utilities.isStoreIdValid(result))
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
			return result;
		}
		else // SourceID strategy
		{
			String inSourceID = getStringParm(root, "sourceID", false);
			String sourceType = getStringParm(root, "sourceType", false);
			// storeID and report share one form: for sourceID abc, once isStoreIdValid accepts it,
			// the result is storeID("abc"). All sourceType names are matched exactly.
			if (sourceType.equals("storeID") || sourceType.equals("report"))
			{
				if (!Utilities.isStoreIdValid(inSourceID))
					throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
				return("storeID(\"" + inSourceID + "\")");
			}
			else if (sourceType.equals("conversationID"))
			{
				if (!Utilities.isStoreIdValid(inSourceID))
					throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
				// A conversationID source type returns the bare ID after the same validity check.
				return(inSourceID);
			}
			else if (sourceType.equals("searchPath"))
			{
				// A search path is returned as sent, apart from XML unescaping.
				return(Utilities.unescapeXML(inSourceID));
			}
			else if (sourceType.equals("path"))
			{
				// A resource path is converted into a search path by ContentProvider.
				return ContentProvider.convertResourcePathtoSearchPath(inSourceID, false);
			}
			else if (sourceType.equals("metrics"))
          {
	              // Metrics IDs are wrapped as metrics("...") directly, with no isStoreIdValid
	              // check.
	              return("metrics(\"" + inSourceID + "\")");
			}
			else
				throw(new CCSGeneralException("REQUEST_ERROR",HttpServletResponse.SC_BAD_REQUEST));
		}
	}
}
