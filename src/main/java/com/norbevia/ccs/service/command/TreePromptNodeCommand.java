/*
 * Fetches one node of a tree prompt inside an existing report conversation, over REST or SOAP.
 * Each entry point sets m_sourceID to the conversation id, parses a prompt value, and recovers the
 * conversation, failing with INVALID_CONVERSATION (404) when none is found. It then calls
 * getTreeNode, which takes the provider from the conversation, asks it for the node and saves the
 * resulting conversation under m_sourceID. A CCSDataResult built from the session transport and
 * that provider is then set as the responder's data, so it must follow getTreeNode.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class TreePromptNodeCommand extends ACommand {

    /**
     * Conversation id for the current request; getTreeNode stores the updated conversation under
     * it, so it must be set first.
     */
    String m_sourceID = null;
    
    @Override
    protected void initialize()
    {
    }
    
	@Override
	public void performRestAction(BIBusEnvelope envelope, MessageContext context, String viewID)
	{
	    try
	    {
	        m_sourceID = viewID;
	                
	        // A null document sends the request to the simplified form, where plain request
	        // parameters are gathered under an xmlData element.
	        Document responseDoc = extractXMLFormData(envelope.getFormValue("xmlData"));
	        PromptValue nodeValue = null;
	        
	        if(responseDoc == null)
	        {
	            //Attempt to parse simplified client request
	            Element xmlDataElement = DocumentHelper.createElement("xmlData");
	            Utilities.processSimplifiedRESTParameters(envelope, xmlDataElement);
	            
	            // Only the first collected child is parsed as the prompt value; with no children
	            // the request fails with REQUEST_ERROR and status 400.
	            if(xmlDataElement.elements().size() > 0)
	                nodeValue = PromptValue.parsePromptValue((Element)xmlDataElement.elements().get(0), Constants.NamespaceVersion.V1);
	            else
                    throw new CCSGeneralException("REQUEST_ERROR", 400);
	        }
	        else
	        {
	            nodeValue = PromptValue.parsePromptValue(responseDoc.getRootElement(), Constants.NamespaceVersion.V1);
	        }
	        
	        // Recover the conversation
	        Conversation reportConversation = m_session.recoverConversation(m_sourceID);
	        
	        if (reportConversation == null)
	            throw new CCSGeneralException("INVALID_CONVERSATION", new String[] { m_sourceID }, 404);
	        
	        getTreeNode(reportConversation, nodeValue);
            
            // Set ccs session data with the tree node data
            CCSDataResult dataResult = new CCSDataResult(m_session.getTransport(), m_provider);
            m_session.getResponder().setData(dataResult);
	    }
	    catch(CCSException ccsEx)
	    {
	        m_session.handleRESTCCSException(ccsEx, context);			
	    }
	}

	@Override
	public void performSoapAction(Element actionElem, MessageContext context)
	{
        try
        {
            // Extract the conversation id
            String convoID = SoapParms.getStringParm(actionElem, "conversationID", null, true);
            // When conversationID is not a direct parameter, it is read from inside the session
            // element.
            if (null == convoID) {
                convoID = SoapParms.getContainedStringParm(actionElem, "session", "conversationID", null, false/* optional */);
            }

            m_sourceID = convoID;
            
            // Recover the conversation
            Conversation reportConversation = m_session.recoverConversation(m_sourceID);
            
            if (reportConversation == null)
                throw new CCSGeneralException("INVALID_CONVERSATION", new String[] { m_sourceID }, 404);
                            
            // Get the tree prompt node
            PromptValue pv = SoapParms.getPromptParms(actionElem, "nodeValue", false /* optional */)[0];
            
            getTreeNode(reportConversation, pv);
            
            // Set ccs session data with the tree node data
            CCSDataResult dataResult = new CCSDataResult(m_session.getTransport(), m_provider);
            m_session.getResponder().setData(dataResult);
            
            /* The data marker element points the response at the data set above */
            Element responseElement = DocumentHelper.createElement(new QName("GetTreePromptNodeResponse", m_session.getResponseNamespace()));
            responseElement.addElement("ccsdatamarker");
            m_session.setSOAPResponse(responseElement);
                
        }
        catch(CCSException ccsEx)
        {
            // A failure anywhere above, including a missing conversation, goes to the session's
            // SOAP exception handler, and the data-marker response is not set.
            m_session.handleSOAPCCSException(context, ccsEx);
        }
	}
    
	/**
	 * Replaces m_provider with the provider that owns the conversation, so callers must build
	 * their data result after this call.
	 */
	public void getTreeNode(Conversation reportConversation, PromptValue pv) throws CCSGeneralException, CCSAuthenticationException
	{
	    m_provider = m_session.getProviderFromConversation( reportConversation );
        
        reportConversation = m_provider.retrieveTreePromptNode(reportConversation, new PromptValue[] {pv});
        
        // The provider's returned conversation is saved under m_sourceID, the id the request
        // named, replacing the stored one.
        m_session.updateConversation(reportConversation, m_sourceID);	    
	}
	
}
