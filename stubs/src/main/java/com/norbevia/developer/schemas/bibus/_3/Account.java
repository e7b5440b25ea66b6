/* Stand-in for the BI server SDK type Account: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Account extends BaseClass {
    private StringProp contentLocale;
    private StringProp email;
    private StringProp productLocale;
    public StringProp getContentLocale() { return contentLocale; }
    public void setContentLocale(StringProp contentLocale) { this.contentLocale = contentLocale; }
    public StringProp getEmail() { return email; }
    public void setEmail(StringProp email) { this.email = email; }
    public StringProp getProductLocale() { return productLocale; }
    public void setProductLocale(StringProp productLocale) { this.productLocale = productLocale; }
}
