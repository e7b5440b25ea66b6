/* Stand-in for the BI server SDK type OptionArrayProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class OptionArrayProp implements java.io.Serializable {
    private Option[] value;
    public Option[] getValue() { return value; }
    public void setValue(Option[] value) { this.value = value; }
}
