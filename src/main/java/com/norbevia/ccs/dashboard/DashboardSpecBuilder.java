/*
 * Turns a dashboard's page list, its pagelet layout spec and a map of portlets into an LDX
 * document, and can run that LDX through a ReportInfoHandler to produce a report-info document.
 * buildLDX walks the pages in step with the spec's layout elements. processLayout writes each
 * page's id, background style and one item per widget instance, and processWidget resolves each
 * widget's report store ID and adds its URI, type and extension data. Style groups made along the
 * way collect in a shared holder element, named by a running DS counter, and buildLDX moves them
 * to the end of the document root. Store IDs come first from the supplied reportPaths table, then
 * from content-store queries through the connector.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.reportinfo.ReportInfoHandler;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class DashboardSpecBuilder
{
	// Data model
	private final List<Element> m_pageElems;
	/**
	 * Portlet elements keyed by the refid attribute of widget instances; processWidget looks up
	 * each widget's portlet here.
	 */
	private Hashtable<String, Element> m_portletMap;
	private Element styleGroups; // XML element containing style groups
	/**
	 * Next number for generated widget style names (DS1, DS2, ...); it is not reset between
	 * buildLDX calls.
	 */
	private int currentStyle;
	private Document pageletSpec;
	/**
	 * Known report locations keyed by widget refid, by a search-path-prefixed refid, or by report
	 * name; when null, those lookups are skipped.
	 */
	private Hashtable<String, ReportPath> reportPaths;
	private Norbevia8Connector connection;
	private String versionType;
	private String gatewayURI;
	// When set, widget URIs point at the report prompts instead of the report data.
	private boolean m_promptMode = false;
    private boolean m_generateRelativeURL;
    private boolean m_useGatewayURI;
    private boolean m_embedImages;

	
	public DashboardSpecBuilder(List<Element> pageElems,
			Hashtable<String, Element> portletMap, Document pageletSpec,
			Hashtable<String, ReportPath> reportPaths, String versionType, String gatewayURI,
			Norbevia8Connector connection, boolean generateRelativeURL,  boolean embedImages)
	{
        // Delegates to the full constructor with useGatewayURI false.
        this(pageElems, portletMap, pageletSpec, reportPaths, versionType, gatewayURI, connection, generateRelativeURL, false, embedImages);
	}

    public DashboardSpecBuilder(List<Element> pageElems,
            Hashtable<String, Element> portletMap, Document pageletSpec,
            Hashtable<String, ReportPath> reportPaths, String versionType, String gatewayURI,
            Norbevia8Connector connection, boolean generateRelativeURL, boolean useGatewayURI, boolean embedImages)
    {
        m_pageElems = pageElems;
        m_portletMap = portletMap;

        currentStyle = 1;
        styleGroups = DocumentHelper.createElement("styleGroups");

        this.pageletSpec = pageletSpec;
        this.versionType = versionType;

        this.reportPaths = reportPaths;
        this.gatewayURI = gatewayURI;
        this.connection = connection;
        m_generateRelativeURL = generateRelativeURL;
        m_useGatewayURI = useGatewayURI;
        m_embedImages = embedImages;
    }

    public void setPromptMode()
    {
        m_promptMode = true;
    }
	// Parses the built dashboard LDX with a ReportInfoHandler and
	// generates the info document.
	public Document buildInfo(CCSSession ccsSession)
	{
		// Stays null if building, parsing or re-reading fails; the error is only logged, so
		// callers must handle a null result.
		Document doc = null;
	    ReportInfoHandler handler = new ReportInfoHandler(ccsSession != null ? ccsSession.getRequestVersion() : null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.setOutStream(out);
		Document ldx = buildLDX(ccsSession);
		SAXReader documentBuilder = new SAXReader();
		byte[] ldxBytes;
		try
		{
			// The LDX root is serialized as UTF-8 and fed to the SAX parser, with the handler
			// writing its output into out.
			ldxBytes = ldx.getRootElement().asXML().getBytes("UTF-8");
			ByteArrayInputStream inStream = new ByteArrayInputStream(ldxBytes);
			InputSource src = new InputSource(inStream);
			SAXParserFactoryWrapper.getParser().parse(src, handler);

			// The handler's output bytes are parsed back into a dom4j Document, which is what this
			// method returns.
			inStream = new ByteArrayInputStream(out.toByteArray());
			src = new InputSource(inStream);
			doc = documentBuilder.read(src);
		}
		catch (Exception e)
		{
	        CCSGeneralException ccse = new CCSGeneralException("DASHBOARD_REPORTINFO_ERROR", e, 500);
			CCSLogger.getInstance().logRuntimeWarning(e.getMessage(),
					"com.norbevia.ccs.dashboard.Dashboard.getReportPaths()","",
					"",ccse.getSourceTrace());
		}
		return doc;
	}

	public Document buildLDX(CCSSession ccsSession)
	{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("document");
		// Pages and layout elements are consumed in step, so the spec needs at least as many
		// layout elements as there are pages; page numbers start at 1.
		Iterator<Element> pageElems = m_pageElems.iterator();
		Iterator<?> pageletPagesElems = pageletSpec.getRootElement()
				.elements("layout").iterator();

		int numPage = 0; // track current page number
		while (pageElems.hasNext())
		{
			pageElems.next(); // The actual page Elem itself is not used.
			// Makes pages elem for LDX (similar to pagelets)
			Element pagesElem = root.addElement("pages");
			numPage++;
			processLayout(numPage, pagesElem.addElement("page"),
					(Element) pageletPagesElems.next(), ccsSession);
		}

		// Moving styleGroups to the last element in ldx
		for (Element groupElem : (List<Element>) styleGroups.elements())
		{
			styleGroups.remove(groupElem);
			root.add(groupElem);
		}
		return document;
	}

	/**
	 * Generates LDX spec from current page elements and layout elements
	 * 
	 * @param pageNum
	 *            Current page number
	 * @param pageElem
	 *            Element to add page contents to
	 * @param layoutElem
	 *            Element with current layout specification
	 */
	public void processLayout(int pageNum, Element pageElem,
			Element layoutElem, CCSSession ccsSession)
	{
		// Sets page id. Example: "Page1"
		pageElem.addElement("id").addText("Page" + pageNum);
		
		// Stays null when the layout sets no widget content background, in which case widgets get
		// no style element from it.
		String widgetStyle = null;
		Element layoutHeader = layoutElem.element("layoutProperties");
		if (null != layoutHeader) {
			// The page group is named PS plus the page number and the widget content group WS plus
			// the page number; either may be null when no color or image is set.
			DashboardSpecBuilderBackgroundStyleGroups backgrounds = new DashboardSpecBuilderBackgroundStyleGroups(layoutHeader,pageNum,ccsSession);
			
			Element pageStyleGroup = backgrounds.pageBgStyleGroupElem();
			if (null != pageStyleGroup) {
				styleGroups.add(pageStyleGroup);
				String pageStyle = pageStyleGroup.elementText("name");
				pageElem.addElement("style").setText(pageStyle);
			}
			
			Element bgWidStyleGroup = backgrounds.widgetContentBgStyleGroupElem();
			Element widBgColorElem = layoutHeader.element("widgetBackgroundColor");
			if (null != bgWidStyleGroup) {
				styleGroups.add(bgWidStyleGroup);
				widgetStyle = bgWidStyleGroup.elementText("name");
			}
		}
		Element pageBody = pageElem.addElement("body");
		List<?> widgetInstances = layoutElem.elements("widgetInstance");
		// A layout without its own widget instances uses those of its parent element instead.
		if (widgetInstances.size() == 0) {
			widgetInstances = layoutElem.getParent().elements("widgetInstance");
		}
		Iterator<?> widgetInstanceIter = widgetInstances.iterator();
		while (widgetInstanceIter.hasNext())
		{
			Element widgetItem = pageBody.addElement("item");
			Element widgetInstance = (Element) widgetInstanceIter.next();
			processWidget(widgetItem.addElement("widget"), widgetInstance, widgetStyle, ccsSession);
		}
	}

	public Element processWidget(Element widgetElem, Element widgetInstance, String widgetStyle,
			CCSSession ccsSession)
	{
		String refId = widgetInstance.attributeValue("refid");
		// The refid must name a mapped portlet that has a title element, since the title text is
		// read without a check.
		Element porlet = m_portletMap.get(refId);
		Element title = porlet.element("title");
		Element contentItemSet = porlet.element("contentItemSet");
		String reportName = null;
		String reportId = null;
		String reportPath = null;
		String reportPathResource = null;
		String reportPathOriginal = null;
		Boolean isMostRecentOutput = false;
		String objectClass = null;
		String widgetVersionType = versionType;

		if(contentItemSet != null){
			// Items are matched by their id attribute, which each item must have; a later item
			// with the same id overwrites the earlier value.
			for (Element elem : (List<Element>) contentItemSet.elements("item")) {
				//Reading reportName from contentItemSet
				if (elem.attributeValue("id").equals("savedReportName")) {
					reportName = elem.attributeValue("value");
				}
				//Reading savedReportId from contentItemSet
				if (elem.attributeValue("id").equals("savedReportId")) {
					reportId = elem.attributeValue("value");
				}
				//Reading savedReportPath from contentItemSet
				if (elem.attributeValue("id").equals("savedReportPath")) {
					reportPath = elem.attributeValue("value");
				}
				if (elem.attributeValue("id").equals("savedReportPath.resource")) {
					reportPathResource = elem.attributeValue("value");
				}
				//Reading originalReport path
				if (elem.attributeValue("id").equals("originalReport")) {
					reportPathOriginal = elem.attributeValue("value");
					//handle legacy portlet link.
					if (reportPathOriginal.startsWith("/")) {
						reportPathOriginal = reportPathOriginal.substring(1);
					}
				}				
				//Marks that the most recent saved output of the original report is wanted
				if (elem.attributeValue("id").equals("mostRecentSavedOutput")) {
					isMostRecentOutput = true;
				}
				//Reading objectclass
				if (elem.attributeValue("id").equals("objectClass")) {
					objectClass = elem.attributeValue("value");
				}				
			}
		}

		// If we have a mostRecentOutput then we really want to be loading the source report. So lets just make that happen
		if (isMostRecentOutput) {
			// The report name becomes the original report path, so the name-based lookup below
			// goes by that path; it is null if no originalReport item was given.
			reportName = reportPathOriginal;
			//reset the versionType if none was given or it is "NEW"
			if (Utilities.isNullOrBlank(versionType) || versionType.equalsIgnoreCase("NEW")) {
				widgetVersionType = "LATEST";
			}
			
		}
		Element id = widgetElem.addElement("id");
		// Using widgetName for Widget Id for now
		String wuName = title.getText();
		id.setText(wuName);
		//V3 requests also get the widget title
		if (ccsSession != null && ccsSession.getRequestVersion() == Constants.RequestVersion.V3) {
			widgetElem.addElement("title").setText(wuName);
		}
		// Style group holding the widget's layout properties
		Element layoutProperties = processLayoutProperties(widgetInstance);
		if (layoutProperties != null) {
			widgetElem.add(layoutProperties);
		}
		
		if (null != widgetStyle) {
			widgetElem.addElement("style").setText(widgetStyle);
		}

        // Resolution runs in a fixed order and each later step runs only while storeID is still
        // blank: reportPaths by widget key, a query on the saved path, reportPaths by name, a
        // query by report id, then a query on the original path.
        String storeID = null;
        if (!Utilities.isNullOrBlank(reportPath)) {
        	if (reportPaths != null) {
            	String reportPathId = refId;
            	// For example, a resource of "searchPath,/content/x" with refid "w1" gives the key
            	// "/content/x:w1".
            	if (!Utilities.isNullOrBlank(reportPathResource) && reportPathResource.startsWith("searchPath,")) {
            		reportPathId = reportPathResource.substring("searchPath,".length()) + ":" + reportPathId;
            	}
            	ReportPath actualReportPath = reportPaths.get(reportPathId);
            	if (null != actualReportPath) {
        			storeID = actualReportPath.storeID();
            	}
        	}
        	// Fall back
        	if (Utilities.isNullOrBlank(storeID)) {
        		// Queries the content store for the saved path; if nothing comes back, the
        		// original report path is used as it is.
        		storeID = verifyStoreID(reportPath, reportPathOriginal);
        	}
            if (!Utilities.isNullOrBlank(storeID)) {
                // Only values found on this saved-path branch pass through searchPathStripStoreID.
                storeID = Utilities.searchPathStripStoreID(storeID);
            }
        }

        //Resolve the report id:
        if (Utilities.isNullOrBlank(storeID) && !Utilities.isNullOrBlank(reportName)) {
            if (null != reportPaths) {
                ReportPath actualReportPath = reportPaths.get(reportName);
                if (null != actualReportPath) {
                    storeID = actualReportPath.storeID();
                }
            }
        }
        if (Utilities.isNullOrBlank(storeID) && !Utilities.isNullOrBlank(reportId)) {
            if (null != reportPaths) {
                // Runs only when reportPaths is set; the id is wrapped as a storeID('...') search
                // expression, and with a null fallback a failed query leaves storeID null.
                storeID = verifyStoreID("storeID('" + reportId + "')", null);
            }
        }        
        // Final fall back if all else fails. If we have the original report.
        if (Utilities.isNullOrBlank(storeID) && !Utilities.isNullOrBlank(reportPathOriginal)) {
            storeID  = verifyStoreID(reportPathOriginal, null);
        }

        
        // With no store ID the widget gets type unknown and no URI.
        DashboardSpecBuilderWidgetURI widgetURI = new DashboardSpecBuilderWidgetURI(storeID, gatewayURI, m_promptMode, isMostRecentOutput,
        			widgetVersionType, m_generateRelativeURL, m_useGatewayURI, m_embedImages, objectClass, ccsSession);
		Element widgetURIElem = widgetURI.widgetURIElem();
		if (null != widgetURIElem) {
			widgetElem.add(widgetURIElem);
		}
		// The extension always holds the type element, plus store ID, thumbnail and object class
		// elements when they exist.
		Element extensionElem = widgetElem.addElement("extension");
	    extensionElem.add(widgetURI.typeElem());
	    Element storeIdElem = widgetURI.storeIDElem();
	    if (null != storeIdElem) {
	    	extensionElem.add(storeIdElem);
	    }
	    // Copy the thumbnail reference if present
	    String thumbnail = porlet.elementText("thumbnail");
	    if (!Utilities.isNullOrEmpty(thumbnail)) {
	    	extensionElem.addElement("thumbnail").setText(thumbnail);
	    }
	    Element objectClassElem = widgetURI.objectClassElem();
	    if (null != objectClassElem) {
	    	extensionElem.add(objectClassElem);
	    }
	    return widgetElem;
	}


    private String verifyStoreID(String searchString, String originalPath)
    {
        // Starts from the fallback, so an empty result or a CCSException returns originalPath,
        // which may be null.
        String storeID = originalPath;
        try
        {
            PropEnum[] propertyNames = { PropEnum.storeID };
            BaseClass[] propBaseClass = connection.queryCM(searchString, propertyNames);
            if (null != propBaseClass && propBaseClass.length > 0)
            {
                // Only the first match's store ID is used.
                storeID = propBaseClass[0].getStoreID().getValue().get_value();
            }
        } catch (CCSException e)
        {
            CCSLogger.getInstance().logRuntimeErrorMessage(e.getServerLocaleMessage(), null, null, null, null);
        }
        return storeID;
    }	
	
	/**
	 * Creates a new style group containing layout properties for given element
	 * 
	 * @param element
	 *            Element from which to generate layout properties
	 * @return Generated style group element
	 */
	private Element processLayoutProperties(Element element)
	{
		Element style = null;
		Element layoutProperties = element.element("layoutProperties");
		// If there are no layout properties present, there's no point in going
		// any further
		if (null != layoutProperties) {
			style = DocumentHelper.createElement("style");
			// Generate style for widget (not actually present in the source)
			String styleName = "DS" + currentStyle++;
			style.setText(styleName);
			Element styleGroup = styleGroups.addElement("styleGroup");
			// Set widget name
			styleGroup.addElement("name").setText(styleName);
	
			// Add bounding box information
			Element boxStyleGroup = createBoxStyleGroup(layoutProperties
					.element("contentLayout"));
			styleGroup.add(boxStyleGroup);
		}
		return style;
	}

	private Element createBoxStyleGroup(Element contentLayout)
	{
		// contentLayout and its position, left, top, width, height and zIndex children must all be
		// present, since each is read without a null check.
		String position = contentLayout.element("position").getText();
		Element left = createSize("x", contentLayout.element("left").getText());
		Element top = createSize("y", contentLayout.element("top").getText());
		Element width = createSize("width", contentLayout.element("width")
				.getText());
		Element height = createSize("height", contentLayout.element("height")
				.getText());
		Element zIndex = DocumentHelper.createElement("drawOrder");
		zIndex.setText(contentLayout.element("zIndex").getText());
		Element boxStyle = DocumentHelper.createElement("boxStyle");
		// Width and height go directly in boxStyle, while x, y, draw order and position sit in its
		// extension element.
		boxStyle.add(height);
		boxStyle.add(width);
		Element xmlApiExtension = boxStyle.addElement("extension");
		xmlApiExtension.add(left);
		xmlApiExtension.add(top);
		xmlApiExtension.add(zIndex);
		xmlApiExtension.addElement("position").setText(position);
		return boxStyle;
	}

	private Element createSize(String name, String val)
	{
		// For example, createSize("x", "10") yields an x element holding val 10 and units PX.
		Element size = DocumentHelper.createElement(name);
		size.addElement("val").setText(val);
		size.addElement("units").setText("PX");
		return size;
	}
}
