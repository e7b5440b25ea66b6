package com.norbevia.ccs.service;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.ccs.utility.LogUtilities;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogPerfIndication;
import com.norbevia.indications.LogResourceCounterSet;
import com.norbevia.indications.LogTypedLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Writes CCS audit and performance information as XML to the audit, audit request
 * and performance loggers.
 */

public class CCSLogger 
{
	// Performance levels
	public static final int LEVEL1	= 0;
	public static final int LEVEL2  = 1;
	public static final int LEVEL3	= 2;
	public static final int LEVEL4  = 3;
	public static final int LEVEL5  = 4;
	
	/**
	 * Shared instance, created on the first getInstance call and returned unchanged afterwards.
	 */
	static CCSLogger m_Logger = null;
	
  private LogTypedLogger ccsAuditLog = null;
  private LogTypedLogger ccsAuditRequestLog = null;
  private LogTypedLogger ccsPerfLogger = null;
		
	// Status values
	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";
	public static final String WARNING = "Warning";
	public static final String INFO    = "Info";
	
	private int m_iMajorVersion = 0;
	
	protected static final String COMPONENT = "CCS";
	// IPF log properties
	public static final String REQUEST_ID = "requestId";
	public static final String SESSION_ID = "sessionId";
	
	/**
	 * Private constructor
	 */
	private CCSLogger()
	{
    // Initialize the loggers 
    ccsAuditLog = LogTypedLogger.getInstanceBe("Audit.CCS", LogAuditIndication.class);
    ccsAuditRequestLog = LogTypedLogger.getInstanceBe("Audit.CCS.Request", LogAuditIndication.class);
    ccsPerfLogger = LogTypedLogger.getInstance("Perf.CCS", LogPerfIndication.class);

		// Pull the major version (third token of the version string)
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle("version");
			String sVersion = bundle.getString("Version");
			
			if (sVersion != null)
			{
				try
				{
					StringTokenizer st = new StringTokenizer(sVersion, ".");
					
					st.nextToken();
					st.nextToken();
					String sMajor = st.nextToken();
					
					m_iMajorVersion = Integer.parseInt(sMajor);
				}
				catch (NoSuchElementException ignore) {}
				catch (NumberFormatException ignore) {}
			}
		}
		catch (Exception ignore) {}
	}
	
	public void logRuntimeErrorMessage(String errorMsg, String operation, String sessionId, String requestId, String stackTrace)
	{
		LogAuditAccessIndication indication = new LogAuditAccessIndication(COMPONENT, m_iMajorVersion);
		
		// log to error level 
		if (ccsAuditLog != null && ccsAuditLog.isEnabled(50000))
		{
			indication.setLevel(50000);
			indication.setStatus(FAILURE);
	    indication.setObjectType("reportDataService");
			if (sessionId != null)
				indication.setSessionID(sessionId);
			if (requestId != null)
				indication.setRequestID(requestId);
			
				indication.setOperation(operation);
	        	indication.setErrorMessage(formatErrorMessage(errorMsg));
	        	indication.setLogData(formatStackTrace(stackTrace));
	        	ccsAuditLog.log(indication);
		}
	}
	
	public void logRuntimeWarning(String errorMsg, String operation, String sessionId, String requestId, String stackTrace)
	{
		LogAuditAccessIndication indication = new LogAuditAccessIndication(COMPONENT, m_iMajorVersion);
		
		// log to warning level 
		if (ccsAuditLog != null && ccsAuditLog.isEnabled(40000))
		{
			indication.setLevel(40000);
			indication.setStatus(FAILURE);
	    indication.setObjectType("reportDataService");
			if (sessionId != null)
				indication.setSessionID(sessionId);
			if (requestId != null)
				indication.setRequestID(requestId);
			indication.setOperation(operation);
        	indication.setErrorMessage(formatErrorMessage(errorMsg));
        	indication.setLogData(formatStackTrace(stackTrace));
        	ccsAuditLog.log(indication);			
		}
	}
	
	/**
	 * logUserRequest and logMobileUserRequest both check this first, so one setting controls both.
	 */
	public boolean isUserRequestLogging()
	{
		// User requests are logged when the audit log is enabled at the standard level
		if (ccsAuditLog != null && ccsAuditLog.isEnabled(30000) )
		{
		   return true;	
		}
		
		return false;
	}
	
	public void logUserRequest(String operation, Map parameters, String sessionId, String requestId)
	{
		LogAuditAccessIndication indication = new LogAuditAccessIndication(COMPONENT, m_iMajorVersion);
		
		// log to standard
		if (isUserRequestLogging())
		{
			indication.setLevel(30000);
			indication.setStatus(SUCCESS);
	    indication.setObjectType("reportDataService");
			if (sessionId != null)
				indication.setSessionID(sessionId);
			if (requestId != null)
				indication.setRequestID(requestId);			
			indication.setOperation(operation);
			// With null parameters the record is logged without log data.
			if (parameters != null)
				indication.setLogData(formatParameters(parameters));
      ccsAuditLog.log(indication);  
		}
		
	}
	
	public boolean isSystemRequestLogging()
	{
	  // Request packets are logged only when the audit request log is enabled at the trace level
    if (ccsAuditRequestLog != null && ccsAuditRequestLog.isEnabled(20000) )
    {
	    return true;
    }
    
    return false;
	}
	
	/**
	 * request must not be null. The first "<?" through the first "?>" is deleted after wrapping,
	 * so "<?xml version=\"1.0\"?><a/>" is logged as "<request><a/></request>".
	 */
	public void logSystemRequest(String request, String sessionId, String requestId)
	{
		
		if (isSystemRequestLogging())
		{
          LogAuditIndication indication = new LogAuditIndication(COMPONENT, m_iMajorVersion);
          indication.setLevel(20000);			
          indication.setOperation("Request");	      				
          indication.setSessionID(sessionId);
          indication.setRequestID(requestId);
  
          // Wrap the request and strip the XML declaration
          StringBuffer sb = new StringBuffer(request);
          sb.insert(0, "<request>");
          sb.append("</request>");
          int updatedindex = sb.toString().indexOf("<?");
          int currindex = sb.toString().indexOf("?>");
          if(updatedindex > -1 && currindex > -1)
          {
        	  sb.delete(updatedindex, currindex+2);
          }
          indication.setLogData(sb.toString());
          ccsAuditRequestLog.log(indication);
	    	
		}
	}
	
	public void logSystemResponse(String request, String sessionId, String requestId)
	{
		
		if (isSystemRequestLogging())
		{
		  LogAuditIndication indication = new LogAuditIndication(COMPONENT, m_iMajorVersion);
          indication.setLevel(20000);			
          indication.setOperation("Response");
	      indication.setSessionID(sessionId);
          indication.setRequestID(requestId);
          
          indication.setLogData(request);

          // Wrap the response and strip the XML declaration
          StringBuffer sb = new StringBuffer(request);
          sb.insert(0, "<response>");
          sb.append("</response>");
          int startIndex = sb.toString().indexOf("<?");
          int endIndex = sb.toString().indexOf("?>");
          if (startIndex > -1 && endIndex > -1)
          {
        	  sb.delete(startIndex, endIndex+2);
          }
          indication.setLogData(sb.toString());
          ccsAuditRequestLog.log(indication); 
          
	    	
		}
	}
	
	/**
	 * Keys and values must be Strings or the casts throw. Entries with a null key or value are
	 * skipped, and an empty map gives "<parameters></parameters>".
	 */
	private String formatParameters(Map parameters)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<parameters>");
		Set keys = parameters.keySet();
		Iterator keyIt = keys.iterator();
		while (keyIt.hasNext())
		{
			String key = (String)keyIt.next();
			String value = (String)parameters.get(key);
			if (key != null && value != null)
			{
				sb.append("<item name=\"");
				sb.append(key);
				sb.append("\">");
				// wrap in CDATA tags as user parameters could contain <> chars which need escaping
				sb.append("<![CDATA[");
				sb.append(value);
				sb.append("]]></item>");				
			}
			
		}
		sb.append("</parameters>");

		return sb.toString();
	}

	private String formatErrorMessage(String errorMsg)
	{	
		// A null message gives an empty string, so no message element is logged.
		if (errorMsg == null)
		{
			return "";
		}
		
		String sRet = "<messages><message><messageString>" + errorMsg +
				"</messageString></message></messages>";
		
		return sRet;
	}
	
	private String formatStackTrace(String stkTrace)
	{	
    // Newlines become spaces so the trace is logged on one line. A null trace is logged as
    // "<trace>null</trace>".
    String sRet = "<trace>" + stkTrace +
      "</trace>";
    sRet = sRet.replace('\n', ' ');
		return sRet;
	}
	
	public static synchronized CCSLogger getInstance() 
	{
		if (m_Logger == null)
		{
			m_Logger = new CCSLogger();
		}
		
		return m_Logger;
	
	}
	
	public void logMobileUserRequest(String operation, ICCLConfiguration config, Object... rest)
	{
		LogAuditAccessIndication indication = new LogAuditAccessIndication(COMPONENT, m_iMajorVersion);
		
		// log to standard
		if (isUserRequestLogging())
		{
			indication.setLevel(30000);
			indication.setStatus(SUCCESS);
	    	indication.setObjectType("reportDataService");
			indication.setOperation(operation);
			
			// configuration and other params
		    String sRet = "<parameters>\n";
			
		    // A null configuration is still recorded, as an explicit placeholder element, so the
		    // log shows it was absent.
		    if (config != null) 
			{
		    	sRet += LogUtilities.objectAsXML(config);
			}
			else
			{
				sRet += "<configuration type=\"ICCLConfiguration\" value=\"null\" />\n";
			}
		    sRet += argsAsXML(rest);
		    sRet += "</parameters>\n";
		    
		    indication.setLogData(sRet);
      		ccsAuditLog.log(indication); 

		}
	}

	// Concatenates the XML form of each argument
	protected String argsAsXML(Object... rest)
	{
		String retVal = "";
		
		for (Object object : rest) 
		{
			retVal += LogUtilities.objectAsXML(object);
		}
		
		return retVal;
	}
	
	/**
	 * Records the request ID for the current thread so that downstream logging can pick it up.
	 * @param requestId
	 */
	public void setRequestId(String requestId)
	{
    // startTimer reads this value back and puts it on each START record.
    ThreadLocalPropertyManager.set(REQUEST_ID, requestId);
	}
	
	public void setSessionId(String sessionId)
	{
    ThreadLocalPropertyManager.set(SESSION_ID, sessionId);
	}
	
  public String getRequestId()
  {
    return (String) ThreadLocalPropertyManager.get(REQUEST_ID);
  }
  
  public String getSessionId()
  {
    return (String) ThreadLocalPropertyManager.get(SESSION_ID);
  }
	
	/**
	 * Returns true if the performance logger exists and is enabled for the given level,
	 * i.e. if it is worthwhile to call startTimer.
	 */
	public boolean isPerfLevelEnabled(int level)
	{
		boolean bRet = false;
		
		if (ccsPerfLogger != null && ccsPerfLogger.isEnabled(getIPFLevel(level)))
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Creates, logs and starts a timer with the specified parameters. This is typically called at the start of 
	 * a code block that will be timed.
	 * 
	 * @param level    - {@link CCSLogger}.LEVELn which indicates how detailed the measurements should be
	 * @param methodId - the method id to be associated with this timer
	 * @param logData - additional data logged with the timer
	 * @param resourceTracker - not used
	 * @return the timer, or null if performance logging is not enabled for the level
	 */
  public Object startTimer(int level, String methodId, String logData, Object resourceTracker /* not used */)
	{
		if (ccsPerfLogger == null) 
		{return null;}
		
		// Ensure that the level is enabled before calling startTimer/stopTimer
		if (!isPerfLevelEnabled(level))
		{return null;}

		LogResourceCounterSet rcs = new LogResourceCounterSet("Execution", null  );
	  	LogPerfIndication indication = new LogPerfIndication("CCS", 0, rcs);
	  	
	  	indication.setLevel(getIPFLevel(level));
	  	indication.setClassId("CCS");
	  	indication.setMethodId(methodId);
	  	indication.setLogData(logData);
	  	indication.setStatus("START");

    indication.setTime(System.currentTimeMillis());
    indication.setRequestID((String) ThreadLocalPropertyManager.get(REQUEST_ID));
    indication.setSessionID((String) ThreadLocalPropertyManager.get(SESSION_ID));
    
	    ccsPerfLogger.log(indication);
	    // Resource counting starts only after the START record has been logged.
	    rcs.enableResourceCounter();
		
		return indication;
	}

	/**
	 * Core timer stop 
	 * @param timer - the timer to be stopped
	 */
	public void stopTimer(Object timer)
	{
		// A null or foreign timer is ignored, so the null returned by a disabled startTimer can be
		// passed straight in.
		if (ccsPerfLogger == null || timer == null || !(timer instanceof LogPerfIndication)) 
		{return;}
	    	
		LogPerfIndication indication = (LogPerfIndication)timer;
		
		indication.getRCS().disableResourceCounter();
		indication.setStatus("FINISH");

    indication.setTime(System.currentTimeMillis());	    
    
	    ccsPerfLogger.log(indication);
	}
	
	/**
	 * Gets IPF log level from CCS log level. Unknown levels map to the most detailed level.
	 * 
	 * @param level - the CCSLogger level
	 * @return the IPF level
	 */
	private int getIPFLevel(int level)
	{
		int ipfLevelEquiv = 10000;
		switch (level)
		{
			case 0:
			{
				ipfLevelEquiv = 50000;
				break;
			}
			case 1:
			{
				ipfLevelEquiv = 40000;
				break;
			}
			case 2:
			{
				ipfLevelEquiv = 30000;
				break;
			}
			case 3:
			{
				ipfLevelEquiv = 20000;		
				break;
			}
			case 4:
			{
				ipfLevelEquiv = 10000;
				break;
			}
		}
		return ipfLevelEquiv;
	}
}
