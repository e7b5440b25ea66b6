/* Stand-in for the BI server SDK type Sort: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Sort implements java.io.Serializable {
    private OrderEnum order;
    private PropEnum propName;
    public OrderEnum getOrder() { return order; }
    public void setOrder(OrderEnum order) { this.order = order; }
    public PropEnum getPropName() { return propName; }
    public void setPropName(PropEnum propName) { this.propName = propName; }
}
