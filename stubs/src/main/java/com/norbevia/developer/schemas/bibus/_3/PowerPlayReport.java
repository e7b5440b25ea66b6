/* Stand-in for the BI server SDK type PowerPlayReport: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlayReport extends BaseClass {
    private StringProp gateway;
    public StringProp getGateway() { return gateway; }
    public void setGateway(StringProp gateway) { this.gateway = gateway; }
}
