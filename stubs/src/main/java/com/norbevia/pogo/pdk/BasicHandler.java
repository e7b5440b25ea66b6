/* Stand-in for the dispatcher's handler base class: the calls the host makes on a handler. */
package com.norbevia.pogo.pdk;

import org.apache.log.Logger;

public abstract class BasicHandler
{
    protected BasicHandler(Logger logger)
    {
    }

    public void configure(Configuration config)
    {
    }

    public void reconfigure(Configuration config)
    {
    }

    public abstract void invokeImpl(MessageContext ctx) throws PogoException;
}
