/* Stand-in for the dispatcher's base of asynchronous services. */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

public abstract class AsyncServiceBase implements AsyncService
{
    private static final String[] RESPONSE = { "envelope", "status_code", "status_msg", "headers", "attachments", "boundary" };

    private int m_threshold;

    public void setAsyncThreshold(int seconds)
    {
        m_threshold = seconds;
    }

    public int getAsyncThreshold()
    {
        return m_threshold;
    }

    /** Copies the reply of the context the request ran in to the context that answers the client. */
    public void collectResponse(MessageContext from, MessageContext to)
    {
        for (String name : RESPONSE)
            to.setProperty("response." + name, from.getProperty("response." + name));
        to.setResponseName(from.getResponseName());
        to.setFault(from.getFault());
    }

    public void replyNow(MessageContext mctx, AsyncContext ctx)
    {
        collectResponse(ctx.getMessageContext(), mctx);
    }

    public void cancel(MessageContext mctx, AsyncContext ctx)
    {
        cancelImpl(mctx, ctx);
    }

    protected abstract void cancelImpl(MessageContext mctx, AsyncContext ctx);
}
