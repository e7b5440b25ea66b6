package com.norbevia.ccs.service.command;

import com.norbevia.ccs.service.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleNamespaceContext;

/**
 * This is a singleton class which is used to find the command class for the
 * given URL path. It works by storing a map between the last component in the
 * URL and the classname of the command class associated with that component.
 * Once the classname is found, the class is instantiated and that object is
 * returned. Commands in plugins are stored in m_extensionMaps where each plugin
 * has a corresponding map. When looking for an extension command, the request
 * is done on the given extension.
 */
public class CommandMap
{
    /**
     * Created lazily on first getInstance(); it also holds the plugin command maps.
     */
    private static CommandMap m_singleton = null;
    private Hashtable<String,String> m_map = null;
    private Hashtable<String, Hashtable<String, String>> m_extensionMaps;

    private CommandMap()
    {
        initializeMap();
    }

    /**
     * Factory method to get the singleton instance of the command map.
     * @return the command map.
     */
    public synchronized static CommandMap getInstance()
    {
        // getInstance is synchronized, so concurrent first calls build only one map.
        if (m_singleton == null) {
            m_singleton = new CommandMap();
        }
        return m_singleton;
    }

    /**
     * All built-in REST, SOAP and simplified SOAP keys share m_map, so a repeated key in a later
     * populate method overwrites an earlier one. Keys must be lowercase, because lookups lowercase
     * the action first.
     */
    protected void initializeMap()
    {
        m_map = new Hashtable<String, String>();
        m_extensionMaps = new Hashtable<String, Hashtable<String, String>>();
        populateRESTCommands();
        populateSOAPCommands();
        populateSimplifiedSOAPCommands();
        // Plugin commands go into separate maps, so they never replace built-in entries.
        buildExtensionMaps();
    }

    /*
     * Builds the command maps for extensions by reading the plugin file.
     * The plugin file references all the individual plugin definitions. Each plugin definition
     * is processed by buildExtensionMap...
     */
    private void buildExtensionMaps()
    {
        try
        {
            SAXReader reader = new SAXReader();
            // If plugins.xml fails to parse, no plugin maps exist and IsExtensionRequest returns
            // false for every protocol.
            Document doc = readAndClose(reader, ConfigMgr.getInstance().getFileStream("/plugin/plugins.xml"));

            XPath xpath = doc.createXPath("/plugin:plugins/plugin:definition");
            SimpleNamespaceContext context = new SimpleNamespaceContext();
            // The definition list uses a different namespace URI than the plugin files parsed in
            // buildExtensionMap; each must match its own file.
            context.addNamespace("plugin", "http://www.ibm.com/xmlns/intern/norbevia/rdsplugindef/201011");
            xpath.setNamespaceContext(context);

            for(Element defElem : (List<Element>)(List)xpath.selectNodes(doc))
            {
                // The trimmed text of each definition element is the path of one plugin file.
                buildExtensionMap(defElem.getTextTrim());
            }
        }
        catch(DocumentException e)
        {
            // Failed processing the file --> so no plugin maps defined
        }
    }

    /*
     * Builds the command maps for the plugin with the given definition file.
     */
    protected void buildExtensionMap(String defFile)
    {
        // Any exception is swallowed, so one bad plugin file does not stop the others. A failure
        // in the SOAP section leaves the REST map already registered.
        try
        {
            SAXReader reader = new SAXReader();

            Document doc = readAndClose(reader, ConfigMgr.getInstance().getFileStream(defFile));
            SimpleNamespaceContext context = new SimpleNamespaceContext();

            context.addNamespace("plugin",
                    "http://www.ibm.com/xmlns/intern/norbevia/rdsplugin/201011");

            createCommandMap(doc, context, "/plugin:commands/plugin:RESTPath",
                    "/plugin:commands/plugin:restCommands/plugin:command");
            
            createCommandMap(doc, context, "/plugin:commands/plugin:SOAPAction",
                    "/plugin:commands/plugin:soapCommands/plugin:command");
        }
        catch (Exception e)
        {
            // ignore an exception due to misformed XML or bad map file name
        }
    }

