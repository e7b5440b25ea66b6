/* Stand-in for the BI server SDK type Output: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK bean, equals compares by identity, not by field.
 */
public class Output extends BaseClass {
    private Base64BinaryMIMEProp data;
    private UnsignedLongProp dataSize;
    private StringProp dataType;
    private StringProp locale;
    public Base64BinaryMIMEProp getData() { return data; }
    public void setData(Base64BinaryMIMEProp data) { this.data = data; }
    public UnsignedLongProp getDataSize() { return dataSize; }
    public void setDataSize(UnsignedLongProp dataSize) { this.dataSize = dataSize; }
    public StringProp getDataType() { return dataType; }
    public void setDataType(StringProp dataType) { this.dataType = dataType; }
    public StringProp getLocale() { return locale; }
    public void setLocale(StringProp locale) { this.locale = locale; }
}
