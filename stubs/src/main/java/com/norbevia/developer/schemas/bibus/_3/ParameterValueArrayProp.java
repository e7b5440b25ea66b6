/* Stand-in for the BI server SDK type ParameterValueArrayProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ParameterValueArrayProp implements java.io.Serializable {
    private ParameterValue[] value;
    public ParameterValue[] getValue() { return value; }
    public void setValue(ParameterValue[] value) { this.value = value; }
}
