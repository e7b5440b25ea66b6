/* Stand-in for the BI server SDK type ReportView: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportView extends BaseReport {
    private StringProp routingServerGroup;
    public StringProp getRoutingServerGroup() { return routingServerGroup; }
    public void setRoutingServerGroup(StringProp routingServerGroup) { this.routingServerGroup = routingServerGroup; }
}
