/* Stand-in for the BI server SDK type FormFieldVar: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class FormFieldVar implements java.io.Serializable {
    private FormatEnum format;
    private String name;
    private String value;
    public FormatEnum getFormat() { return format; }
    public void setFormat(FormatEnum format) { this.format = format; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
