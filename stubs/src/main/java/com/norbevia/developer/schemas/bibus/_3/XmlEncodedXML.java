/* Stand-in for the BI server SDK type XmlEncodedXML: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class XmlEncodedXML implements java.io.Serializable {
    private String _value;
    public XmlEncodedXML() { }
    public XmlEncodedXML(String _value) { this._value = _value; }
    public String get_value() { return _value; }
    public void set_value(String _value) { this._value = _value; }
}
