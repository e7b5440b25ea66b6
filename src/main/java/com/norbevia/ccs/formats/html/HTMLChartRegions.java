/*
 * Writes a chart's image-map areas: each region becomes a polygon area element whose coords
 * attribute is built from x and y text nodes, followed by a title and alt taken from the region's
 * alternate text or label. The coords attribute stays open until a label, alt text or region end
 * arrives, and writeClosingQuoteForCoord closes it at most once per region. Measures are handed to
 * a nested state that pops itself on 1061, and the end-regions event closes the map and pops this
 * state.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;

public class HTMLChartRegions extends AHTMLElement {

    /**
     * Decides whether End x must write a leading comma; reset at each region start so the first x
     * of a region has none.
     */
    boolean firstX = true;
    String  label;
    String alternateText = null;
    /**
     * True while the coords attribute's opening quote is unmatched; set at region start and
     * cleared by writeClosingQuoteForCoord.
     */
    boolean writeClosingQuotesForCoords = false;

    public HTMLChartRegions(HTMLHandler handler) {
        super(handler);
    }

    public void processEvent(int evt) {

        switch (evt) {

            case 4006 : // Start Label
                writeClosingQuoteForCoord();
                handler.RecordTextNodeOn();
                break;

            case 1060 : // StartMeasures
                // Every event up to End Measures goes to MeasureFSM, so measure content never
                // reaches this switch.
                handler.pushFsm (new MeasureFSM (handler));
                break;

            case 4007 : // End Label
                // label and alternateText are cleared at the start of each region.
                label = handler.getTextNode();
                break;

            case 110002 : // start region
                handler.write("<area shape=\"poly\" nohref=\"nohref\" coords=\"");
                firstX = true;
                label = null;
                alternateText = null;
                writeClosingQuotesForCoords = true;
                break;

            case 110003 : // end region

                // Closes coords here too in case the region had neither a label nor alt text.
                writeClosingQuoteForCoord();

                String title = "";

                // Alternate text wins over the label; when both are null or empty, title and alt
                // are written as empty strings.
                if (alternateText != null && !"".equals(alternateText))
                {
                    title = Utilities.escapeXML(alternateText);
                }
                else if(label != null && !"".equals(label))
                {
                    title = Utilities.escapeXML(label);
                }

                // the same text is used for the title and the alt
                handler.writeAttribute("title", title);
                handler.writeAttribute("alt", title);

                if (handler.isGeneratingA11Y())
                {
                    handler.writeAttribute("tabindex", "-1");
                }

                handler.write("/>");
                break;

            case 110010: // Start x
                handler.RecordTextNodeOn();
                break;

            case 110011: // End x
                // Only x values after the first get a comma, while y always does since it follows
                // an x, so points (10,20) and (30,40) yield 10,20,30,40.
                if (firstX == false) {
                    handler.write(",");
                }
                else {
                    firstX = false;
                }

                handler.write(handler.getTextNode());
                handler.RecordTextNodeOff();
                break;

            case 110012: // Start y
                handler.RecordTextNodeOn();
                break;
            case 110013: // End y
                handler.write(",");
                handler.write(handler.getTextNode());
                handler.RecordTextNodeOff();
                break;

            case 150151: //End regions
                handler.writeClose("map");
                handler.popFsm();
                break;

            case 150203: //End alt text
                alternateText = handler.getTextNode();
                break;

            case 150202: //Start alt text
                writeClosingQuoteForCoord();
                handler.RecordTextNodeOn();
                break;
        }
    }

    /**
     * Safe to call repeatedly: the flag makes only the first call in a region write the quote.
     */
    private void writeClosingQuoteForCoord() {

        if (writeClosingQuotesForCoords == true) {
            handler.write("\"");
            writeClosingQuotesForCoords = false;
        }

    }

    public void reset() {}

    class MeasureFSM implements LdxHandler.FilterFSM {
	    LdxHandler m_handler = null;
	
	    /**
	     * Constructor with the handler whose state is popped at the end of the measures.
	     * 
	     * @param handler the handler used by this state
	     */
	    public MeasureFSM (LdxHandler handler) {
	        m_handler = handler;
	    }		
	    
        public void processEvent(int evt) {

                switch (evt) {
                case 1061: // End Measures
                        m_handler.popFsm();
                        break;
                }
                
        }
        public void reset() {}
    }
}
