/* Stand-in for the BI server SDK type Document: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK bean, equals here compares by identity, not field by field.
 */
public class Document extends BaseClass {
    private MultilingualStringProp description;
    private StringProp documentType;
    private MultilingualTokenProp name;
    private MultilingualStringProp screenTip;
    public MultilingualStringProp getDescription() { return description; }
    public void setDescription(MultilingualStringProp description) { this.description = description; }
    public StringProp getDocumentType() { return documentType; }
    public void setDocumentType(StringProp documentType) { this.documentType = documentType; }
    public MultilingualTokenProp getName() { return name; }
    public void setName(MultilingualTokenProp name) { this.name = name; }
    public MultilingualStringProp getScreenTip() { return screenTip; }
    public void setScreenTip(MultilingualStringProp screenTip) { this.screenTip = screenTip; }
}
