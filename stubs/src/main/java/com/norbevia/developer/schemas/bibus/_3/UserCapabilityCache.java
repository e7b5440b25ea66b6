/* Stand-in for the BI server SDK type UserCapabilityCache: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class UserCapabilityCache implements java.io.Serializable {
    private byte[] signature;
    private UserCapabilityEnum[] userCapabilities;
    public byte[] getSignature() { return signature; }
    public void setSignature(byte[] signature) { this.signature = signature; }
    public UserCapabilityEnum[] getUserCapabilities() { return userCapabilities; }
    public void setUserCapabilities(UserCapabilityEnum[] userCapabilities) { this.userCapabilities = userCapabilities; }
}
