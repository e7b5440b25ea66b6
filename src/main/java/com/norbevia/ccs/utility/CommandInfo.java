/*
 * Works out which request protocol version a message uses: parse reads the request envelope and
 * headers from the MessageContext and sets the version to V3 when it recognises one, otherwise
 * leaving it unchanged, which is null for a new instance.
 */
package com.norbevia.ccs.utility;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import javax.mail.internet.InternetHeaders;

public class CommandInfo
{
    private Constants.RequestVersion m_requestVersion = null; 
      
    public void setRequestVersion(Constants.RequestVersion v)
    {
        m_requestVersion = v;
    }
    
    public Constants.RequestVersion getRequestVersion()
    {
        return m_requestVersion;
    }
    
    public CommandInfo()
    {
        
    }
   
    @SuppressWarnings("deprecation")
    public void parse(MessageContext context)
    {
        BIBusEnvelope reqEnvelope = (BIBusEnvelope)context.getProperty("request.envelope");
        InternetHeaders headers = (InternetHeaders)context.getProperty("request.headers");
        // A body with no child elements is treated as a form-style GET request, whose version
        // comes from the form field v; otherwise the SOAPAction header decides.
        boolean bGetRequest = reqEnvelope.getBody().elements().size() == 0;
        
        if (bGetRequest)
        {
            String version = reqEnvelope.getFormValue("v");
            if ("3".equals(version))
            {
                m_requestVersion = Constants.RequestVersion.V3;
            }
        }
        else 
        {
            String[] actions = headers.getHeader("soapAction");
            String soapActionStr = actions != null ? actions[0] : null;
            if (soapActionStr != null)
            {            
                // SOAP 1.1 sends the SOAPAction value in double quotes, so they are stripped
                // before the exact comparison; only the first header value is used.
                soapActionStr = soapActionStr.replaceAll("\"", "");
            }
            if ("http://www.ibm.com/xmlns/prod/norbevia/rds/201310".equals(soapActionStr))
            {
                m_requestVersion = Constants.RequestVersion.V3;
            }
        }
    }
}
