/*
 * Supplies the dom4j namespaces, qualified element names and status strings used to build and read
 * request, response and report-layout XML, with one shared instance per namespace version.
 * getInstance picks the slot for the requested version, creates that instance on first use, and
 * returns the same object on every later call for that version. Names for protocol messages,
 * prompts, filters and status fields sit in the "rds" namespace and are identical in every
 * instance. Style, font, color, size and layout names are built in the constructor under the
 * version's own content namespace. The class itself changes no field after construction, and
 * callers read everything through getters.
 */
package com.norbevia.ccs.content;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Has only a private constructor, so instances come only from getInstance.
 */
public class RDSSchema 
{
    /**
     * Each slot stays null until its version is first requested and then keeps that instance for
     * the life of the class. The slot index comes from the three constants below.
     */
    private static RDSSchema [] m_Instance = new RDSSchema [3];
    /**
     * Slot indexes into m_Instance. The V3 slot also serves every version value that is neither V1
     * nor V2.
     */
    private final static int RDSSchema_V1 = 0;
    private final static int RDSSchema_V2 = 1;
    private final static int RDSSchema_V3 = 2;
    
    /**
     * Must stay declared above the QName fields built from it. Instance field initializers run in
     * text order, so moving this below them would give those names a null namespace.
     */
    protected Namespace rdsNamespace = new Namespace("rds", "http://developer.norbevia.com/schemas/rds/types/1");
    /**
     * The constructor body runs after the field initializers and replaces this value. For V1 the
     * replacement has the same prefix and URI.
     */
    protected Namespace rdsContentNamespace = new Namespace("rdsCM", "http://developer.norbevia.com/schemas/rds/contentmodel/1");
    
    private final QName rdsHeaderQN = new QName("RDSHeader", rdsNamespace); 

    
    private final QName rdsExceptionQN = new QName("exception", rdsNamespace);
    private final QName errTypeQN = new QName("errorType", rdsNamespace);
    private final QName errMsgQN = new QName("errorMessage", rdsNamespace);
    
    private final QName reportContentRequestQN = new QName("GetReportContentParam", rdsNamespace);
    private final QName reportInfoRequestQN = new QName("GetReportInfoParam", rdsNamespace);
    
    private final QName getPromptsContentQN = new QName("GetPromptsAndContentParam", rdsNamespace);    
    private final QName getPromptsQN = new QName("GetPromptsParam", rdsNamespace);
    private final QName setPromptsQN = new QName("SetPromptsParam", rdsNamespace);
    private final QName setLocaleQN = new QName("SetLocaleParam", rdsNamespace);
    private final QName uploadFileQN = new QName("UploadFileParam", rdsNamespace);
    private final QName downloadFileQN = new QName("DownloadFileParam", rdsNamespace);
    private final QName loginQN = new QName("LoginParam", rdsNamespace);
    /**
     * The local name is LogoutAllParam, so getLogoutQN names the logout-all request rather than a
     * single logout.
     */
    private final QName logoutQN = new QName("LogoutAllParam", rdsNamespace);
    private final QName describePromptsQN = new QName("DescribePromptsParam", rdsNamespace);
    private final QName updateIDsQN = new QName("UpdateIDsParam", rdsNamespace);
    private final QName drillQN = new QName("DrillParam", rdsNamespace); 
    
    private final QName releaseRequestQN = new QName("ReleaseParam", rdsNamespace); 

    private final QName outputResponseQN = new QName("GetOutputResponse", rdsNamespace);
    private final QName getPromptsResponseQN = new QName("GetPromptsResponse", rdsNamespace);
    private final QName setPromptsResponseQN = new QName("SetPromptsResponse", rdsNamespace);
    private final QName setLocaleResponseQN = new QName("SetLocaleResponse", rdsNamespace);
    private final QName uploadFileResponseQN = new QName("UploadFileResponse", rdsNamespace);
    private final QName downloadFileResponseQN = new QName("DownloadFileResponse", rdsNamespace);
    private final QName loginResponseQN = new QName("LoginResponse", rdsNamespace);
    private final QName logoutResponseQN = new QName("LogoutAllResponse", rdsNamespace);   
    private final QName outputQN = new QName("output", rdsNamespace);
    
