/* Stand-in for the BI server's SOAP port stubs: the bus header and attachment handling they share, in process. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.p2pd.Dispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * An Axis stub that answers in process: each call reads the request biBusHeader set on the stub
 * and leaves a complete response biBusHeader (a copy of the request with CAM, hdrSession,
 * userPreferenceVars and tracking filled in; a caller that has not signed in gets the anonymous passport) and the call's attachments, as a SOAP call would.
 */
public abstract class BusStub extends Stub
{
    public static final String NS = "http://developer.norbevia.com/schemas/bibus/3/";
    public static final String HEADER = "biBusHeader";

    protected final ContentStore m_store = ContentStore.getInstance();
    private SOAPHeaderElement m_responseHeader;
    private Object[] m_attachments = new Object[0];

    public SOAPHeaderElement getResponseHeader(String namespace, String partName)
    {
        return NS.equals(namespace) && HEADER.equals(partName) ? m_responseHeader : null;
    }

    public Object[] getAttachments()
    {
        return m_attachments;
    }

    protected BiBusHeader requestHeader()
    {
        SOAPHeaderElement header = getHeader(NS, HEADER);
        return header == null ? new BiBusHeader() : (BiBusHeader) header.getObjectValue();
    }

    protected String passport()
    {
        BiBusHeader h = requestHeader();
        String id = h.getCAM() == null || h.getCAM().getCAMPassport() == null ? null : h.getCAM().getCAMPassport().getId();
        return id == null || id.length() == 0 ? Dispatcher.ANONYMOUS : id;
    }

    /** The objects a search path names for the passport of the call (after sign-on); a malformed path is a fault. */
    protected List<ContentStore.Entry> find(String path) throws RemoteException
    {
        try
        {
            return m_store.query(path, responseHeader().getCAM().getCAMPassport().getId());
        }
        catch (IllegalArgumentException e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /** The content locale of the request (contentLocale, else productLocale, else en-us). */
    protected String locale()
    {
        UserPreferenceVar[] prefs = requestHeader().getUserPreferenceVars();
        String product = null;
        for (int i = 0; prefs != null && i < prefs.length; i++)
        {
            if ("contentLocale".equals(prefs[i].getName()) && prefs[i].getValue() != null && prefs[i].getValue().length() > 0)
                return prefs[i].getValue();
            if ("productLocale".equals(prefs[i].getName()))
                product = prefs[i].getValue();
        }
        return product == null ? "en-us" : product;
    }

    /** Starts a call: no attachments yet, the response header made from the request header, then signed on (SignIn). */
    protected void begin() throws RemoteException
    {
        m_attachments = new Object[0];
        BiBusHeader h = copy(requestHeader());
        if (h.getCAM() == null)
            h.setCAM(new CAM());
        if (h.getCAM().getCAMPassport() == null)
            h.getCAM().setCAMPassport(new CAMPassport());
        h.getCAM().getCAMPassport().setId(passport());
        if (h.getHdrSession() == null)
            h.setHdrSession(new HdrSession());
        if (h.getUserPreferenceVars() == null)
            h.setUserPreferenceVars(new UserPreferenceVar[0]);
        if (h.getTracking() == null)
            h.setTracking(new Tracking());
        h.getTracking().setRequestContext(ContentStore.newId());
        m_responseHeader = new SOAPHeaderElement(NS, HEADER, h);
        SignIn.check(m_store, h);
    }

    protected BiBusHeader responseHeader()
    {
        return (BiBusHeader) m_responseHeader.getObjectValue();
    }

    /** A new output under the parent holding the page ({ bytes, content type }) in the format and the request's locale. */
    protected ContentStore.Entry output(ContentStore.Entry parent, String format, Object[] page)
    {
        ContentStore.Entry output = m_store.create(parent, "output", null);
        output.props.put("format", format);
        output.props.put("locale", locale());
        output.props.put("dataType", page[1]);
        output.props.put("data", page[0]);
        return output;
    }

    protected void attach(byte[] data, String contentType)
    {
        AttachmentPart part = new AttachmentPart(new DataHandler(new ByteArrayDataSource(data, contentType)));
        part.setMimeHeader("Content-Type", contentType);
        m_attachments = new Object[] { part };
    }

    private static BiBusHeader copy(BiBusHeader h) throws RemoteException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(h);
            out.close();
            return (BiBusHeader) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (IOException e)
        {
            throw new RemoteException("cannot read the biBusHeader", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new RemoteException("cannot read the biBusHeader", e);
        }
    }
}
