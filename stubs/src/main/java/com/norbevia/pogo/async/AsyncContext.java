/* Stand-in for the dispatcher's asynchronous request: the conversation id and the context the request runs in. */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

public class AsyncContext
{
    private final MessageContext m_context;
    private final String m_conversationID;

    public AsyncContext(MessageContext context, String conversationID)
    {
        m_context = context;
        m_conversationID = conversationID;
    }

    public String getConversationID()
    {
        return m_conversationID;
    }

    public MessageContext getMessageContext()
    {
        return m_context;
    }
}
