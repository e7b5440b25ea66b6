/* Stand-in for the BI server SDK type PowerPlay8Report: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8Report extends BaseClass {
    private StringProp routingServerGroup;
    public StringProp getRoutingServerGroup() { return routingServerGroup; }
    public void setRoutingServerGroup(StringProp routingServerGroup) { this.routingServerGroup = routingServerGroup; }
}
