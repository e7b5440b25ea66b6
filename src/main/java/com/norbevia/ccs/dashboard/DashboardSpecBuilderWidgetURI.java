/*
 * Decides how a dashboard widget is shown from its resolved store ID, and builds the type,
 * storeID, objectClass and widgetURI elements that DashboardSpecBuilder attaches. All work happens
 * in the constructor, and the getters return the elements; every one but type may be null. A
 * widget with no store ID is "unknown", and an interactiveReport is "unsupported" with no URI.
 * Anything else is a "viewer" whose URI points at either the report prompts or the paged report
 * data.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DashboardSpecBuilderWidgetURI {

	private Element widgetURIElem;
	private Element typeElem;
	private Element storeIDElem;
	private Element objectClassElem;

	
	public DashboardSpecBuilderWidgetURI(
			String storeID, 
			String gatewayURI,
			boolean promptMode,
			boolean isMostRecentOutput,
			String versionType,
            boolean generateRelativeURL,
            boolean embedImages,
            String objectClass,
            CCSSession ccsSession) {
		// Delegates to the full constructor with useGatewayURI false.
		this(storeID, gatewayURI, promptMode, isMostRecentOutput, versionType, generateRelativeURL, false, embedImages, objectClass, ccsSession);
	}
	
	public DashboardSpecBuilderWidgetURI(
            String storeID, 
            String gatewayURI,
            boolean promptMode,
            boolean isMostRecentOutput,
            String versionType,
            boolean generateRelativeURL,
            boolean useGatewayURI,
            boolean embedImages,
            String objectClass,
            CCSSession ccsSession)
    {
		widgetURIElem = null;
	    typeElem = DocumentHelper.createElement("type");
	    objectClassElem = null;
	    
	    if (!Utilities.isNullOrEmpty(objectClass)) 
	    {
	    	objectClassElem = DocumentHelper.createElement("objectClass");
	    	objectClassElem.setText(objectClass);
	    }
	    
	    if (Utilities.isNullOrBlank(storeID)) {
	        typeElem.setText("unknown");
	    } else {
	    	//Interactive reports are marked as unsupported and get no widget URI
	    	if ("interactiveReport".equals(objectClass)) {
	    		typeElem.setText("unsupported");
		    	storeIDElem = DocumentHelper.createElement("storeID");
		        storeIDElem.setText(storeID);
		    } else {
	        	typeElem.setText("viewer");
		        String baseURI = gatewayURI;
		        // The configured gateway is used when the given gateway URI is blank, or in every
		        // case when useGatewayURI is set.
		        if (Utilities.isNullOrBlank(baseURI) || useGatewayURI) {
		        	baseURI = ConfigMgr.getInstance().getNorbeviaGateway();
		        }
		        if (generateRelativeURL) {
			        baseURI = Utilities.removeHostnameFromURL(baseURI);
		        }
		        
		        storeIDElem = DocumentHelper.createElement("storeID");
		        storeIDElem.setText(storeID);
		        widgetURIElem = DocumentHelper.createElement("widgetURI");
		        String widgetURI = baseURI;
		        // Most recent output always uses the report data path, even in prompt mode.
		        if (promptMode && !isMostRecentOutput) {
		        	widgetURI += "/rds/reportPrompts/report/" + storeID;
		        	// On the prompts path the V3 flag opens the query string, so it uses "?"
		        	// rather than "&".
		        	if (ccsSession != null && ccsSession.getRequestVersion() == Constants.RequestVersion.V3)
		        	{
		        		widgetURI += "?v=3";
		        	}
		        } else {
			        // For example, base "/gw", store ID "i1", version "LATEST" and only
			        // embedImages set give
			        // "/gw/rds/pagedReportData/report/i1?version=LATEST&embedImages=true".
			        widgetURI += "/rds/pagedReportData/report/" + storeID + "?version=" + versionType;
			        if (useGatewayURI)
			        {
			            widgetURI += "&useGatewayURI=true";
			        }
			        if (generateRelativeURL) {
			            widgetURI += "&useRelativeURL=true";
			        }
			        if (embedImages) {
			            widgetURI += "&embedImages=true";
			        }
			        if (ccsSession != null && ccsSession.getRequestVersion() == Constants.RequestVersion.V3)
		        	{
			        	widgetURI += "&v=3";
		        	}
		        }
		        widgetURIElem.setText(widgetURI);
		    }
	    }
	}

	public Element widgetURIElem() {
		return widgetURIElem;
	}

	public Element typeElem() {
		return typeElem;
	}
	
	public Element storeIDElem() {
		return storeIDElem;
	}
	
	public Element objectClassElem() {
		return objectClassElem;
	}
}
