/*
 * Writes a text item as a span, optionally wrapped in a bookmark link. A raw value recorded
 * between 1080 and 1081 is written at 2501 only when no formatted value (3800/3801) was written.
 * Events 6002/6003 open an a tag whose href points to the recorded bookmark anchor. This tag is
 * closed at 2501 before popping.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.utility.Utilities;

/**
 * <p>
 * HTMLText
 * </p>
 * 
 */
public class HTMLText extends AHTMLSpanElement {

    private static final String LINK_TAG = "a";
    private static final String CLOSE_HREF = "\">";
    private static final String HREF = " href=\"#";
    private static final String LINK_BEGIN = "<a";

    private String value = null;
    boolean hasFormatVal = false;
    boolean hasBookmarkLink = false;

    private String bmrklink = null;

    public HTMLText(HTMLHandler handler) {
        super(handler);
    }

    @Override
    public void reset() {
        super.reset();
        value = null;
        // Clears per-item state, so a reused instance does not carry a value or link into the next
        // item.
        hasFormatVal = false;
        hasBookmarkLink = false;
    }

    @Override
    public void processEvent(int eventId) {
        super.processEvent(eventId);

        switch (eventId) {
        case 1080:
            handler.RecordTextNodeOn();
            break;

        case 1081:
            value = handler.getTextNode();
            handler.RecordTextNodeOff();
            break;

        case 2501:
            // For example, if 1081 gives "Total" and no 3800 arrives, the span holds Total. With
            // 3800, the formatted text was already written at 3801.
            if (!hasFormatVal && null != value) {
                writeSpan(value);
            }
            if (hasBookmarkLink) {
                handler.writeClose(LINK_TAG);
            }
            handler.popFsm();
            break;
        case 3800: 
        	hasFormatVal = true;
            handler.RecordTextNodeOn();
            break;
        case 3801:
            writeSpan(handler.getTextNode());
            handler.RecordTextNodeOff();
            break;
        case 6002:
            handler.RecordTextNodeOn();
            // The a start tag is written before any span, and recording starts for the bookmark
            // name.
            handler.write(LINK_BEGIN);
            break;
        case 6003:
            // Combine the link to the bookmark and use it when writing the href
            handler.write(new StringBuilder(HREF).append(Utilities.escapeXML(handler.getTextNode()))
                    .append(CLOSE_HREF).toString());
            // Tells 2501 to close the a tag after the span.
            hasBookmarkLink = true;
            handler.RecordTextNodeOff();
            break;
        }

    }
}
