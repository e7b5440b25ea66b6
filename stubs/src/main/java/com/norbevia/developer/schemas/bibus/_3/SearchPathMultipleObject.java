/* Stand-in for the BI server SDK type SearchPathMultipleObject: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class SearchPathMultipleObject implements java.io.Serializable {
    private String _value;
    public String get_value() { return _value; }
    public void set_value(String _value) { this._value = _value; }
}
