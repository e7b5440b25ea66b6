/* Stand-in for the BI server SDK type CAM: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class CAM implements java.io.Serializable {
    private CAMPassport cAMPassport;
    private CAMException exception;
    private String action;
    public CAMPassport getCAMPassport() { return cAMPassport; }
    public void setCAMPassport(CAMPassport cAMPassport) { this.cAMPassport = cAMPassport; }
    public CAMException getException() { return exception; }
    public void setException(CAMException exception) { this.exception = exception; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
