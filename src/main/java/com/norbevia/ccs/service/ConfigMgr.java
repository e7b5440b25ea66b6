/*
 * Holds the service's configuration as a lazily created singleton: the dispatcher and gateway
 * URLs, cookie settings, server locale, data size limit, audit level, collaboration service
 * settings, advanced settings and a table of gateway URI mappings. populateConfig fills every
 * field from an ICCLConfiguration and keeps that object for later locale mapping.
 * updateConfiguration later refreshes the data limit, gateway mappings and audit level. The
 * gateway mapping table and those refreshed fields share one static lock, and getPPMapping reads
 * the table under that same lock. Until populateConfig runs, the getters return the field
 * defaults.
 */
package com.norbevia.ccs.service;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Built only through getInstance, because the constructor is private.
 */
public class ConfigMgr
{

	/**
	 * Created on the first getInstance call and shared by every caller from then on.
	 */
	private static ConfigMgr m_Singleton = null;
	
	/**
	 * Lock shared by getPPMapping and updateConfiguration for the mapping table, the data limit
	 * and the audit level.
	 */
	private static Object mutex = new Object();
	
	/**
	 * Default limit in bytes, used until a configuration supplies rdsMaximumDataSize.
	 */
	private long m_DataLimit = 10240000L;
	/**
	 * Directory prefix that getFileStream joins directly to file names, with no separator added.
	 */
	private String m_FilePath = "";
	private String m_CrnDispatcher = "http://localhost:9300/p2pd/servlet/dispatch";
	private String m_CrnGateway = "http://localhost:80/crn/cgi-bin/norbevia.cgi";
	private String m_AuditLevel = null;
	private ICCLConfiguration m_C8Config = null;
	/**
	 * Keys are external URIs in upper case and values are internal URIs, so lookups ignore case.
	 */
	private HashMap m_PPMappings;
	private String m_sCookieDomain;
	private boolean m_bCookieSecure = false;
	private String m_sCookiePath;
	private Locale m_ServerLocale = null;
	
	private String m_collaborationService = null;
	private String m_collaborationServiceURI  = null;
	private String m_collaborationServiceUser = null;
	private String m_collaborationServicePassword = null;
	
	/**
	 * Name/value pairs parsed from the advancedSettings element; later loads add to or overwrite
	 * earlier entries.
	 */
	private Properties m_advancedSettings = new Properties();
	private boolean m_generateUniqueCssStyleNames = false;
	
	static final String ADV_SETTINGS_CSS_STYLE_NAMES = "rdsGenerateUniqueCssStyleNames";
	static final String KEY_ADVANCED_SETTINGS = "advancedSettings";
	static final String KEY_ADV_SETTINGS_SETTING = "setting";
	static final String KEY_ADV_SETTINGS_NAME = "name";
	
	/**
	 * Synchronized, so concurrent first calls still create one instance; when the ccstestrun
	 * system property is set, a stub configuration is installed so that locale mapping works
	 * without populateConfig.
	 */
	public static synchronized ConfigMgr getInstance()
	{
		if (m_Singleton == null)
		{
			m_Singleton = new ConfigMgr();
			if (System.getProperty("ccstestrun") != null) {
				CCLConfigurationStub stub = new CCLConfigurationStub();
				m_Singleton.m_C8Config = stub;
			}
		}
		return m_Singleton;
	}
	
	/**
	 * Turns a hyphenated locale string into a Java Locale; a null or empty string falls back to
	 * the JVM default locale and logs ERRSYSTEMLOCALE.
	 */
	public static Locale getJavaLocale(String NCSLocale)
	{
		Locale locJavaLocale = null;
		
		if (null == NCSLocale || NCSLocale.equals("")) {
			locJavaLocale = java.util.Locale.getDefault();
			//Log that the server locale isn't set.
			CCSLogger CCSLogger = com.norbevia.ccs.service.CCSLogger.getInstance();
			CCSLogger.logRuntimeErrorMessage(
				CCLMessage.getResMessage("ERRSYSTEMLOCALE", locJavaLocale), "", null, null, null);
		} else {
			// Only the first hyphen splits the string, so "zh-Hant-TW" gives language "zh" and
			// country "Hant-TW".
			int ihyphen = NCSLocale.indexOf('-');
			//no hyphen: the string holds only the language
			if (ihyphen == -1) {
				// For example "fr" becomes Locale("fr", "") with no country.
				locJavaLocale = new java.util.Locale(NCSLocale, "");
			}
			else {
				// For example "en-us" gives language "en" and country "us".
				String lang = NCSLocale.substring(0, ihyphen);
				String country = NCSLocale.substring(ihyphen + 1);
				locJavaLocale = new java.util.Locale(lang, country);
			}
		}
		return locJavaLocale;
	}
	
