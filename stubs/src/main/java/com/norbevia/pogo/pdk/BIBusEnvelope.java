/*
 * Stand-in for the dispatcher's BI bus envelope: a SOAP envelope whose header holds the bus header
 * (CAM, CAF, tracking, conversation context, user capabilities and the name/value item lists of
 * environment, form field, cookie, set-cookie and preference variables). A missing part is created
 * when it is asked for, so no list is ever null.
 */
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

import com.norbevia.pogo.pdk.common.UserCapabilityCache;
import com.norbevia.pogo.util.NameValuePair;

public class BIBusEnvelope extends SOAPEnvelope
{
    public static final Namespace BUS = new Namespace("bus", "http://developer.norbevia.com/schemas/bibus/3/");
    public static final QName BUS_HEADER = new QName("biBusHeader", BUS);
    public static final QName BUS_CAM = new QName("CAM", BUS);
    public static final QName BUS_CAMPASSPORT = new QName("CAMPassport", BUS);
    public static final String BUS_ENVIRONMENT_VARS = "environmentVars";
    public static final String BUS_FORM_FIELD_VARS = "formFieldVars";
    public static final String XSD_STRING = "xsd:string";

    public BIBusEnvelope()
    {
        super();
        getEnvelope().add(BUS);
        getSOAPHeader().addElement(BUS_HEADER);
    }

    /** An envelope around the given bus header, with an empty body. */
    public BIBusEnvelope(Element biBusHeader)
    {
        super();
        getEnvelope().add(BUS);
        getSOAPHeader().add(biBusHeader);
    }

    private BIBusEnvelope(Document document)
    {
        super(document);
    }

    /** Reads a SOAP envelope as it comes over the wire. */
    public static BIBusEnvelope read(InputStream in) throws DocumentException
    {
        return new BIBusEnvelope(new SAXReader().read(in));
    }

    public Element getHeader()
    {
        Element header = getSOAPHeader().element("biBusHeader");
        return header != null ? header : getSOAPHeader().addElement(BUS_HEADER);
    }

    private Element part(String name)
    {
        Element part = getHeader().element(name);
        return part != null ? part : getHeader().addElement(new QName(name, BUS));
    }

    private static Element item(Element list, String name)
    {
        for (Iterator i = list.elementIterator("item"); i.hasNext();)
        {
            Element item = (Element) i.next();
            if (name.equals(item.elementTextTrim("name")))
                return item;
        }
        return null;
    }

    private static String value(Element list, String name)
    {
        Element item = item(list, name);
        return item == null ? null : item.elementText("value");
    }

    private static Element setItem(Element list, String name, String value)
    {
        Element item = item(list, name);
        if (item == null)
        {
            item = list.addElement("item");
            item.addElement("name").setText(name);
            item.addElement("value");
        }
        item.element("value").setText(value == null ? "" : value);
        return item;
    }

    public Element getCAM()
    {
        return part(BUS_CAM.getName());
    }

    public void setCAM(Element cam)
    {
        Element old = getHeader().element(BUS_CAM.getName());
        if (old != null)
            old.detach();
        getHeader().add(cam);
    }

    public Element getCAMProtect()
    {
        return getHeader().element("CAMProtect");
    }

    public String getPassportID()
    {
        Element passport = getCAM().element(BUS_CAMPASSPORT.getName());
        return passport == null ? null : passport.elementTextTrim("id");
    }

    public String getCAFSecureState()
    {
        return part("CAF").elementText("secureState");
    }

    public void setCAFSecureState(String state)
    {
        Element caf = part("CAF");
        Element secure = caf.element("secureState");
        (secure != null ? secure : caf.addElement("secureState")).setText(state == null ? "" : state);
    }

    public String getTrackingRequestContext()
    {
        return part("tracking").elementText("requestContext");
    }

    public Element getEnvironmentVars()
    {
        return part(BUS_ENVIRONMENT_VARS);
    }

    public String getEnvironmentValue(String name)
    {
        return value(getEnvironmentVars(), name);
    }

    public Element getFormFieldVars()
    {
        return part(BUS_FORM_FIELD_VARS);
    }

    public String getFormValue(String name)
    {
        return value(getFormFieldVars(), name);
    }

    /** Adds a form field, keeping the ones of the same name already there. */
    public void addFormField(String name, String value)
    {
        Element item = getFormFieldVars().addElement("item");
        item.addElement("name").setText(name);
        item.addElement("value").setText(value == null ? "" : value);
    }

    public void setFormField(String name, String value)
    {
        setItem(getFormFieldVars(), name, value);
    }

    public List<NameValuePair> getFormFieldValues()
    {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        for (Iterator i = getFormFieldVars().elementIterator("item"); i.hasNext();)
        {
            Element item = (Element) i.next();
            values.add(new NameValuePair(item.elementTextTrim("name"), item.elementText("value")));
        }
        return values;
    }

    public void setEnvironmentValue(String name, String value)
    {
        setItem(getEnvironmentVars(), name, value);
    }

    public Element getCookieVars()
    {
        return part("cookieVars");
    }

    public void setCookie(String name, String value)
    {
        setItem(getCookieVars(), name, value);
    }

    public Element getSetCookieVars()
    {
        return part("setCookieVars");
    }

    public void setSetCookie(String name, String value, int maxAge)
    {
        Element item = setItem(getSetCookieVars(), name, value);
        Element age = item.element("maxAge");
        (age != null ? age : item.addElement("maxAge")).setText(String.valueOf(maxAge));
    }

    public Element getUserPreferenceVars()
    {
        return part("userPreferenceVars");
    }

    public String getUserPreferenceValue(String name)
    {
        return value(getUserPreferenceVars(), name);
    }

    public void setUserPreference(String name, String value)
    {
        setItem(getUserPreferenceVars(), name, value);
    }

    public Element getUserCapabilitiesCache()
    {
        return part("userCapabilitiesCache");
    }

    private void setContext(String name, String value)
    {
        Element context = part("conversationContext");
        Element field = context.element(name);
        (field != null ? field : context.addElement(name)).setText(value == null ? "" : value);
    }

    public void setConversationContextID(String id)
    {
        setContext("id", id);
    }

    public void setConversationContextNodeID(String id)
    {
        setContext("nodeID", id);
    }

    public void setConversationContextProcessID(int id)
    {
        setContext("processID", String.valueOf(id));
    }

    public void setConversationContextAffinityStrength(int strength)
    {
        setContext("affinityStrength", String.valueOf(strength));
    }

    public void setConversationContextStatus(String status)
    {
        setContext("status", status);
    }

    public void clearConversationContext()
    {
        Element context = getHeader().element("conversationContext");
        if (context != null)
            context.detach();
    }

    public EnvelopeBiBusHeader getBiBusHeader()
    {
        return new EnvelopeBiBusHeader();
    }

    /** The bus header seen through typed accessors. */
    public class EnvelopeBiBusHeader
    {
        public UserCapabilityCache getUserCapabilityCache()
        {
            return new UserCapabilityCache(getUserCapabilitiesCache());
        }

        public EnvelopeHdrSession getHdrSession()
        {
            return new EnvelopeHdrSession();
        }
    }

    public class EnvelopeHdrSession
    {
        public EnvelopeSetCookieVars getSetCookieVars()
        {
            return new EnvelopeSetCookieVars();
        }
    }

    public class EnvelopeSetCookieVars
    {
        public void setSetCookie(String name, String value)
        {
            BIBusEnvelope.this.setSetCookie(name, value, -1);
        }
    }
}
