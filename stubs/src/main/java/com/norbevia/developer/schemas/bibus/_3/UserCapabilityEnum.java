/* Stand-in for the BI server SDK type UserCapabilityEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class UserCapabilityEnum implements java.io.Serializable {
    public static final UserCapabilityEnum canReceiveDetailedErrors = new UserCapabilityEnum("canReceiveDetailedErrors");
    private final String _value;
    protected UserCapabilityEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
