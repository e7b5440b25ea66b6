/* Stand-in for the BI server SDK type BaseParameter: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseParameter implements java.io.Serializable {
    private ParameterCapabilityEnum[] capabilities;
    private String name;
    public ParameterCapabilityEnum[] getCapabilities() { return capabilities; }
    public void setCapabilities(ParameterCapabilityEnum[] capabilities) { this.capabilities = capabilities; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
