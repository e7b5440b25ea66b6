/* Stand-in for the BI server SDK type EnvironmentVar: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class EnvironmentVar implements java.io.Serializable {
    private String name;
    private String value;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
