/*
 * Loads a dashboard specification from Content Manager and turns it into a DashboardSpecBuilder,
 * which then produces LDX output, report info or a prompt-mode builder. Each public entry point
 * first resolves the search path to a store ID and fetches the spec by HTTP GET with the held
 * cookies. buildDashboardSpec then gathers pages, widget instances, layouts and report paths.
 * getPortletMap is the only place that creates savedReports, so it must run before that table is
 * read. buildDashboardSpec keeps this order and then lays saved report versions over the reports
 * found under the dashboard's search path.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.AuthoredPowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.Sort;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Dashboard
{
	protected String searchPath;
	private CCSSession session;
	private Norbevia8Connector connector;
	private Cookie[] cookies;
	/**
	 * Keyed by default name and null until getPortletMap first runs. Each getPortletMap call
	 * replaces it, and it is filled from report versions of widgets whose most recent saved output
	 * flag is true.
	 */
	private Hashtable<String,ReportPath> savedReports;
	
	public Dashboard(String searchPath, 
			         Norbevia8Connector connector, 
			         Cookie[] cookies,
			         CCSSession session)
	{
		this.connector = connector;
		this.searchPath = searchPath;
		this.session = session;
		this.cookies = cookies;
	}

	/**
	 * Same as the four-argument form with useGatewayURI set to false.
	 */
	public InputStream getOutput(String baseURL, boolean generateRelativeURL, boolean embedImages)  
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException, IOException, DocumentException 
	{
		return getOutput(baseURL, generateRelativeURL, false, embedImages);
	}
	
	/**
	 * Builds the LDX in mode NEW and returns the root element serialized as UTF-8 bytes, so the
	 * whole output is held in memory.
	 */
	public InputStream getOutput(String baseURL, boolean generateRelativeURL, boolean useGatewayURI, boolean embedImages)  
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException, IOException, DocumentException
	{	
		Document dashboard = getDashboardSpec(searchPath);
		DashboardSpecBuilder builder = buildDashboardSpec(dashboard, "NEW", generateRelativeURL, useGatewayURI, embedImages);
		Document result = builder.buildLDX(session);
		byte[] outArray = result.getRootElement().asXML().getBytes("UTF-8");
		ByteArrayInputStream outStream = new ByteArrayInputStream(outArray);
		return outStream;
	}

	/**
	 * Both shorter overloads pass false for useGatewayURI, and this one also passes false for
	 * embedImages.
	 */
	public Document getReportInfo(boolean generateRelativeURL)  
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException, IOException, DocumentException {
		return getReportInfo(generateRelativeURL, false, false);
	}

	public Document getReportInfo(boolean generateRelativeURL, boolean embedImages)  
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException, IOException, DocumentException {
		return getReportInfo(generateRelativeURL, false, embedImages);
	}

	public Document getReportInfo(boolean generateRelativeURL, boolean useGatewayURI, boolean embedImages)  
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException, IOException, DocumentException {
		Document dashboard = getDashboardSpec(searchPath);
		DashboardSpecBuilder builder = buildDashboardSpec(dashboard, "NEW", generateRelativeURL, useGatewayURI, embedImages);
		return builder.buildInfo(session);
	}

	public DashboardSpecBuilder getPromptBuilder(boolean generateRelativeURL) throws CCSGeneralException, CCSAuthenticationException {
		return getPromptBuilder(generateRelativeURL, false);
	}

	public DashboardSpecBuilder getPromptBuilder(boolean generateRelativeURL, boolean useGatewayURI) 	throws CCSGeneralException, 
	CCSAuthenticationException 
	{
		// Unlike getOutput and getReportInfo, this passes a null mode and never embeds images. It
		// then switches the builder to prompt mode before returning it.
		String mode = null;
		Document dashboard = getDashboardSpec(searchPath);
		DashboardSpecBuilder builder = buildDashboardSpec(dashboard, mode, generateRelativeURL, useGatewayURI, false);
		builder.setPromptMode();
		return builder;
	}

	public List<Element> getPages(Document dashboard)
	{
		// Reads the page children of the root's dashboard element. With pages A, B and C the
		// result is B and C, while a lone page A is kept.
		List<Element> pages = dashboard.getRootElement().element("dashboard").elements("page");
		// Drop the first page when there is more than one
		if (pages.size() > 1)
		{
			pages.remove(0);
		}
		return pages;
	}

	public Hashtable<String,Element> getPortletMap(List<Element> pages)
	throws CCSGeneralException, 
	CCSAuthenticationException 
	{
		Hashtable<String,Element> portlets = new Hashtable<String,Element>();
		// Creating a new table here means each call drops saved report paths found by any earlier
		// call.
		savedReports = new Hashtable<String,ReportPath>();
		
		Document contentManager = getPortlets(pages);
		// Widget instances are keyed by their id attribute, so with a duplicate id the last one
		// wins.
		for (Element portlet : (List<Element>)contentManager.getRootElement().elements("widgetInstance"))
		{
			portlets.put(portlet.attributeValue("id"), portlet);

			// Looks for saved output from widgets
			List<Element> nl = portlet.selectNodes("contentItemSet/item[@id='mostRecentSavedOutput']");
			Iterator<Element> it = nl.iterator();
			ArrayList<String> savedOutputDebug = new ArrayList<String>();
			while (it.hasNext())
			{
				// A value that is absent or does not parse counts as false. Each true item adds
				// the originalReport value once, so several true flags on one widget add the same
				// path again.
				if(Utilities.parseOptionalXMLBoolean(it.next().attributeValue("value"), false))					
				{
					nl = portlet.selectNodes("contentItemSet/item[@id='originalReport']");
					// Only the first originalReport item is used.
					if(!nl.isEmpty() && nl.get(0) instanceof Element){
						savedOutputDebug.add(nl.get(0).attributeValue("value"));
					}
				}
			}
			// The query runs once per widget, and only for widgets that collected at least one
			// path.
			if(!savedOutputDebug.isEmpty()){
				setSavedReportPaths(savedOutputDebug);
			}
		}
		return portlets;

	}

	public Document getPagelets(List<Element> pages)
	throws CCSGeneralException 
	{
		Document pagelets = DocumentHelper.createDocument();
		Element results = pagelets.addElement("result");
		for (Element page : pages)
		{
			Element layout = page.element("layout");
			String version = layout.attributeValue("version");
			// A layout version starting with 2.0, for example 2.0.1, is logged and rejected with a
			// 400 error. A layout with no version attribute is accepted.
			if (null != version && version.startsWith("2.0")){
				CCSGeneralException e = new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);
				CCSLogger.getInstance().logRuntimeErrorMessage(
						"CCS_INVALID_DASHBOARD",
						"com.norbevia.ccs.dashboard.Dashboard.getPagelets",
						searchPath, 
						version, 
						e.getSourceTrace());
				throw e;
			}
			// The copy has no parent, so it can be added under the new result element without
			// taking the layout out of its page.
			results.add(layout.createCopy());
		}
		return pagelets;
	}

	public Hashtable<String,ReportPath> getReportPaths() throws CCSGeneralException, CCSAuthenticationException
	{
		Hashtable<String,ReportPath> reports = new Hashtable<String,ReportPath>();

		// Lists the direct children of the dashboard's search path. Only authored reports and
		// authored PowerPlay 8 reports are mapped, keyed by default name, so a later child with
		// the same name overwrites an earlier one.
		BaseClass[] packages = cmQueryReportObject(searchPath + "/*");

		int i = 0;
		while (i < packages.length)
		{
			BaseClass item = packages[i];						
			if(item instanceof AuthoredReport || 
					item instanceof AuthoredPowerPlay8Report ){
				updateReportsMap(reports, item);					
			}

			i++;
		}

		return reports;
	}

	private DashboardSpecBuilder buildDashboardSpec(Document dashboard, String mode, boolean generateRelativeURL, boolean useGatewayURI, boolean embedImages) 
	throws CCSGeneralException, CCSAuthenticationException
	{
		Hashtable<String,ReportPath> refData = null;
		List<Element> pages = getPages(dashboard);
		Hashtable<String,Element> portlets = getPortletMap(pages);
		Document pagelets = getPagelets(pages);
		refData = getReportPaths();		
		// Saved report versions are copied in last. For a default name present in both tables, the
		// saved version's path replaces the one found under the search path.
		if(!savedReports.isEmpty()){
			for(String key: savedReports.keySet()){
				refData.put(key,savedReports.get(key));	    			
			}
		}

		// The output action URI comes from the session and depends on both URL flags.
		String outputActionURI = session.getGatewayURL(generateRelativeURL, useGatewayURI) ;
		DashboardSpecBuilder builder = null;		
		
		builder = new DashboardSpecBuilder(
					pages, 
					portlets,		    			
					pagelets, 
					refData, 
					mode, 
					outputActionURI, 
					connector, 
					generateRelativeURL,
					useGatewayURI,
					embedImages);

		return builder;
	}

	private void setSavedReportPaths(ArrayList<String> paths)
	throws CCSGeneralException, CCSAuthenticationException {						
		String pathList = "";
		for(int i=0; i< paths.size(); i++){
			pathList = pathList + paths.get(i) + "/*" + ((i<paths.size()-1)?" | ":"");  	  						
		}
		// Only ReportVersion results are added, into the savedReports table that getPortletMap
		// created just before this call.
		if(pathList.length()>0){
			BaseClass[] bases = cmQueryReportObject(pathList);
			for(int i=0; i< bases.length; i++){
				if(bases[i] instanceof ReportVersion){
					updateReportsMap(savedReports, bases[i]);
				}
			}
		}
	}

	private Document getPortlets(List<Element> pages)
	throws CCSGeneralException 
	{
		Document pagelets = DocumentHelper.createDocument();
		Element results = pagelets.addElement("result");
		for (Element page : pages)
		{
			// Collects copies of every page's widgetInstance children under one result root,
			// giving getPortletMap a single list to scan.
			for (Iterator iteratePortlets = page.elementIterator("widgetInstance"); iteratePortlets.hasNext(); ) 
			{
				Object node = iteratePortlets.next();
				if (node instanceof Element) 
				{
					results.add(((Element)node).createCopy());
				}
			}
		}	
		return pagelets;
	}

	private Document getDashboardSpec(String searchPath) 	throws CCSGeneralException, CCSAuthenticationException
	{
		String storeId = getStoreIdFromSearchPath(searchPath);
		String serverConfiguredURI = ConfigMgr.getInstance().getNorbeviaDispatcher();
		// The URI has the form dispatcher + /icd/feeds/cm/id/ + storeId + ?entry=, with an empty
		// entry parameter.
		String httpGetURI = serverConfiguredURI + "/icd/feeds/cm/id/" + storeId + "?entry=";
		return httpGetDashboardSpec(httpGetURI);
	}

	/*
	 * Perform HTTP GET method against CM and parse the XML response.
	 * @param requestURI to be used for HTTP GET method request.
	 * @return The dashboard specifications as a Document.
	 * @throws CCSGeneralException if the response cannot be parsed.
	 */
	protected Document httpGetDashboardSpec(String requestURI) 
	throws CCSGeneralException
	{
		Document document = null;
		
		// The request is built with the cookies given to the constructor.
		HTTPRequest httpRequest = new HTTPRequest(cookies);
		String resultContent = null;
		
		try	{		
			httpRequest.setMethod("GET");
			resultContent = httpRequest.retrieveContent(requestURI);
			document = Utilities.parseText(resultContent);
		
		} catch (DocumentException ex) {
			CCSGeneralException ce = new CCSGeneralException(
					"CCS_DASHBOARD_ERROR", 
					new String[] { requestURI },ex, 404);
			CCSLogger.getInstance().logRuntimeErrorMessage(
					ex.getMessage(),
					"com.norbevia.ccs.dashboard.Dashboard.queryCM(String)", 
					searchPath, 
					requestURI, 
					ce.getSourceTrace());
			throw ce;
		}
		return document;
	}
	
	private String getStoreIdFromSearchPath(String searchPath) 	throws CCSGeneralException, CCSAuthenticationException
	{
		BaseClass[] queryResults = cmQueryReportObject(searchPath);
		String storeId = null;
		// The null check in the loop condition stops at the first result whose store ID value is
		// not null. With no such result, it returns null.
		for (int i = 0; null == storeId && i < queryResults.length; i++)
		{
			storeId = queryResults[i].getStoreID().getValue().get_value();
		}
		return storeId;
	}


	/**
	 * Adds a mapping from the object's default name to a <code>ReportPath</code>
	 * holding its store ID and search path.
	 */
	private static void updateReportsMap(Hashtable<String, ReportPath> map, BaseClass bc){
		//Extract all the pieces of info from the base class
		final String defaultName = bc.getDefaultName().getValue();
		final String storeId = bc.getStoreID().getValue().get_value();
		final String searchPath = bc.getSearchPath().getValue();

		// The anonymous ReportPath captures the final locals, so it returns the values read here,
		// not values read from bc later.
		final ReportPath path = new ReportPath(){

			@Override
			public String storeID() {
				return storeId;
			}

			@Override
			public String searchPath() {
				return searchPath;
			}
		};
		// Hashtable rejects null keys and values, so a missing default name or a null store ID or
		// search path throws NullPointerException.
		map.put(defaultName,path);					
	}

	/**
	 * Queries Content Manager for the given search path, sorted by name in descending order.
	 */
	private BaseClass[] cmQueryReportObject(String searchPath)
	throws CCSGeneralException, CCSAuthenticationException
	{
		// Requests five properties. Callers read only default name, store ID and search path from
		// the results.
		PropEnum[] queryProps = new PropEnum[5];
		queryProps[0] = com.norbevia.developer.schemas.bibus._3.PropEnum.defaultName;
		queryProps[1] = com.norbevia.developer.schemas.bibus._3.PropEnum.context;
		queryProps[2] = com.norbevia.developer.schemas.bibus._3.PropEnum.layout;
		queryProps[3] = com.norbevia.developer.schemas.bibus._3.PropEnum.storeID;
		queryProps[4] = com.norbevia.developer.schemas.bibus._3.PropEnum.searchPath;
		Sort[] sort = new Sort[1];
		sort[0] = new Sort();
		sort[0].setOrder(OrderEnum.descending);
		sort[0].setPropName(PropEnum.defaultName);
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setDataEncoding(EncodingEnum.MIME);
		BaseClass[] contents = connector.queryCM(searchPath, sort, queryProps, queryOptions);		
		return contents;
	}
}
