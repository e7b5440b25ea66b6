/*
 * Builds the reply sent back to the caller from a request envelope. prepareResponse copies the
 * envelope header, strips its environment and form-field variable elements, wraps the copy in a
 * new envelope and declares each supplied namespace on it. It then fills the message context with
 * a 200 status, that envelope and a Content-Type header whose value each subclass supplies through
 * getContentType.
 */
package com.norbevia.ccs.transports;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import javax.mail.internet.InternetHeaders;

import org.dom4j.Element;
import org.dom4j.Namespace;

public abstract class Transport
{
    public BIBusEnvelope prepareResponse(BIBusEnvelope env, MessageContext ctx, Namespace[] names)
    {
        Element newroot = clearEnvironmentVars(env);

        BIBusEnvelope newEnvelope = new BIBusEnvelope(newroot);
        populateNamespaces(names, newEnvelope);

        prepareMessageContext(ctx, newEnvelope);

        return newEnvelope;
    }

    private void prepareMessageContext(MessageContext ctx, BIBusEnvelope newEnvelope)
    {
        ctx.setResponseName("response");
        ctx.setProperty("response.status_code", "200");
        ctx.setProperty("response.envelope", newEnvelope);
        InternetHeaders headers = new InternetHeaders();
        
        headers.setHeader("Content-Type", getContentType());
        ctx.setProperty("response.headers", headers);
        // Boundary and attachment entries are set to null on the context, so no multipart data is
        // attached to this response.
        ctx.setProperty("response.boundary", null);
        ctx.setProperty("response.attachments", null);
        
    }

    private Element clearEnvironmentVars(BIBusEnvelope env)
    {
        // we'll work on a new copy of the envelope so no changes will be
        // reflected on the output
        Element newroot = env.getHeader().createCopy();

        // remove the env vars from the envelope
        Element envVarsElement = newroot.element(BIBusEnvelope.BUS_ENVIRONMENT_VARS);
        // Either variable element may be missing from the header, so each removal is guarded.
        if (envVarsElement != null)
        {
            envVarsElement.detach();
        }

        Element frmVarsElement = newroot.element(BIBusEnvelope.BUS_FORM_FIELD_VARS);
        if (frmVarsElement != null)
        {
            frmVarsElement.detach();
        }
        return newroot;
    }

    private void populateNamespaces(Namespace[] names, BIBusEnvelope newEnvelope)
    {
        if (names != null)
        {
            for (int i = 0; i < names.length; i++)
            {
                // Example: a namespace with prefix bus adds the attribute xmlns:bus, whose value
                // is that namespace's URI, to the envelope element; a null array adds nothing.
                String xmlns = "xmlns:" + names[i].getPrefix();
                String uri = names[i].getURI();
                newEnvelope.getEnvelope().addAttribute(xmlns, uri);
            }
        }
    }

    public abstract String getContentType();
}
