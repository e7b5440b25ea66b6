/* Stand-in for the BI server SDK type UserCapabilityEnumArrayProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class UserCapabilityEnumArrayProp implements java.io.Serializable {
    private UserCapabilityEnum[] value;
    public UserCapabilityEnum[] getValue() { return value; }
    public void setValue(UserCapabilityEnum[] value) { this.value = value; }
}
