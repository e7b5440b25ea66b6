/* Stand-in for the BI server SDK type OrderEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class OrderEnum implements java.io.Serializable {
    public static final OrderEnum ascending = new OrderEnum("ascending");
    public static final OrderEnum descending = new OrderEnum("descending");
    private final String _value;
    protected OrderEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
