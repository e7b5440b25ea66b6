package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.net.HttpURLConnection;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Class to manage collect prompts commands
 *
 */
public class CollectPromptsCommand extends AAsyncCommand
{
	/**
	 * prompt values entered by caller
	 */
	private PromptValue[] m_promptValues;

    /**
     * The response is built in place in the passed element. For a "complete" conversation it gets
     * output/LDXOutput holding the collected prompts, and the session element is always inserted
     * first.
     */
    protected CCSDataResult createResponse( Element response,
            Conversation conversation, String sessionKey )
            throws CCSGeneralException, CCSPromptException,
            CCSAuthenticationException
    {
        try
        {
            String status = (String) conversation.getProperty("status");
            if( "complete".equals(status) )
            {
                // Both conversation builders in this class set status "complete", so conversations
                // from them always get the output element.
                Element output = response.addElement(new QName("output", m_session.getResponseNamespace()))
                                         .addElement(new QName("LDXOutput", m_session.getResponseNamespace()));
                Element prompts = m_provider.collectPrompts(conversation);
                // A dom4j node that still has a parent cannot be added elsewhere, so it is
                // detached first.
                prompts.detach();
                output.add(prompts);
            }
            // elements() is dom4j's live child list, so inserting at index 0 puts the session
            // element ahead of the output element.
            response.elements().add(0, generateSession(conversation, sessionKey));
        }
        catch( CCSAuthenticationException e )
        {
            // Passed on as it is, so the caller can answer the sign-on.
            throw e;
        }
        catch( Exception e )
        {
            // Any other failure surfaces as a plain CCSGeneralException that keeps the original
            // as its source.
            throw new CCSGeneralException( null, e, CCSException.SERVER_ERR );
        }

        // Always null; callers use the element they passed in.
        return( null );
    }


    /**
     * Internal method to finish writing output to the REST command
     * @param conv    saved conversation
     * @throws CCSGeneralException
     */
    @Override
    protected void doAsyncRESTOutput(Conversation conv, MessageContext context)
            throws CCSGeneralException,
            CCSAuthenticationException
    {
        // The prompts are regenerated from the saved conversation, not taken from a stored
        // response.
        Element resp = m_provider.collectPrompts(conv);
        m_session.setResponseAsString(resp.asXML());
    }

    /**
     * Internal method to process asynchronous portion of REST commands.
     * Builds the conversation used to collect the prompts; the report is not run.
     * @param allParams  parameters passed to REST command.
     * @param context    the bus context of the request.
     * @return conversation information to be saved.
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     */
    @Override
    protected Conversation doRESTAsync(BIBusEnvelope allParams, MessageContext context)
            throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException
    {
    	// create conversation to contain collect prompts conversation
    	Conversation conv = new Conversation(new BiBusHeader());
        conv.setProperty("command", this.getClass().getName());
        conv.setProperty("searchPath", m_sourceID);
        // Prompt values are stored in converted form; on the SOAP path this property is never set.
        conv.setProperty("promptValues", PromptValue.toPValueArray(m_promptValues));
        conv.setProperty("status", "complete");
        
        // Every request version other than V3 marks the conversation with the C10_1 downgrade. The
        // SOAP path applies the same rule.
        if (this.getSession().getRequestVersion() != Constants.RequestVersion.V3){
        	conv.setProperty("downgrade", Constants.Compatibility.C10_1);
        }

        // return conversation to be saved as session
        return( conv );
    }

    /**
     * Internal method to process synchronous portion of REST commands.
     * Note that the intention is for this method to throw an exception.
     * collect prompts is only supposed to be supported as an asynchronous operation
     * so we will never call this method.
     * @throws CCSGeneralException
     */
    @Override
    protected void doRestSync(MessageContext context)
            throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// if we enter this method we need to error. This operation is only allowed
        // as asynchronous.
        throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST );
    }

    /**
     * pull out XML options.
     * @param allParams parameter passed with REST command
     * @throws CCSGeneralException
     */
    @Override
    protected void extractRESTOptions(BIBusEnvelope allParams)
            throws CCSGeneralException
    {
        String xmlData = allParams.getFormValue("xmlData");
        Element e;
        if (null != xmlData)
        {
            e = extractXMLFormData(xmlData).getRootElement();
        }
        else
        {
            // With no xmlData an empty promptAnswers root is used, so prompt values can still come
            // from simplified URL parameters.
            e = DocumentHelper.createElement("promptAnswers");
        }

    	Utilities.processSimplifiedRESTParameters(allParams, e);
        m_promptValues = SoapParms.getPromptParms( e, "promptValues", true);
    }


    /**
     * This method process all input parmaters from a SOAP request and
     * sets all data members appropriately.
     *
     * @param request   All the input SOAP request parameters in an XML format
     * @param context   The bus context of the request
     */
    public void performSoapAction( Element request, MessageContext context)
    {
        try
        {
            // The source ID comes only from the request body here, never from the path.
            m_sourceID = SoapParms.extractSourceID(request);
            m_provider = m_session.getProviderFromID(m_sourceID);
            
            Element response = DocumentHelper.createElement(new QName("GetOutputResponse", m_session.getResponseNamespace()));
            Conversation conv = new Conversation(new BiBusHeader());
            conv.setProperty("command", this.getClass().getName());
            conv.setProperty("searchPath", m_sourceID);
            conv.setProperty("status", "complete");
            
            if (this.getSession().getRequestVersion() != Constants.RequestVersion.V3){
            	conv.setProperty("downgrade", Constants.Compatibility.C10_1);
            }
            
            // The null session key and the null return value are passed on as is; the response is
            // filled into the element.
            createResponse(response, conv, null);
            m_session.setSOAPResponse(response,null);
        }
        catch (CCSException ex)
        {
            m_session.handleSOAPCCSException(context, ex);
        }
    }
}