    /**
     * These responses use "Output" or other local names instead of the "...Response" pattern, e.g.
     * DescribePromptsOutput. Match on the QName itself, not on a naming pattern.
     */
    private final QName describePromptsResponseQN = new QName("DescribePromptsOutput", rdsNamespace);
    private final QName updateIDsOutputQN = new QName("UpdateIDsOutput", rdsNamespace);
    private final QName cancelOuputResponseQN = new QName("CancelOuputResponse", rdsNamespace);    
    private final QName releaseOutputResponseQN = new QName("ReleaseOutputResponse", rdsNamespace);   
    
    /**
     * Element names for the status parts of a response. The enum strings below are values and not
     * element names, so they are plain Strings rather than QNames.
     */
    private final QName responseStatusQN = new QName("responseStatus", rdsNamespace);
    private final QName responseCodeQN = new QName("responseCode", rdsNamespace);
    private final QName responseMessageQN = new QName("responseMessage", rdsNamespace);    
    private final QName promptURLQN = new QName("promptURL", rdsNamespace);
    private final QName asyncStatusQN = new QName("asyncStatus", rdsNamespace);
    private final QName valueQN = new QName("Value", rdsNamespace);
    
    /**
     * The getEnum... getters return these exact literals, such as COMPLETE or WORKING, so a match
     * must use the same case and spelling.
     */
    private final String enumNoError = "NO_ERROR";
    private final String enumPromptErr = "PROMPT_REQUIRED";
    private final String enumComplete = "COMPLETE";
    private final String enumServerError = "SERVER_ERROR";
    private final String enumAuthError = "AUTHENTICATION_ERROR";
    private final String enumWorking = "WORKING";
    
    
    
    private final QName contentOutputQN = new QName("ContentOutput", rdsNamespace);
    private final QName promptscontentOutputQN = new QName("PromptAndContentOutput", rdsNamespace);
    private final QName reportInfoOutputQN = new QName("ReportInfoOutput", rdsNamespace);
    private final QName reportContentQN = new QName("reportContent", rdsNamespace);    
    /**
     * Shares the local name "document" with documentQN but stays in the rds namespace for every
     * version. documentQN uses the version's content namespace, so the two never name the same
     * element.
     */
    private final QName metaDocumentQN = new QName("document", rdsNamespace);
    /**
     * Left without an initializer, like the names below it, because its namespace is known only
     * inside the constructor. Java requires each such final field to be assigned exactly once
     * there.
     */
    private final QName documentQN;


    private final QName styleGroupQN;
    private final QName styleNameQN;
    private final QName styleIDQN;
    
    private final QName fontQN;
    private final QName fontfamilyQN;
    /**
     * Gets the local name "size" in the same namespace as sizeQN. The two are therefore equal
     * QNames and select the same elements.
     */
    private final QName fontSizeQN;
    private final QName fontStyleQN;
    private final QName fontBoldQN;
    private final QName fontItalicsQN;
    private final QName fontUnderlineQN;
    private final QName fontOverlineQN;
    private final QName fontStrikeQN;
    
    /**
     * The local name is "fgColor", while lineColorQN further down uses the plain local name
     * "color".
     */
    private final QName colorQN;
    private final QName bgColorQN;
    private final QName redQN;
    private final QName greenQN;
    private final QName blueQN;
    
    /**
     * Equal to fontSizeQN, since both are "size" in this instance's content namespace. getSizeQN
     * and getFontSizeQN are interchangeable for lookups.
     */
    private final QName sizeQN;
    private final QName sizeValQN;
    private final QName sizeUnitQN;
    private final QName widthQN;
    private final QName heightQN;
    private final QName xQN;
    private final QName yQN;
    private final QName positionQN;
    private final QName marginQN;
    private final QName paddingQN;
    private final QName borderQN;
    
