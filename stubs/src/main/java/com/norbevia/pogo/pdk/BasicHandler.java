/* Stand-in for the dispatcher's handler base class: holds the logger and the configuration it was given. */
package com.norbevia.pogo.pdk;

import org.apache.log.Logger;

public abstract class BasicHandler
{
    protected final Logger m_logger;
    protected Configuration m_configuration;

    protected BasicHandler(Logger logger)
    {
        m_logger = logger;
    }

    public void configure(Configuration config)
    {
        m_configuration = config;
    }

    public void reconfigure(Configuration config)
    {
        m_configuration = config;
    }

    public abstract void invokeImpl(MessageContext ctx) throws PogoException;
}
