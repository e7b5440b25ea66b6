/* Stand-in for the BI server SDK type RoutingInfo: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RoutingInfo implements java.io.Serializable {
    private String routingServerGroup;
    public String getRoutingServerGroup() { return routingServerGroup; }
    public void setRoutingServerGroup(String routingServerGroup) { this.routingServerGroup = routingServerGroup; }
}