    private final QName topQN;
    private final QName leftQN;
    private final QName rightQN;
    private final QName bottomQN;
    
    private final QName lineColorQN;
    private final QName lineStyleQN;   
    private final QName boxStyleQN;
    private final QName textStyleQN;
    private final QName wrappingQN;
    
    private final QName halignQN;
    private final QName valignQN;
    private final QName bgimageQN;
    private final QName bgImagePropQN;
    private final QName repeatQN;
    private final QName displayQN;
    
    /**
     * Filter, report-element and file-data names stay in the rds namespace for every version,
     * unlike the per-version idQN declared just after them.
     */
    private final QName filterResultQN = new QName("filterResult", rdsNamespace);
    private final QName filterResultSetQN = new QName("filterResultSet", rdsNamespace);
    private final QName filterTypeQN = new QName("filterType", rdsNamespace);
    private final QName filterValueQN = new QName("filterValue", rdsNamespace);    
    private final QName reportElementQN = new QName("reportElement", rdsNamespace);
    private final QName fileDataQN = new QName("fileData", rdsNamespace); 
    
    /**
     * Assigned in the constructor, so like the other content-model names it uses the namespace of
     * this instance's version.
     */
    private final QName idQN;  
    /**
     * Stays in the rds namespace in every version, even though idQN next to it changes with the
     * version.
     */
    private final QName conversationIDQN = new QName("conversationID", rdsNamespace); 
    
    /**
     * The local name is "name", the same as styleNameQN, but in the rds namespace. Because the
     * content namespaces use different URIs, the two names never match each other.
     */
    private final QName pNameQN = new QName("name", rdsNamespace);   
    private final QName pValuesQN = new QName("promptValues", rdsNamespace);
    private final QName pItemValuesQN = new QName("values", rdsNamespace);    
    private final QName pItemQN = new QName("item", rdsNamespace);
    /**
     * The three prompt-value kinds are told apart only by these element names. startQN, endQN and
     * inclusiveQN below are the parts they are built from.
     */
    private final QName simplePValueQN = new QName("SimplePValue", rdsNamespace);  
    private final QName rangePValueQN = new QName("RangePValue", rdsNamespace);
    private final QName treePValueQN = new QName("TreePValue", rdsNamespace); 
    
    private final QName inclusiveQN = new QName("inclusive", rdsNamespace); 
    private final QName startQN = new QName("start", rdsNamespace);
    private final QName endQN = new QName("end", rdsNamespace);  
    private final QName useValueQN = new QName("useValue", rdsNamespace);
    private final QName displayValueQN = new QName("displayValue", rdsNamespace); 
    
    
    /**
     * The local name is spelled "promptId" with a lower-case d, and a case-sensitive match must
     * use it exactly.
     */
    private final QName promptIDQN = new QName("promptId", rdsNamespace);
    
    
    /**
     * Names for the update-IDs exchange: each mapping pairs an old and a new value, with a found
     * flag and an updated search path.
     */
    private final QName uNewQN = new QName("new", rdsNamespace);
    private final QName uOldQN = new QName("old", rdsNamespace);
    
    private final QName uMappingQN = new QName("mappings", rdsNamespace);
    private final QName uFoundQN = new QName("found", rdsNamespace);
    private final QName uSPathQN = new QName("updatedSearchPath", rdsNamespace);
  

