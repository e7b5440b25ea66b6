/* Stand-in for the BI server SDK type AsynchDetailContext: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailContext extends AsynchDetail {
    private XmlEncodedXML context;
    public XmlEncodedXML getContext() { return context; }
    public void setContext(XmlEncodedXML context) { this.context = context; }
}
