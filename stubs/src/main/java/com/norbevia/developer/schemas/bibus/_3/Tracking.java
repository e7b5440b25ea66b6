/* Stand-in for the BI server SDK type Tracking: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class Tracking implements java.io.Serializable {
    private String requestContext;
    private Object conversationContext;
    public String getRequestContext() { return requestContext; }
    public void setRequestContext(String requestContext) { this.requestContext = requestContext; }
    public Object getConversationContext() { return conversationContext; }
    public void setConversationContext(Object conversationContext) { this.conversationContext = conversationContext; }
}
