/* Stand-in for the BI server SDK type HdrSession: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK bean, equals and hashCode are not overridden here, so two instances compare by
 * identity.
 */
public class HdrSession implements java.io.Serializable {
    private CookieVar[] cookieVars;
    private EnvironmentVar[] environmentVars;
    private FormFieldVar[] formFieldVars;
    private SetCookieVar[] setCookieVars;
    public CookieVar[] getCookieVars() { return cookieVars; }
    public void setCookieVars(CookieVar[] cookieVars) { this.cookieVars = cookieVars; }
    public EnvironmentVar[] getEnvironmentVars() { return environmentVars; }
    public void setEnvironmentVars(EnvironmentVar[] environmentVars) { this.environmentVars = environmentVars; }
    public FormFieldVar[] getFormFieldVars() { return formFieldVars; }
    public void setFormFieldVars(FormFieldVar[] formFieldVars) { this.formFieldVars = formFieldVars; }
    public SetCookieVar[] getSetCookieVars() { return setCookieVars; }
    public void setSetCookieVars(SetCookieVar[] setCookieVars) { this.setCookieVars = setCookieVars; }
}
