/* Stand-in for the BI server SDK type Guid: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Guid implements java.io.Serializable {
    private String _value;
    public String get_value() { return _value; }
    public void set_value(String _value) { this._value = _value; }
}
