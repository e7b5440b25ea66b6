/*
 * Base state machine for dataset elements that captures an element's id text: event 1010 starts
 * recording the text node, and event 1011 consumes it. All state lives in the shared
 * DatasetHandler, so several subclasses, including image, cell, chart and crosstab handlers, call
 * this processEvent before their own events.
 */
package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.formats.datasetatom.DatasetAtomConstants;
import com.norbevia.ccs.formats.datasetatom.DatasetAtomHandler;
import com.norbevia.ccs.fsm.LdxHandler;

/**
 * Base class for Dataset elements.
 * Implements the common base functions for dataset elements.
 */
public class ADatasetElement implements LdxHandler.FilterFSM {

    protected DatasetHandler handler;
    protected static final String ID = "id";
    protected static final String CLOSE_TAG = ">";


    public ADatasetElement(DatasetHandler handler) {
        this.handler = handler;
    }

    /**
     * Base process events.
     *
     * @param event - the event id
     */
    @Override
    public void processEvent(int event) {

        switch (event) {

        case 1010:
            handler.RecordTextNodeOn();
            break;
        case 1011:
            // Acts only while the handler's getID flag is set; clearing it below means only the
            // first id after set_getID(true) is handled.
            if (handler.get_getID()) {

                // Atom handlers store the text as the prefixed entry ID instead of writing an id
                // element; null text stays null.
                if (handler instanceof DatasetAtomHandler) {
                    handler.set_entryID(handler.getTextNode());
                    if (handler.get_entryID() != null) {
                        handler.set_entryID(DatasetAtomConstants.ID_PREFIX + handler.get_entryID());
                    }
                } else {
                    handler.writeOpen(ID);
                    handler.write(handler.getTextNode());
                    handler.writeClose(ID);
                }

                handler.set_getID(false);
            }
            break;
        }
    }

    /**
     * Nothing to clear here, since this class keeps its state in the handler.
     */
    @Override
    public void reset() {
    }
}
