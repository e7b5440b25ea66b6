package com.norbevia.ccs.formats.dataset;

/**
 * This class deals with bookmarks. bookmarks are currently treated as a UnSupported object
 */
public class DatasetBookmark extends ADatasetElement {

    public DatasetBookmark(DatasetHandler handler) {
        super(handler);
    }

    @Override
    public void processEvent(int event) {

        switch (event) {

        // Inside a list or crosstab, the item slot gets "Unsupported" in place of content; a
        // single object writes nothing.
        case 4002:
            if (!handler.get_isSingleObject()) {
                handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
            }
            break;
        // The end event removes this handler from the stack.
        case 4003:
            handler.popFsm();
            break;

        }
    }
}
