package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

public class LDXURL extends ALDXReportElement
{
    /**
     * Set at the start event and read at the end event, so both events see the same decision.
     */
    boolean m_modifyValue = false;
    /** permanent element definitions.*/
    public static final String URL = "url";

    /** The Constructor sets the reference to the handler*/
    public LDXURL(LDXFilterHandler inHandler)
    {
        m_Handler = inHandler;
    }
    
    @Override
    public void processEvent(int eventId)
    {
        super.processEvent(eventId);

        switch(eventId)
        {
            case 3200:
                /**
                 * save the current mode then change it to false. When exiting we need to restore it.
                 * Since we need the url exactly as it is , turn off echo for the nested elements and
                 * in the end event it will be written out.
                 */
                m_OrginalEchoMode = m_Handler.getEchoMode();

                String cversionType = null;
                Conversation conv = m_Handler.getConversation();
                if (null != conv)
                    cversionType = (String) conv.getProperty("versionType");

                // The URL is rewritten only if a version type or version base is set, and only if
                // echo was on. Otherwise nested content passes through unchanged.
                m_modifyValue = (Utilities.isNullOrEmpty(cversionType) && Utilities.isNullOrEmpty(m_Handler.getVersionBase())) ? false : m_Handler.getEchoMode();

                if (m_modifyValue)
                {
                    // Text recording starts before echo is turned off, so nested text is collected
                    // rather than written.
                    m_Handler.RecordTextNodeOn();
                    m_Handler.setEchoMode(false);
                }

                break;

            case 3201:
                if (m_modifyValue)
                {
                    m_Handler.writeOpen("url");
                    String val = m_Handler.getTextNode();
                    if (!Utilities.isNullOrEmpty(val))
                    {
	                    // Query strings, relative paths, absolute http(s) URLs and existing
	                    // graphic references are kept as written.
	                    if(val.startsWith("?") || val.startsWith(".") || val.startsWith("http://") || val.startsWith("https://") || val.startsWith("graphic["))
	                    {
	                        //leave the url as it is
	                    }
	                    else if (val.startsWith("/") && val.contains("?b_action="))
	                    {
	                        //leave the url as it is
	                    }
	                    else
	                    {//need to add graphic[@name="" ] around the url.
	                        // Example: "img/logo.png" becomes graphic[@name="img/logo.png"]. The
	                        // name is escaped here and the whole result is escaped again below.
	                        val = "graphic[@name=\"" + m_Handler.escapeIfNeeded(val) + "\"]";
	                    }
	
	                    val = m_Handler.escapeIfNeeded(val);
                        m_Handler.write(val);
                    }

                    // end the url and turn off text node recording.
                    m_Handler.RecordTextNodeOff();
                    // Echo is restored only when it was switched off at the start event.
                    m_Handler.setEchoMode(m_OrginalEchoMode);//restore the original setting
                }
                // The element ends whether or not the URL was rewritten.
                endFSMElement();
                break;

        }
    }

    @Override
    public String getElementTag()
    {
        return URL;
    }

}
