/* Stand-in for the BI server SDK type DateTimeProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class DateTimeProp implements java.io.Serializable {
    private java.util.Calendar value;
    public java.util.Calendar getValue() { return value; }
    public void setValue(java.util.Calendar value) { this.value = value; }
}
