package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;

/**
 * Abstract class for dataset image elements.
 * Builds the image URL for image elements.
 */
public abstract class ADatasetImageElement extends ADatasetElement {

    protected static final String TABLE = "dataTable";
    protected static final String TABLE_ROW = "row";
    protected static final String VERSION_BASE = "versionBase";
    protected static final String PATH_SEPERATOR = "/";

    public ADatasetImageElement(DatasetHandler handler) {
        super(handler);
    }

    /**
     * Builds the image URL. Names beginning with "http", in any case, are used as given. Other
     * names get the gateway, "/", then versionBase and "/" if set. For example, gateway "G",
     * versionBase "v1" and "a.png" give "G/v1/a.png".
     */
    protected void generateImageURL(boolean isSingleObjectCall) {

        // Construct the URL to the Gateway servlet.
        String versionBase = (String) handler.getGlobal(VERSION_BASE);
        StringBuffer uri = new StringBuffer();
        String imageName = handler.getTextNode();

        // if the output is URL, then do not append any thing .
        if (!imageName.regionMatches(true, 0, "http", 0, 4)) {
            uri.append(ConfigMgr.getInstance().getNorbeviaGateway());
            uri.append(PATH_SEPERATOR);
            if (!Utilities.isNullOrEmpty(versionBase)) {
                uri.append(versionBase);
                uri.append(PATH_SEPERATOR);
            }

        }
        uri.append(imageName);

        // Write the URL, or store it in the column map
        if (isSingleObjectCall) {

            handler.write(Utilities.escapeXML(uri.toString()));
        } else {
            // The key is the item number plus "x" (the second item gives "2x"); DatasetCell reads
            // these slots back when it closes the cell.
            handler.get_columnMap().put(handler.get_itemCount() + "x", Utilities.escapeXML(uri.toString()));
        }

    }

    /**
     * Process events for Image elements.
     *
     * @param event - the event id
     */

    @Override
    public void processEvent(int event) {

        // The base class handles the id events first.
        super.processEvent(event);

        switch (event) {
        case 3200:
            handler.RecordTextNodeOn();
            break;

        // The Image name
        case 3201:
            if (handler.get_isSingleObject()) {
                generateImageURL(true);
            } else {
                // In a list report or crosstab, record column mapping and insert <row> mapping
                if (!handler.get_insideCol() && !handler.get_inNestedRow()) {
                    generateImageURL(false);
                }
            }

            break;

        }
    }
}
