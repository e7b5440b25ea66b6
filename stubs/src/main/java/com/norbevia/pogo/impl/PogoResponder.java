/* Stand-in for the dispatcher's responder: writes the reply that a handler left on the context. */
package com.norbevia.pogo.impl;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import com.norbevia.pogo.pdk.MessageContext;

public abstract class PogoResponder
{
    /** Answers false when it wrote nothing and the dispatcher must answer itself. */
    public boolean respond(HttpServletResponse response, MessageContext ctx, String varBase) throws IOException
    {
        return respondImpl(response, ctx, varBase);
    }

    protected abstract boolean respondImpl(HttpServletResponse response, MessageContext ctx, String varBase) throws IOException;

    public String quoteETagValue(String value)
    {
        if (value == null || value.startsWith("\"") || value.startsWith("W/\""))
            return value;
        return "\"" + value + "\"";
    }
}
