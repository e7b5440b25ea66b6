/* Stand-in for the BI server SDK type DrillOptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class DrillOptionEnum implements java.io.Serializable {
    public static final DrillOptionEnum down = new DrillOptionEnum("down");
    public static final DrillOptionEnum up = new DrillOptionEnum("up");
    private final String _value;
    protected DrillOptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
