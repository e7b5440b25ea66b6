/* Stand-in for the BI server SDK type DataEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No fromValue or fromString lookup, unlike the SDK enum.
 */
public class DataEnum implements java.io.Serializable {
    public static final DataEnum previewWithLimitedData = new DataEnum("previewWithLimitedData");
    public static final DataEnum previewWithNoData = new DataEnum("previewWithNoData");
    public static final DataEnum runWithAllData = new DataEnum("runWithAllData");
    private final String _value;
    protected DataEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