    private Document readAndClose(SAXReader reader, InputStream in) throws DocumentException
    {
        try
        {
            return reader.read(in);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // nothing more to do with the stream
                }
            }
        }
    }

    private void createCommandMap(Document doc, SimpleNamespaceContext context, 
            String rootPath, String commandPath)
    {
        XPath xpath = doc.createXPath(rootPath);
        xpath.setNamespaceContext(context);

        Element ext = (Element)(xpath.selectSingleNode(doc));
        Hashtable<String,String> commandMap = new Hashtable<String,String>();
        // The trimmed root text is the protocol key. The map is registered before commands are
        // read, so a plugin with no commands is still a known protocol whose lookups all return
        // null. If the root element is missing, a NullPointerException ends this plugin file. A
        // key repeated across files or sections replaces the earlier map.
        m_extensionMaps.put(ext.getTextTrim(), commandMap);

        xpath = doc.createXPath(commandPath);
        xpath.setNamespaceContext(context);
        List commands = xpath.selectNodes(doc);

        if (commands.size() > 0)
        {
        	processExtensionCommands(commandMap, commands);
        }
    }

    private void processExtensionCommands(Hashtable<String, String> commandMap, List commands)
    { 
        for (Element cmd : (List<Element>) commands)
        {
            Element name = cmd.element("name");
            Element handler = cmd.element("handler");
            // Names are stored lower-cased, as lookups lowercase the action. A command lacking name
            // or handler throws and drops the rest of the file.
            commandMap.put(name.getTextTrim().toLowerCase(), handler.getTextTrim());
        }
    }

    /*
     * Initializes the set of REST commands which are built into the application
     */
    private void populateRESTCommands()
    {
        m_map.put("output", "com.norbevia.ccs.service.command.ReportOutputCommand");
        m_map.put("atom", "com.norbevia.ccs.service.command.AtomFeedCommand");
        m_map.put("atom_ds", "com.norbevia.ccs.service.command.AtomFeedCommand_DS");
        m_map.put("atom_flat", "com.norbevia.ccs.service.command.AtomFeedCommand_DS");
        m_map.put("sessionoutput", "com.norbevia.ccs.service.command.SessionOutputCommand");

        m_map.put("bibus.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("rdsschema1.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("rdsschema2.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("rdsschema3.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("layoutdataxml.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("layoutdataxmlv2.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("layoutdataxmlv3.xsd", "com.norbevia.ccs.service.command.FileCommand");
        m_map.put("wsil", "com.norbevia.ccs.service.command.WSILCommand");
        m_map.put("wsdl", "com.norbevia.ccs.service.command.WSDLCommand");

		m_map.put("promptpage", "com.norbevia.ccs.service.command.PromptPageCommand");
        m_map.put("promptanswers", "com.norbevia.ccs.service.command.PromptAnswerCommand");
        m_map.put("promptdescription", "com.norbevia.ccs.service.command.PromptDescriptionCommand");
        m_map.put("release", "com.norbevia.ccs.service.command.CancelCommand");
        m_map.put("treepromptnode", "com.norbevia.ccs.service.command.TreePromptNodeCommand");
        m_map.put("reportinfo", "com.norbevia.ccs.service.command.ReportInfoCommand");
        m_map.put("drilloutput", "com.norbevia.ccs.service.command.DrillOutputCommand");
        m_map.put("drill", "com.norbevia.ccs.service.command.DrillOutputCommand");
        m_map.put("cognosurl", "com.norbevia.ccs.service.command.NorbeviaURLCommand");
        m_map.put("annotations", "com.norbevia.ccs.service.command.AnnotationsCommand");
        m_map.put("annotate", "com.norbevia.ccs.service.command.AnnotateCommand");
        m_map.put("forward", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("reprompt", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("finish", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("back", "com.norbevia.ccs.service.command.BackCommand");
        m_map.put("next", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("previous", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("last", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("first", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("savestate", "com.norbevia.ccs.service.command.SavedStateCommand");
        m_map.put("reportprompts", "com.norbevia.ccs.service.command.CollectPromptsCommand");
        m_map.put("reportdata", "com.norbevia.ccs.service.command.ReportOutputCommand");
        m_map.put("pagedreportdata", "com.norbevia.ccs.service.command.PagedReportDataCommand");
        m_map.put("inboxfeed", "com.norbevia.ccs.service.command.InboxFeedCommand");
        m_map.put("provideroutput", "com.norbevia.ccs.service.command.ProviderOutputCommand");
        m_map.put("outputformat", "com.norbevia.ccs.service.command.OutputFormatCommand");
        m_map.put("outputformats", "com.norbevia.ccs.service.command.OutputFormatsCommand");
        m_map.put("apiversion", "com.norbevia.ccs.service.command.APIVersionCommand");
        m_map.put("collectprompts", "com.norbevia.ccs.service.command.CollectPromptsCommand");
        m_map.put("content", "com.norbevia.ccs.service.command.PagedReportDataCommand");

    }

    /*
     * Initializes the set of SOAP commands which are built into the application
     */
    private void populateSOAPCommands()
    {
        m_map.put("gettreepromptnoderequest", "com.norbevia.ccs.service.command.TreePromptNodeCommand");
        m_map.put("gettreenodevalueparam", "com.norbevia.ccs.service.command.TreePromptNodeCommand");
        m_map.put("getpromptdescriptionrequest", "com.norbevia.ccs.service.command.PromptDescriptionCommand");
        m_map.put("getpromptpagerequest", "com.norbevia.ccs.service.command.PromptPageCommand");
        m_map.put("getpromptanswersrequest", "com.norbevia.ccs.service.command.PromptAnswerCommand");
        m_map.put("releaserequest", "com.norbevia.ccs.service.command.CancelCommand");
        m_map.put("getcognosurlrequest", "com.norbevia.ccs.service.command.NorbeviaURLCommand");
        m_map.put("getnorbeviaurlrequest", "com.norbevia.ccs.service.command.NorbeviaURLCommand");
        m_map.put("getreportcontentrequest", "com.norbevia.ccs.service.command.ReportOutputCommand");
        m_map.put("getreportdatarequest", "com.norbevia.ccs.service.command.ReportOutputCommand");
        m_map.put("getpagedreportdatarequest", "com.norbevia.ccs.service.command.PagedReportDataCommand");
        m_map.put("getreportinfoparam", "com.norbevia.ccs.service.command.ReportInfoCommand");
        m_map.put("getreportformattedrequest", "com.norbevia.ccs.service.command.FormattedOutputCommand");
        m_map.put("getoutputrequest", "com.norbevia.ccs.service.command.SessionOutputCommand");
        m_map.put("drillrequest", "com.norbevia.ccs.service.command.DrillOutputCommand");
        m_map.put("getreportpromptsrequest", "com.norbevia.ccs.service.command.CollectPromptsCommand");
        m_map.put("forwardrequest", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("finishrequest", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("repromptrequest", "com.norbevia.ccs.service.command.ForwardCommand");
        m_map.put("backrequest", "com.norbevia.ccs.service.command.BackCommand");
        m_map.put("nextrequest", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("lastrequest", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("previousrequest", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("firstrequest", "com.norbevia.ccs.service.command.PageNavigationCommand");
        m_map.put("getreportinforequest", "com.norbevia.ccs.service.command.ReportInfoCommand");
        m_map.put("getoutputformatrequest", "com.norbevia.ccs.service.command.OutputFormatCommand");
        m_map.put("getoutputformatsrequest", "com.norbevia.ccs.service.command.OutputFormatsCommand");
    }

    /*
     * Initializes the set of Simplified SOAP commands which are built into the application
     */
    private void populateSimplifiedSOAPCommands()
    {
        m_map.put("get", "com.norbevia.ccs.service.command.SimplifiedOutputCommand");
        m_map.put("drill_simple", "com.norbevia.ccs.service.command.SimplifiedDrillOutputCommand");
    }

    /**
     * Returns the ACommand object associated with the given command name
     * for the built in CCS protocols (ie. SOAP, REST or Simplified SOAP)
     * @param action SOAP action or the last component of the REST URI
     * @return the object to run the given command
     */
    public ACommand getCommand(String action)
    {
        try
        {
            // The action must be non-null; a null action throws NullPointerException, which is not
            // caught here.
            String name = m_map.get(action.toLowerCase());
            if(null == name)
                return null;
            // A new instance is made on each call. The class needs an accessible no-argument
            // constructor, and a class that is not an ACommand throws an uncaught
            // ClassCastException.
            return (ACommand) Class.forName(name).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            // A missing or uninstantiable class returns null, the same result as an unknown
            // action.
            return null;
        }
        catch (InstantiationException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    /**
     * Returns the ACommand object associated with the given command name
     * for a plugin of the given type.
     * @param protocol the name of the plugin for which to find the command
     * @param action SOAP action or the last component of the REST URI
     * @return the object to run the given command
     */
    public ACommand getExtensionCommand(String protocol, String action)
    {
        try
        {
        	if(protocol.endsWith(".high"))
        	{
        		// Removes the 5-character ".high" suffix, e.g. "abc.high" becomes "abc".
        		// IsExtensionRequest strips it the same way, and the two must stay in step.
        		protocol = protocol.substring(0, protocol.length() - 5);
        	}
        	
            Hashtable<String, String> map = m_extensionMaps.get(protocol);
            if (null == map)
            {
                return null;
            }

            String name=map.get(action.toLowerCase());
            if (null == name)
            {
                return null;
            }

            return (ACommand)Class.forName(name).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        catch (InstantiationException e)
        {
            return null;
        }
        catch (IllegalAccessException e)
        {
            return null;
        }
    }

    /**
     * Whether the given protocol refers to a known extension protocol.
     * @param potentialProtocol The string to test against the known extension protocols
     * @return true if potential extension protocol corresponds to an installed
     *  plugin, false otherwise
     */
    public static boolean IsExtensionRequest(String potentialProtocol)
    {
        if(potentialProtocol == null)
        {
        	return false;
        }
        
        if(potentialProtocol.endsWith(".high"))
        {
        	potentialProtocol = potentialProtocol.substring(0, potentialProtocol.length() - 5);
        }
        
        // getInstance() ensures the maps are built before the lookup.
        return getInstance().m_extensionMaps.containsKey(potentialProtocol);
    }
}
