/*
 * Stand-in for the dispatcher's fault: what a handler leaves on the context when it cannot answer.
 * The host writes generateEnvelope(request) as a SOAP fault, or the envelope it was given.
 */
package com.norbevia.pogo.pdk;

public class Fault extends Exception
{
    private SOAPEnvelope m_envelope;
    private boolean m_clientFault;

    public Fault(String message)
    {
        super(message);
    }

    public Fault(String message, SOAPEnvelope envelope)
    {
        super(message);
        m_envelope = envelope;
    }

    public Fault(String message, Exception cause)
    {
        super(message, cause);
    }

    public void setClientFault(boolean clientFault)
    {
        m_clientFault = clientFault;
    }

    public SOAPEnvelope getEnvelope()
    {
        return m_envelope;
    }

    public SOAPEnvelope generateEnvelope(BIBusEnvelope request)
    {
        if (m_envelope != null)
            return m_envelope;
        BIBusEnvelope reply = new BIBusEnvelope();
        String text = getCause() != null && getCause().getMessage() != null ? getCause().getMessage() : getMessage();
        reply.createFaultElement(m_clientFault ? "Client" : "Server", text);
        return reply;
    }
}
