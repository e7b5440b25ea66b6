/* Stand-in for the BI server SDK type GenericOptionXMLEncodedXML: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class GenericOptionXMLEncodedXML extends Option {
    private String name;
    private XmlEncodedXML value;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public XmlEncodedXML getValue() { return value; }
    public void setValue(XmlEncodedXML value) { this.value = value; }
}
