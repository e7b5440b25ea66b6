/* Stand-in for the BI server SDK type CAF: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class CAF implements java.io.Serializable {
    private String secureState;
    public String getSecureState() { return secureState; }
    public void setSecureState(String secureState) { this.secureState = secureState; }
}
