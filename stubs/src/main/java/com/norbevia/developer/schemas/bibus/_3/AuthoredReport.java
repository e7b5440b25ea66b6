/* Stand-in for the BI server SDK type AuthoredReport: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AuthoredReport extends BaseReport {
    private StringProp routingServerGroup;
    private AnyTypeProp specification;
    public StringProp getRoutingServerGroup() { return routingServerGroup; }
    public void setRoutingServerGroup(StringProp routingServerGroup) { this.routingServerGroup = routingServerGroup; }
    public AnyTypeProp getSpecification() { return specification; }
    public void setSpecification(AnyTypeProp specification) { this.specification = specification; }
}
