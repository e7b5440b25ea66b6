package com.norbevia.ccs.formats.dataset;

/**
 * Base class for Dataset Span elements.
 * Handles span specific common elements.
 */
public class ADatasetSpanElement extends ADatasetElement {


    public ADatasetSpanElement(DatasetHandler handler) {
        super(handler);
    }

    /**
     *
     * Base process events.
     *
     * @param event - the event id
     */
    @Override
    public void processEvent(int event) {

        // This does not call the base class, so the Atom branch never applies here. Recording is
        // switched off at 1011 even when no id is wanted.
        switch (event) {
        case 1010:
            handler.RecordTextNodeOn();
            break;
        case 1011:
            if (handler.get_getID()) {
                handler.writeOpen(ID);
                handler.write(handler.getTextNode());
                handler.writeClose(ID);
                handler.set_getID(false);
                  }
            handler.RecordTextNodeOff();
            break;
        }
    }
}
