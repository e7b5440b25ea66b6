/* Stand-in for the BI server SDK type GenericOptionBoolean: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class GenericOptionBoolean extends Option {
    private String name;
    private boolean value;
    public GenericOptionBoolean() { }
    public GenericOptionBoolean(String name, boolean value) { this.name = name; this.value = value; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
}
