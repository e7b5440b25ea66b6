/* Stand-in for the BI server SDK type QueryOptions: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class QueryOptions implements java.io.Serializable {
    private EncodingEnum dataEncoding;
    private java.math.BigInteger maxObjects;
    public EncodingEnum getDataEncoding() { return dataEncoding; }
    public void setDataEncoding(EncodingEnum dataEncoding) { this.dataEncoding = dataEncoding; }
    public java.math.BigInteger getMaxObjects() { return maxObjects; }
    public void setMaxObjects(java.math.BigInteger maxObjects) { this.maxObjects = maxObjects; }
}
