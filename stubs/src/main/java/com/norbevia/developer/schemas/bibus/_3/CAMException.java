/* Stand-in for the BI server SDK type CAMException: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class CAMException implements java.io.Serializable {
    private String errorCodeString;
    private PromptInfo promptInfo;
    public String getErrorCodeString() { return errorCodeString; }
    public void setErrorCodeString(String errorCodeString) { this.errorCodeString = errorCodeString; }
    public PromptInfo getPromptInfo() { return promptInfo; }
    public void setPromptInfo(PromptInfo promptInfo) { this.promptInfo = promptInfo; }
}