	private ConfigMgr()
	{
		m_PPMappings = new HashMap();
	}
	/**
	*
	* @return The Norbevia Dispatcher URL string.
	*/
	
	public String getNorbeviaDispatcher()
	{
		return m_CrnDispatcher;
	}
	
	/**
	*
	* @return The Norbevia Gateway URL string.
	*/
	
	public String getNorbeviaGateway()
	{
		return m_CrnGateway;
	}
	
	public String getCookieDomain()
	{
		return m_sCookieDomain;
	}
	
	public String getCookiePath()
	{
		return m_sCookiePath;
	}
	
	public boolean getCookieSecure()
	{
		return m_bCookieSecure;
	}
	
	/**
	* @return the maximum data size in bytes
	*/
	
	public long getDataLimit()
	{
		return m_DataLimit;
	}
	
	/**
	 * Indicates if unique CSS style names are required when rendering report styles
	 * @return <code>true</code> if generation of unique CSS style names is required
	 */
	public boolean generateUniqueCssStyleNames()
	{
		return m_generateUniqueCssStyleNames;
	}
	
	/**
	 * Getter for filepath
	 * @return the template file path
	 */
	public String getFilePath()
	{
		return m_FilePath;
	}
	
	/**
	 * Setter for filepath
	 * @param sPath
	 */
	public void setFilePath(String sPath)
	{
		m_FilePath = sPath;
	}
	
	/**
	 * Get the InputStream for a file
	 * @param fileName
	 * @return InputStream
	 */
	
	public InputStream getFileStream(String fileName)
	{
		InputStream stream = null;
		try
		{
			// In normal runs the file is opened from the configured path, and any failure is
			// logged as FAILFILEERROR and returns null.
			if (System.getProperty("ccstestrun") == null) {
				stream = new FileInputStream(m_FilePath + fileName);
			} else {
				// Hack for running test cases.
				String dir = System.getProperty("ccstestpath");
				if (dir == null)
				{
					dir = "";
				}
				// Test runs read from ccstestpath (or the current directory when that is unset)
				// plus "prod/templates/ccs", and a missing file returns null without logging.
				dir = dir + "prod/templates/ccs";
				try {
					return new FileInputStream(dir + fileName);
			    } catch (FileNotFoundException fnfe) {
			    	return null;
			    }

			}
				
		}
		catch ( Exception e)
		{
        	CCSLogger.getInstance().logRuntimeErrorMessage(
        			CCLMessage.getResMessage("FAILFILEERROR", 
        			new String[] {fileName}, m_ServerLocale), "" , null, null, null);
		}
		return stream;
	}
	
	/**
	 * Returns the internal URI mapped to the given gateway URI, or the argument unchanged when no
	 * mapping exists; the argument must not be null.
	 */
	public String getPPMapping(String patchProxyURI)
	{
		synchronized (mutex) 
		{
		   String mapping = (String)m_PPMappings.get(patchProxyURI.toUpperCase());
		   if (null != mapping)
		   {
		      return mapping;
		   }
		}
		return patchProxyURI;
	}
	
	/**
	 * Falls back to the JVM default locale until populateConfig has set a server locale.
	 */
	public Locale getServerLocale()
	{
		if (null == m_ServerLocale) 
		{
			return Locale.getDefault();
		}
		else
		{
			return m_ServerLocale;
		}
	}
	
	 /**
	  * Normalizes a locale through the stored configuration, and returns the input unchanged when
	  * no configuration is set or normalization throws.
	  */
	 public String mapContentLocale(String ncsLocale)
   {
      try
      {
         if (null == m_C8Config)
         {
            return ncsLocale;
         }
         return m_C8Config.normalizeLocale(ncsLocale);
      }
      catch (CCLConfigurationException ie)
      {
         return ncsLocale;
      }
   }

   /**
    * Follows the same fallback rules as mapContentLocale, but uses the configuration's product
    * locale mapping.
    */
   public String mapProductLocale(String ncsLocale)
   {
      try
      {
         if (null == m_C8Config)
         {
            return ncsLocale;
         }
         return m_C8Config.mapProductLocale(ncsLocale, true);
      }
      catch (CCLConfigurationException ie)
      {
         return ncsLocale;
      }
   }
	
