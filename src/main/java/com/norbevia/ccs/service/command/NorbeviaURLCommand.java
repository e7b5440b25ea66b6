package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * This class implements the command used to build the Norbevia viewer URL for a report,
 * optionally carrying the passed prompt values as URL parameters.
 */
public class NorbeviaURLCommand extends ACommand
{

	// Data member holding prompt values passed in with command from URL
	// and gateway URL information.
    private PromptValue[] m_promptValues = null;
    /**
     * Stays false unless a non-empty useRelativeURL form value or SOAP parameter turns it on.
     */
    private boolean       m_useRelativeURL = false;
    private boolean       m_useGatewayURI = false;
    
    public void performRestAction(BIBusEnvelope env, MessageContext context, String id)
    {
        try
        {
            String val = env.getFormValue("useRelativeURL");
            if (false == Utilities.isNullOrEmpty(val))
            {
                //Treat "yes", "y" and "1" as "true"
                if (val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equals("1"))
                    val = "true";
                // Boolean.parseBoolean is true only for "true" in any case, so after the mapping
                // above "TRUE", "Y" and "1" enable the flag, and "no", "0" or any other text
                // disables it.
                m_useRelativeURL = Boolean.parseBoolean(val);
            }
            
            val = env.getFormValue("useGatewayURI");
            if (false == Utilities.isNullOrEmpty(val))
            {
                //Treat "yes", "y" and "1" as "true"
                if (val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equals("1"))
                    val = "true";
                m_useGatewayURI = Boolean.parseBoolean(val);
            }
            
            // The provider must be resolved before getURL(), which reads m_provider to build the
            // viewer URL.
            m_provider = m_session.getProviderFromID(id);
            
            String xmlForm = env.getFormValue("xmlData");
            // Without xmlData, m_promptValues keeps its current value (null on a fresh command),
            // and the URL gets no prompt parameters.
            if (null != xmlForm)
            {
                Element e = extractXMLFormData(xmlForm).getRootElement();
            	// Runs before getPromptParms so that whatever it adds to the element is read as a
            	// prompt value.
            	Utilities.processSimplifiedRESTParameters(env, e);
                m_promptValues = SoapParms.getPromptParms(e, "promptValues", true);
            }
            
            Element resp = getURL();
            m_session.setResponseAsString(resp.asXML());
        }
        catch(CCSException ex){
        	// On error no response string is set here; the session handles the failure.
        	m_session.handleRESTCCSException(ex, context);
        }
    }

    private Element getURL()
    		throws CCSGeneralException, CCSAuthenticationException
    {
        Element urlResponse = DocumentHelper.createElement(new QName("GetNorbeviaURLResponse", m_session.getResponseNamespace()));
        String gw = m_session.getGatewayURL(m_useRelativeURL, m_useGatewayURI);
        String actualURL = m_provider.getViewerURL(gw);

        // Look for parameters that we may have been passed.
        if (null != m_promptValues)
        {
        	// This returns "" only for an empty array. Any non-empty array yields at least
        	// "&run.prompt=false".
        	String paramSuffix = NorbeviaURLCommand.urlParametersSuffix(m_promptValues);
          	if (!Utilities.isNullOrEmpty(paramSuffix))
           		actualURL += paramSuffix;
        }

        // now we can build the response.
        urlResponse.addElement(new QName("url", m_session.getResponseNamespace())).setText(actualURL);
        return urlResponse;
    }    
    
    /**
     * Builds the URL parameter suffix for the given prompt values.
     * @param promptValues PromptValue[]
     * @return String
     */
    public static String urlParametersSuffix( final PromptValue[] promptValues )
    {
        // Each part begins with '&' and the result is appended to the viewer URL as is; no '?' is
        // added here.
        final String prefix = "&";
        String result = new String();
        String runPromptOpt = "&run.prompt=false";
        // A null or empty array gives "" and no run.prompt option. Values whose toSelValue() is
        // null or empty are skipped, but run.prompt is still added. For selection values "A", ""
        // and "B" the result is "&run.prompt=false&A&B".
        if (null != promptValues && promptValues.length > 0)
        {
        	result += runPromptOpt;
            for (final PromptValue value : promptValues )
            {
                final String temp = value.toSelValue();
                if (null != temp && temp.length() > 0)
                {
                    result += prefix;
                    result += temp;
                }
            }
        }
        return result;
    }
    
    // processes the get norbevia url soap request.
    public void performSoapAction(Element request, MessageContext context)
    {
        try
        {
         	m_useGatewayURI = SoapParms.getBooleanParm(request, "useGatewayURI", false, true);
         	m_useRelativeURL = SoapParms.getBooleanParm(request, "useRelativeURL", false, true);
            // A source ID taken from the request path wins; the request body is consulted only
            // when the path yields null.
            String search = m_session.extractSourceIDFromPath(context);
            
            if(search == null)
            {
                search = SoapParms.extractSourceID(request);
            }
            // Unlike the REST path, SOAP always reads prompt values from the request.
            m_promptValues = SoapParms.getPromptParms( request, "promptValues", true);
            
            m_provider = m_session.getProviderFromID(search);
        	Element resp = getURL();
            m_session.setSOAPResponse(resp);
        }
        
        // If any CCS exceptions occurred clean things up.
        catch (CCSException ex)
        {
            m_session.handleSOAPCCSException(context, ex);
        }
    }
}
