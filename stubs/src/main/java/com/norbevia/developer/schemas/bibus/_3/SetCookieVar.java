/* Stand-in for the BI server SDK type SetCookieVar: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two cookies with the same fields are still
 * unequal.
 */
public class SetCookieVar implements java.io.Serializable {
    private int maxAge;
    private String name;
    private String path;
    private String value;
    private String domain;
    private boolean secure;
    public SetCookieVar() { }
    public SetCookieVar(String domain, int maxAge, String name, String path, boolean secure, String value) { this.domain = domain; this.maxAge = maxAge; this.name = name; this.path = path; this.secure = secure; this.value = value; }
    public int getMaxAge() { return maxAge; }
    public void setMaxAge(int maxAge) { this.maxAge = maxAge; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public boolean isSecure() { return secure; }
    public void setSecure(boolean secure) { this.secure = secure; }
}
