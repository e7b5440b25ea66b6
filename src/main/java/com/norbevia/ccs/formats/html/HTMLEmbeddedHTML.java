package com.norbevia.ccs.formats.html;

/**
 * States to process embedded HTML elements.
 */
public class HTMLEmbeddedHTML extends AHTMLElement {

    /**
     * Default constructor
     *
     * @param handler an associated handler.
     */
    public HTMLEmbeddedHTML(HTMLHandler handler) {
        super(handler);
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#processEvent(int)
     */
    public void processEvent(int evt) {
        switch (evt) {
            case 3901:
                // 3901 ends the embedded HTML and pops this state.
                handler.popFsm();
                break;
            case 1080: // RecordTextNode
                handler.RecordTextNodeOn();
                break;
            case 1081: // RecordTextNodeOff
                // The recorded text is written as is, with no escaping, so it reaches the output
                // as markup.
                handler.write(handler.getTextNode());
                handler.RecordTextNodeOff();
                break;
        }
    }


}
