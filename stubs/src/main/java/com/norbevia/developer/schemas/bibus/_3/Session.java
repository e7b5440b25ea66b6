/* Stand-in for the BI server SDK type Session: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Session extends BaseClass {
    private UserCapabilityEnumArrayProp userCapabilities;
    public UserCapabilityEnumArrayProp getUserCapabilities() { return userCapabilities; }
    public void setUserCapabilities(UserCapabilityEnumArrayProp userCapabilities) { this.userCapabilities = userCapabilities; }
}