    /**
     * Runs after every field initializer above, so rdsNamespace and the inline rds names already
     * exist here. The body only sets the version's content namespace and the names derived from
     * it.
     */
    private RDSSchema(String prefix, String namespace)
    {
        // Must stay first in the body because every name below reads rdsContentNamespace. Until
        // this line it still holds the V1 value from its declaration, which would give V2 and V3
        // instances V1 layout names.
        rdsContentNamespace = new Namespace(prefix, namespace);
        documentQN = new QName("document", rdsContentNamespace);    
        styleGroupQN = new QName("styleGroup", rdsContentNamespace);
        styleNameQN = new QName("name", rdsContentNamespace);
        styleIDQN = new QName("style", rdsContentNamespace);
    
        fontQN = new QName("font", rdsContentNamespace);
        fontfamilyQN = new QName("family", rdsContentNamespace);
        fontSizeQN = new QName("size", rdsContentNamespace);
        fontStyleQN = new QName("fontStyle", rdsContentNamespace);
        fontBoldQN = new QName("bold", rdsContentNamespace);
        fontItalicsQN = new QName("italics", rdsContentNamespace);
        fontUnderlineQN = new QName("underline", rdsContentNamespace);
        fontOverlineQN = new QName("overline", rdsContentNamespace);
        fontStrikeQN = new QName("strikethrough", rdsContentNamespace);
    
        colorQN = new QName("fgColor", rdsContentNamespace);
        bgColorQN = new QName("bgColor", rdsContentNamespace);
        redQN = new QName("Red", rdsContentNamespace);
        greenQN = new QName("Green", rdsContentNamespace);
        blueQN = new QName("Blue", rdsContentNamespace);
    
        sizeQN = new QName("size", rdsContentNamespace);
        sizeValQN = new QName("val", rdsContentNamespace);
        sizeUnitQN = new QName("units", rdsContentNamespace);
        widthQN = new QName("width", rdsContentNamespace);
        heightQN = new QName("height", rdsContentNamespace);
        xQN = new QName("x", rdsContentNamespace);
        yQN = new QName("y", rdsContentNamespace);
        positionQN = new QName("position", rdsContentNamespace);
        marginQN = new QName("margin", rdsContentNamespace);
        paddingQN = new QName("padding", rdsContentNamespace);
        borderQN = new QName("border", rdsContentNamespace);
    
        topQN = new QName("top", rdsContentNamespace);
        leftQN = new QName("left", rdsContentNamespace);
        rightQN = new QName("right", rdsContentNamespace);
        bottomQN = new QName("bottom", rdsContentNamespace);
    
        lineColorQN = new QName("color", rdsContentNamespace);
        lineStyleQN = new QName("lineStyle", rdsContentNamespace);   
        boxStyleQN = new QName("boxStyle", rdsContentNamespace);
        textStyleQN = new QName("textStyle", rdsContentNamespace);
        wrappingQN = new QName("wrapping", rdsContentNamespace);
    
        halignQN = new QName("hAlign", rdsContentNamespace);
        valignQN = new QName("vAlign", rdsContentNamespace);
        displayQN = new QName("display", rdsContentNamespace);
        bgimageQN = new QName("bgImageURL", rdsContentNamespace);
        bgImagePropQN = new QName("bgImageProperties", rdsContentNamespace);
        repeatQN = new QName("repeat", rdsContentNamespace);
        // Assigned here, so the id name follows the version namespace even though it is declared
        // among the fixed rds names.
        idQN = new QName("id", rdsContentNamespace);
    }
    
    /**
     * Defaults to V1, so a caller that names no version gets the "rdsCM" content namespace.
     */
    public static RDSSchema getInstance()
    {
        return getInstance(Constants.NamespaceVersion.V1);
    }
    