	/**
	 * Loads every setting from the configuration. A CCLConfigurationException stops the remaining
	 * steps and is logged as ERRUPDATECONFIG, while fields already assigned keep their new values.
	 */
	public void populateConfig(ICCLConfiguration config)
	{
		try
		{
		   m_C8Config = config;
			m_CrnDispatcher = config.getValue("internalDispatcher", true);
			m_CrnGateway = config.getValue("gateway", true);
			m_sCookieDomain = config.getValue("cookieDomain", true);
			m_sCookiePath = config.getValue("cookiePath", true);
			// Fetched here but applied after the other settings, at the end of the try block.
			Element patchMapping = config.getValueElement("rdsGatewayMappings", true);
			m_ServerLocale = ConfigMgr.getJavaLocale(config.getValue("serverLocale", true));
			String value = config.getValue("cookieSecure", true);
	    	if(value != null){
	    		m_bCookieSecure = Boolean.parseBoolean(value);
	    	}

			// Template path resolved by the configuration; getFileStream appends file names to it.
			m_FilePath = m_C8Config.resolveEffectivePath("../templates/ccs");
			// The configured value is in megabytes, so 10 becomes 10 × 1024 × 1024 = 10485760
			// bytes.
			m_DataLimit = Long.parseLong(config.getValue("rdsMaximumDataSize", true)) * 1024 * 1024;
			m_AuditLevel = config.getValue("rdsAuditLevel", true);
			
			// Parse the advanced settings property
			loadAdvancedSettings(config);
			// A missing rdsGenerateUniqueCssStyleNames entry defaults to "false".
			if (m_advancedSettings != null)
			{
				m_generateUniqueCssStyleNames = 
					Boolean.parseBoolean(
							m_advancedSettings.getProperty(ADV_SETTINGS_CSS_STYLE_NAMES, 
									Boolean.toString(Boolean.FALSE)));
			}
			
			// Each parameter element is matched on its name attribute, and its value child becomes
			// the matching collaboration field; unmatched names are ignored.
			Element htsTree = config.getValueElement("HTS", true);
	        if (null != htsTree) {
	            Iterator params = htsTree.elementIterator("parameter");	            
	            while (params.hasNext()) {
	                Element param = (Element) params.next();	                
	                if (param.attributeValue("name").equals("htsCollaborationService")) {
	                    m_collaborationService = param.elementText("value");
	                }
                    if (param.attributeValue("name").equals("collaborationServiceURI"))
                        m_collaborationServiceURI = param.elementText("value");
                    if (param.attributeValue("name").equals("collaborationServiceUser"))
                        m_collaborationServiceUser = param.elementText("value");
                    if (param.attributeValue("name").equals("collaborationServicePassword"))
                        m_collaborationServicePassword = param.elementText("value");
	            }
	        }

			// Check if any data in and put it in the hashmap
			if (null != patchMapping)
			{
				// An element with no owning document is wrapped in a new one so the XPath query
				// below has a document to search.
				Document doc = patchMapping.getDocument();
  				if (doc == null) {
  					doc = DocumentHelper.createDocument();
  					doc.add(patchMapping);
  				}
  				// Each matched element contributes a mapping only when it has both externalURI and
  				// internalURI children.
  				List mappings = doc.selectNodes("//crn:value/value/*");
  				for (Iterator iter2 = mappings.iterator(); iter2.hasNext();)
  				{
  					Element gatewayMapping = (Element)iter2.next();
  					Element extURI, intURI;
					if ((extURI = gatewayMapping.element("externalURI")) != null)
					{
						if ((intURI = gatewayMapping.element("internalURI")) != null)
						{
							String uri1 = extURI.getText().toUpperCase();
							String uri2 = intURI.getText();
							m_PPMappings.put(uri1, uri2);
						}
					}
  				}
			}
		}
		catch (CCLConfigurationException ie)
		{
        	CCSLogger.getInstance().logRuntimeErrorMessage(
        			CCLMessage.getResMessage("ERRUPDATECONFIG", Locale.getDefault()), "" , null, null, null);
		}
		
	}
	
