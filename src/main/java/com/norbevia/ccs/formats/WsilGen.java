package com.norbevia.ccs.formats;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.Analysis;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Content;
import com.norbevia.developer.schemas.bibus._3.Dashboard;
import com.norbevia.developer.schemas.bibus._3.Folder;
import com.norbevia.developer.schemas.bibus._3.PowerPlayReport;
import com.norbevia.developer.schemas.bibus._3.Query;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3._package;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Builds a WSIL inspection document for a content store path: runnable objects become WSDL service
 * entries, and containers become nested WSIL links.
 */
public class WsilGen
{
	private static final Namespace NS_WSIL = Namespace.get("","http://schemas.xmlsoap.org/ws/2001/10/inspection/");
	private static final QName INSPECTION_QN = DocumentHelper.createQName("inspection", NS_WSIL);
	
	/**
	 * Names must match the permission strings from the content store exactly, because
	 * hasPermissions compares them with name(). Renaming a constant silently changes which objects
	 * are visible.
	 */
	private enum Permission
	{
		read, write, traverse, execute, setPolicy
	}

	/**
	 * Return a WSIL document representing the specified namespace
	 * 
	 * @param session command session supplying the connector and gateway URL
	 * @param strRootPath Search Path of the namespace to convert to WSIL
	 * @return String containing a WSIL document based on the specified root path
	 * @throws CCSAuthenticationException 
	 * @throws CCSGeneralException 
	 */
	public static String generateWSIL(CommandSession session, String strRootPath) throws CCSGeneralException, CCSAuthenticationException
	{
		// Recursion is on by default.
		return generateWSIL(session, strRootPath, true);
	}
	
	/**
	 * Return a WSIL document representing the specified namespace
	 * 
	 * @param session command session supplying the connector and gateway URL
	 * @param strRootPath Search Path of the namespace to convert to WSIL
	 * @param bRecurse passed through to the folder lookup
	 * @return String containing a WSIL document based on the specified root path
	 * @throws CCSAuthenticationException 
	 * @throws CCSGeneralException 
	 */
	public static String generateWSIL(CommandSession session, String strRootPath, boolean bRecurse) throws CCSGeneralException, CCSAuthenticationException
	{
		Norbevia8Connector c8 = session.getConnect();

		String gateway = session.getAbsoluteGatewayURL();

		Document wsilDoc = DocumentHelper.createDocument();
		wsilDoc.addComment("Licensed Materials - Property of Example Corp\n\nBI and PM: CCS\n\n(C) Copyright Example Corp. 2005, 2009\n\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.");

		Element inspection = wsilDoc.addElement(INSPECTION_QN);
		inspection.addAttribute(
						"xmlns:wsilwsdl",
						"http://schemas.xmlsoap.org/ws/2001/10/inspection/wsdl/");

		BaseClass[] objects = null;
        // A null result yields an inspection element with no children, and null entries are
        // skipped.
        objects = c8.getFolder(strRootPath, bRecurse);
        if (objects != null)
        {
            for (BaseClass obj : objects)
            {
                if (obj != null)
                {
                    buildPortalNode(inspection, obj, c8, gateway);
                }
            }
        }

		return wsilDoc.asXML();
	}
	
	/**
	 * Adds a WSDL service entry or a WSIL link for the object to the parent node,
	 * if the object is visible to the user.
	 * 
	 * @throws CCSAuthenticationException
	 * @throws CCSGeneralException
	 */
	private static void buildPortalNode(Element parent, BaseClass obj,
					Norbevia8Connector c8, String gateway) throws CCSGeneralException, CCSAuthenticationException
	{
		// Any failure here, including in path conversion or the permission lookup, becomes a
		// CCSGeneralException with code 404. It propagates out of generateWSIL, so one bad object
		// aborts the whole document rather than just its entry.
		try
		{
            // Name and path are resolved before the visibility check, so they must succeed even
            // for objects that will be hidden.
            String objectName = obj.getDefaultName().getValue();

            String objectPath = ContentProvider
                            .convertSearchPathToResourcePath(obj.getSearchPath()
                                            .getValue(), c8);

            // Objects holding none of the five permissions are left out entirely.
            if(!isVisible(obj)) return;
            // Runnable types get a service entry and containers get a link. Any other visible type
            // adds nothing.
            if (obj instanceof Report
							|| obj instanceof Analysis
							|| obj instanceof PowerPlayReport
							|| obj instanceof Query
							|| obj instanceof Dashboard
							|| obj instanceof ReportView)
            {
                createWSDLLink(parent, objectName, objectPath, gateway, obj);
            }
            else if (obj instanceof Folder || obj instanceof _package || obj instanceof Content)
            {
                createWSILLink(parent, objectName, objectPath, gateway, obj);
            }
		}
		catch (Exception e)
		{
			throw new CCSGeneralException("WSIL_ERROR", e, 404);
		}
	}

	private static void createWSILLink(Element parent, String objectName, String objectPath, String gateway, BaseClass obj)
	{
        // Without traverse, the link is still listed with its name but has no location, so clients
        // cannot descend into it.
        boolean bTraverse = isTraverseSet(obj);
		String location = getGateway(gateway)
				+ "/rds/wsil/path/"
				+ Utilities.IRIEncode(objectPath, false);

		Element link = parent.addElement("link");
		link.addAttribute("referencedNamespace",
				"http://schemas.xmlsoap.org/ws/2001/10/inspection/");
		if(bTraverse) link.addAttribute("location", location);

		Element description = link.addElement("abstract");

		description.addText(objectName);
	}

	private static void createWSDLLink(Element parent, String objectName, String objectPath, String gateway, BaseClass obj) 
	{
        // Without execute, the service is still listed but its WSDL description has no location.
        boolean bExecute = isExecuteSet(obj);
		String location = getGateway(gateway)
				+ "/rds/wsdl/path/"
				+ Utilities.IRIEncode(objectPath, true);

		Element service = parent.addElement("service");

		Element name = service.addElement("name");
		name.addText(objectName);

		Element description = service.addElement("abstract");
		description.addText("Example Corp Norbevia8 Content service");

		Element wsdl = service.addElement("description");
		wsdl.addAttribute("referencedNamespace",
				"http://schemas.xmlsoap.org/wsdl/");
		if(bExecute) wsdl.addAttribute("location", location);
	}
	
	/**
	 * Only null falls back to the configured gateway; any other value, empty included, is returned
	 * unchanged.
	 */
	static String getGateway(String gateway){
		if(null == gateway) return ConfigMgr.getInstance().getNorbeviaGateway();
		return gateway;
	}
	
	/**
	 * True if the object holds any one of the given permissions, not all of them. With no
	 * permissions passed it returns false.
	 */
	private static boolean hasPermissions(BaseClass obj, Permission... permissions)
	{
		for (String permission : obj.getPermissions().getValue())
		{
			for (Permission required : permissions)
			{
				if(permission.equals(required.name()))
					return true;
			}
		}
		return false;
	}
	
	private static boolean isVisible(BaseClass obj)
	{
		return hasPermissions(obj, Permission.read, Permission.write, Permission.execute, Permission.traverse, Permission.setPolicy);
	}
	
	private static boolean isTraverseSet(BaseClass obj)
	{
		return hasPermissions(obj, Permission.traverse);
	}
	
	private static boolean isExecuteSet(BaseClass obj)
	{
		return hasPermissions(obj, Permission.execute);
	}
	
}