    /**
     * Compares nsVer by reference with ==. A value that is neither V1 nor V2, null included, falls
     * through to the V3 slot. Example: the first V2 call finds slot 1 null, creates the "ldx" V2
     * instance and returns it, and a second V2 call returns that same object.
     */
    public static RDSSchema getInstance(Constants.NamespaceVersion nsVer)
    {               
        if (nsVer == Constants.NamespaceVersion.V1)
        {
            
            if(m_Instance[RDSSchema_V1] == null) 
            {
                
                m_Instance[RDSSchema_V1] = new RDSSchema("rdsCM", "http://developer.norbevia.com/schemas/rds/contentmodel/1");
            }
            return m_Instance[RDSSchema_V1];
        } 
        if (nsVer == Constants.NamespaceVersion.V2)
        {
            
            if(m_Instance[RDSSchema_V2] == null) 
            {
                
                // V2 and V3 share the prefix "ldx" but use different URIs. dom4j QName equality
                // compares the URI and local name, not the prefix, so names from the two versions
                // do not match each other.
                m_Instance[RDSSchema_V2] = new RDSSchema("ldx", "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");      
            }
            return m_Instance[RDSSchema_V2];
        }
            // There is no version test here, so this branch handles every value not caught by the
            // two checks above.
            if(m_Instance[RDSSchema_V3] == null) 
            {
                
                m_Instance[RDSSchema_V3] = new RDSSchema("ldx", "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310");      
            }
            return m_Instance[RDSSchema_V3];                

    }
    
       
    //        GET METHODS
    
    
    public QName getAsyncStatusQN()
    {
        return asyncStatusQN;
    }

	public QName getContentOutputQN()
	{
		return contentOutputQN;
	}

	public String getEnumComplete()
	{
		return enumComplete;
	}

	public String getEnumNoError()
	{
		return enumNoError;
	}

	public QName getOutputQN()
	{
		return outputQN;
	}

	public QName getOutputResponseQN()
	{
		return outputResponseQN;
	}
	
    public Namespace getRdsNamespace()
    {
        // Each instance builds its own Namespace object for rds, but the prefix and URI are the
        // same in all of them.
        return rdsNamespace;
    }

	public QName getReportContentQN()
	{
		return reportContentQN;
	}

	public QName getReportContentRequestQN()
	{
		return reportContentRequestQN;
	}

	public QName getResponseCodeQN()
	{
		return responseCodeQN;
	}

	public QName getResponseStatusQN()
	{
		return responseStatusQN;
	}
    
    public QName getValueQN()
    {
        return valueQN;
    }
	
	public QName getDocumentQN()
	{
		// Uses this instance's content namespace, so V1, V2 and V3 instances each return a
		// different name for "document".
		return documentQN;
	}
	

    public QName getMetaDocumentQN()
    {
        // Fixed in the rds namespace, unlike getDocumentQN.
        return metaDocumentQN;
    }

    /**
     * Returns the per-version namespace set in the constructor, not the value in the field
     * declaration.
     */
    public Namespace getRdsContentNamespace()
    {
        return rdsContentNamespace;
    }

	public QName getReportInfoRequestQN()
	{
		return reportInfoRequestQN;
	}
	
    public QName getReportInfoOutputQN()
    {
        return reportInfoOutputQN;
    }

    public String getEnumServerError()
    {
        return enumServerError;
    }

    public String getEnumAuthError()
    {
        return enumAuthError;
    }
    
    public QName getStyleGroupQN()
    {
        return styleGroupQN;
    }

    public QName getStyleNameQN()
    {
        // The local name is "name", not "styleName".
        return styleNameQN;
    }

    public QName getStyleIDQN()
    {
        // The local name is "style", not "styleID".
        return styleIDQN;
    }

	public QName getBgColorQN()
	{
		return bgColorQN;
	}

	public QName getBlueQN()
	{
		// The color component names Red, Green and Blue are capitalized, unlike most local names
		// here.
		return blueQN;
	}

	public QName getColorQN()
	{
		// Returns the "fgColor" name. Use getLineColorQN for the plain "color" element.
		return colorQN;
	}

	public QName getFontQN()
	{
		return fontQN;
	}

	public QName getGreenQN()
	{
		return greenQN;
	}

	public QName getRedQN()
	{
		return redQN;
	}

	public QName getFilterResultQN()
	{
		return filterResultQN;
	}

	public QName getFilterResultSetQN()
	{
		return filterResultSetQN;
	}

	public QName getFilterTypeQN()
	{
		return filterTypeQN;
	}

	public QName getFilterValueQN()
	{
		return filterValueQN;
	}

	public QName getReportElementQN()
	{
		return reportElementQN;
	}

	/**
	 * In the content-model namespace of this instance's version.
	 */
	public QName getIdQN()
	{
		return idQN;
	}