	/**
	 * The advancedSettings element's text is itself an XML document whose setting children carry a
	 * name attribute and a text value.
	 */
	private void loadAdvancedSettings(ICCLConfiguration config)
		throws CCLConfigurationException
	{
		Element advancedSettings = config.getValueElement(KEY_ADVANCED_SETTINGS, true);
		if (advancedSettings != null)
		{
			// The text is parsed as a separate document; a parse failure is logged and leaves
			// earlier settings in place.
			String settings = advancedSettings.getText();
			if (settings != null)
			{
				StringReader reader = new StringReader(settings);
				SAXReader parser = new SAXReader();
				try 
				{
					Document doc = parser.read(reader);
					Element rootElem = doc.getRootElement();
					Iterator settingsElems = rootElem.elementIterator(KEY_ADV_SETTINGS_SETTING);
					while (settingsElems.hasNext())
					{
						Element keyValue = (Element) settingsElems.next();
						String name = keyValue.attributeValue(KEY_ADV_SETTINGS_NAME);
						String value = keyValue.getText();
						// Settings without a name attribute are skipped.
						if (name != null)
						{
							m_advancedSettings.put(name, value);
						}
					}
				} 
				catch (DocumentException e) 
				{
					CCSLogger.getInstance().logRuntimeErrorMessage(
	        			CCLMessage.getResMessage("ERRUPDATECONFIG", Locale.getDefault()), "" , null, null, null);
				}				
			}
		}
	}
	
	/**
	 * Refreshes the data limit, the gateway mappings and the audit level under the shared lock.
	 * Number and configuration errors are logged with their stack traces, and the steps after the
	 * failing one do not run.
	 */
	public void updateConfiguration(ICCLConfiguration config)
	{
		try
		{
			// Converts megabytes to bytes, as populateConfig does; a non-numeric value goes to the
			// NumberFormatException handler.
			long nextvalue = Long.parseLong(config.getValue("rdsMaximumDataSize", true)) * 1024 * 1024;
			if (nextvalue != m_DataLimit)
			{
				synchronized (mutex) 
				{
					m_DataLimit = nextvalue;
				}
			}
			
			Element patchMapping = config.getValueElement("rdsGatewayMappings", true);
			if (null != patchMapping) {
	  			// Check if any data in and put it in the hashmap
	  				Document doc = patchMapping.getDocument();
	  				if (doc == null) {
	  					doc = DocumentHelper.createDocument();
	  					doc.add(patchMapping);
	  				}
	  				List mappings = doc.selectNodes("//crn:value/value/*");
					for (Iterator iter2 = mappings.iterator(); iter2.hasNext();)
					{
						Element gatewayMapping = (Element)iter2.next();
						Element extURI, intURI;
						// Entries missing either child are left out, matching populateConfig.
						if ((extURI = gatewayMapping.element("externalURI")) == null ||
							(intURI = gatewayMapping.element("internalURI")) == null)
						{
							//Incomplete gateway mapping, skipped
						}
						else
	  					{	
							String uri1 = extURI.getText().toUpperCase();
							String uri2 = intURI.getText();
	  						synchronized (mutex) 
	  						{
								// A new or changed mapping is stored, and the break then stops
								// processing of the remaining entries in this call.
								if (	!uri2.equals((String)m_PPMappings.get(uri1) )	)
								{
		  							m_PPMappings.put(uri1,uri2);
		  							break;
								}
	  							else
	  							{
	  								if (null == m_PPMappings.get(uri1))
	  								{
	  									m_PPMappings.put(uri1,uri2);
			  							break;
	  								}
	  							}
	  						}
							
							
						}
					}
  				
			}
			// The new audit level is stored whenever it is not the same object as the current one.
			String tempAuditLevel = config.getValue("rdsAuditLevel", true);
			if (tempAuditLevel != m_AuditLevel)
			{
				synchronized (mutex) 
				{
					m_AuditLevel = tempAuditLevel;
				}
			}
		}
		catch (NumberFormatException e)
		{
			// The stack trace is written to a string so it can be passed to the logger.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
 			e.printStackTrace(pw);
        	CCSLogger.getInstance().logRuntimeErrorMessage(
        			CCLMessage.getResMessage("ERRUPDATECONFIG",m_ServerLocale), "" , null, null, sw.toString());
		}
		catch (CCLConfigurationException ie)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
 			ie.printStackTrace(pw);
        	CCSLogger.getInstance().logRuntimeErrorMessage(
        			CCLMessage.getResMessage("ERRUPDATECONFIG",m_ServerLocale), "" , null, null, sw.toString());
		}
		
	}
	
	public String getCollaborationService() {
	    return m_collaborationService;
	}

    public String getCollaborationServiceURI()
    {
        return m_collaborationServiceURI;
    }

    public String getCollaborationServiceUser()
    {
        return m_collaborationServiceUser;
    }

    public String getCollaborationServicePassword()
    {
        return m_collaborationServicePassword;
    }
	public void setGatewayForTest(String m_CrnGateway) {
        this.m_CrnGateway = m_CrnGateway;
        
    }
}
