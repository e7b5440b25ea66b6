package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

/**
 * This class represents the base class that all Secondary commands are derived
 * from.  
 * A secondary command is a progressive operation in process and 
 * requires that a prior conversationID has been provided.
 * A primary command has not prior conversationID and operates against a search path.
 */
public abstract class ASecondaryCommand extends AAsyncCommand {
	/**
	 * The Conversation for this child.
	 */
	Conversation m_conversation = null;
    
	
	/**
     * Normal Constructor 
     */
    public ASecondaryCommand(){
        // Nothing yet...
    }

	/**
	 * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope, com.norbevia.pogo.pdk.MessageContext, java.lang.String)
	 */
	public void performRestAction(BIBusEnvelope env_in, MessageContext context, String sourceID)
	{
		try {
			// Options are extracted before the conversation is recovered, so extractRESTOptions
			// cannot use m_conversation for this request.
			this.extractRESTOptions(env_in);
            m_sourceID=sourceID;
            // For a secondary command, the source ID is the conversation ID from a prior request.
            m_conversation = m_session.recoverConversation(m_sourceID);
            // An unknown conversation ID is reported as 404, and no provider lookup is made.
            if (m_conversation == null) {
                throw new CCSGeneralException("INVALID_CONVERSATION", 
                        new String[]{m_sourceID}, 404);
            }
            m_provider = this.m_session.getProviderFromConversation(m_conversation);
            
            this.checkSyncMode(env_in);
            
			if( OFF == m_asyncType )  {
            	doRestSync(context);
            } else {
                Conversation conversation = doRESTAsync(env_in, context);
                conversation.setProperty("command", this.getClass().getName());
                
                // When the attachment is set in the conversation, the file remains in the CatalogContent directory 
                // even after the conversation is removed and garbage collected.
                ManagedAttachment attachment = conversation.getAttachment();
                // The stored attachment file is deleted before the conversation is replaced,
                // because collecting the conversation does not remove it.
                if(attachment != null) {
                    attachment.delete();
                }
                
                //replace the existing conversation associated with this sourceID
                m_session.updateConversation(conversation, m_sourceID);
                // This overload does not set syncMode, so the conversation returned by doRESTAsync
                // must already carry it.
                createReciept(context, conversation, m_sourceID);
            }
		} catch (CCSException e) {
            m_session.handleRESTCCSException(e, context);
		}
	}
	
	protected abstract void doAsyncRESTOutput(Conversation conversation,
			MessageContext message) 
			throws CCSAuthenticationException, CCSGeneralException, CCSPromptException;

	protected abstract Conversation doRESTAsync(BIBusEnvelope env_in, MessageContext context) 
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

	protected abstract void doRestSync(MessageContext context)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

	protected abstract void extractRESTOptions(BIBusEnvelope env_in)
			throws CCSGeneralException;
   
}