    public String getEnumWorking()
    {
        return enumWorking;
    }
    
    public QName getGetPromptsContentQN()
    {
        // The local name is GetPromptsAndContentParam.
        return getPromptsContentQN;
    }
    
    public QName getGetPromptsQN()
    {
        return getPromptsQN;
    }
    
    public QName getSetLocaleQN()
    {
        return setLocaleQN;
    }
        
    public QName getSetPromptsQN()
    {
        return setPromptsQN;
    }  
    
    public QName getGetPromptsResponseQN()
    {
        return getPromptsResponseQN;
    }
    
    public QName getSetLocaleResponseQN()
    {
        return setLocaleResponseQN;
    }
    
    public QName getSetPromptsResponseQN()
    {
        return setPromptsResponseQN;
    }
    
    public QName getDownloadFileQN()
    {
        return downloadFileQN;
    }

    public QName getLoginQN()
    {
        return loginQN;
    }

    public QName getLogoutQN()
    {
        // The local name is LogoutAllParam.
        return logoutQN;
    }

    public QName getUploadFileQN()
    {
        return uploadFileQN;
    }

    public QName getDownloadFileResponseQN()
    {
        return downloadFileResponseQN;
    }

    public QName getLoginResponseQN()
    {
        return loginResponseQN;
    }

    public QName getLogoutResponseQN()
    {
        return logoutResponseQN;
    }

    public QName getUploadFileResponseQN()
    {
        return uploadFileResponseQN;
    }

    public QName getDescribePromptsQN()
    {
        return describePromptsQN;
    }

    public QName getDescribePromptsResponseQN()
    {
        // The local name is DescribePromptsOutput, not DescribePromptsResponse.
        return describePromptsResponseQN;
    }

    public QName getUpdateIDsQN()
    {
        return updateIDsQN;
    }
    
    public QName getDrillQN()
    {
        return drillQN;
    }

    public QName getUpdateIDsOutputQN()
    {
        return updateIDsOutputQN;
    }

    public QName getConversationIDQN()
    {
        return conversationIDQN;
    }

    public QName getDisplayValueQN()
    {
        return displayValueQN;
    }

    public QName getInclusiveQN()
    {
        return inclusiveQN;
    }

    public QName getPItemQN()
    {
        // The local name is "item". Its sibling getPItemValuesQN is "values", both in the rds
        // namespace.
        return pItemQN;
    }

    public QName getPNameQN()
    {
        return pNameQN;
    }

    public QName getPValuesQN()
    {
        return pValuesQN;
    }

    public QName getRangePValueQN()
    {
        return rangePValueQN;
    }

    public QName getSimplePValueQN()
    {
        return simplePValueQN;
    }

    public QName getStartQN()
    {
        return startQN;
    }

    public QName getTreePValueQN()
    {
        return treePValueQN;
    }

    public QName getUseValueQN()
    {
        return useValueQN;
    }
    
    public QName getEndQN()
    {
        return endQN;
    }

    public String getEnumPromptErr()
    {
        // Returns the value "PROMPT_REQUIRED", which reads differently from the getter's name.
        return enumPromptErr;
    }
    
    public QName getPromptURLQN()
    {
        return promptURLQN;
    }

    public QName getResponseMessageQN()
    {
        return responseMessageQN;
    }

    public QName getCancelOuputResponseQN()
    {
        return cancelOuputResponseQN;
    }

    public QName getErrMsgQN()
    {
        return errMsgQN;
    }

    public QName getErrTypeQN()
    {
        return errTypeQN;
    }

    public QName getRdsExceptionQN()
    {
        // An exception element is named "exception", with "errorType" and "errorMessage" children
        // from the two getters above.
        return rdsExceptionQN;
    }

    public QName getRdsHeaderQN()
    {
        return rdsHeaderQN;
    }

    public QName getFileDataQN()
    {
        return fileDataQN;
    }

