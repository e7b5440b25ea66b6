/* Stand-in for the BI server SDK type MultilingualToken: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualToken implements java.io.Serializable {
    private String locale;
    private String value;
    public MultilingualToken() { }
    public MultilingualToken(String locale, String value) { this.locale = locale; this.value = value; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