    public QName getPromptscontentOutputQN()
    {
        // The local name is PromptAndContentOutput, singular "Prompt".
        return promptscontentOutputQN;
    }

    public QName getPromptIDQN()
    {
        return promptIDQN;
    }

    public QName getFontBoldQN()
    {
        return fontBoldQN;
    }

    public QName getFontfamilyQN()
    {
        return fontfamilyQN;
    }

    public QName getFontItalicsQN()
    {
        return fontItalicsQN;
    }

    public QName getFontOverlineQN()
    {
        return fontOverlineQN;
    }
    
    public QName getFontSizeQN()
    {
        // Equal to getSizeQN: both are "size" in the same content namespace.
        return fontSizeQN;
    }

    public QName getFontStrikeQN()
    {
        return fontStrikeQN;
    }

    public QName getFontStyleQN()
    {
        return fontStyleQN;
    }

    public QName getFontUnderlineQN()
    {
        return fontUnderlineQN;
    }
    
    public QName getSizeQN()
    {
        return sizeQN;
    }

    public QName getSizeUnitQN()
    {
        // The size parts use the local names "units" here and "val" in getSizeValQN.
        return sizeUnitQN;
    }

    public QName getSizeValQN()
    {
        return sizeValQN;
    }
    
    public QName getBorderQN()
    {
        return borderQN;
    }

    public QName getBottomQN()
    {
        return bottomQN;
    }

    public QName getBoxStyleQN()
    {
        return boxStyleQN;
    }

    public QName getTextStyleQN()
    {
        return textStyleQN;
    }

    public QName getWrappingQN()
    {
        return wrappingQN;
    }
    
    public QName getHalignQN()
    {
        return halignQN;
    }
    
    public QName getHeightQN()
    {
        return heightQN;
    }
    
    public QName getLeftQN()
    {
        return leftQN;
    }
    
    public QName getXQN()
    {
        return xQN;
    }
    
    public QName getYQN()
    {
        return yQN;
    }

    public QName getPositionQN()
    {
        return positionQN;
    }
    
    public QName getLineColorQN()
    {
        // The local name is "color" in the content namespace, distinct from getColorQN's
        // "fgColor".
        return lineColorQN;
    }

    public QName getLineStyleQN()
    {
        return lineStyleQN;
    }
    
    public QName getMarginQN()
    {
        return marginQN;
    }
    
    public QName getPaddingQN()
    {
        return paddingQN;
    }

    public QName getRightQN()
    {
        return rightQN;
    }

    public QName getTopQN()
    {
        return topQN;
    }

    public QName getValignQN()
    {
        // The local name is "vAlign". getHalignQN uses "hAlign".
        return valignQN;
    }   
    
    public QName getWidthQN()
    {
        return widthQN;
    }

    public QName getPItemValuesQN()
    {
        return pItemValuesQN;
    }

    public QName getUFoundQN()
    {
        return uFoundQN;
    }

    public QName getUMappingQN()
    {
        // The local name is "mappings", plural.
        return uMappingQN;
    }

    public QName getUNewQN()
    {
        return uNewQN;
    }

    public QName getUOldQN()
    {
        return uOldQN;
    }
    public QName getUSPathQN()
    {
        // The local name is "updatedSearchPath".
        return uSPathQN;
    }
    
    public QName getReleaseRequestQN()
    {
        return releaseRequestQN;
    }
    
    public QName getReleaseOutputResponseQN()
    {
        // The local name is ReleaseOutputResponse. The matching request name is ReleaseParam.
        return releaseOutputResponseQN;
    }
    
    public QName getBGImageQN()
    {
    	// The local name is "bgImageURL", in the version's content namespace.
    	return bgimageQN;
    }
    
    public QName getBGImagePropQN()
    {
    	return bgImagePropQN;
    }
    
    public QName getRepeatQN()
    {
    	return repeatQN;
    }
        
    public QName getDisplayQN()
    {
    	// Built in the constructor, so it follows the version's content namespace like the other
    	// layout names.
    	return displayQN;
    }
  
}
