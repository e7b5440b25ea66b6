/* Stand-in for the BI server SDK type Dashboard: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK bean, equals and hashCode are not overridden here, so two instances compare by
 * identity.
 */
public class Dashboard extends BaseClass {
    private BaseClassArrayProp contact;
    private StringProp contactEMail;
    private StringProp defaultDescription;
    private StringProp routingServerGroup;
    public BaseClassArrayProp getContact() { return contact; }
    public void setContact(BaseClassArrayProp contact) { this.contact = contact; }
    public StringProp getContactEMail() { return contactEMail; }
    public void setContactEMail(StringProp contactEMail) { this.contactEMail = contactEMail; }
    public StringProp getDefaultDescription() { return defaultDescription; }
    public void setDefaultDescription(StringProp defaultDescription) { this.defaultDescription = defaultDescription; }
    public StringProp getRoutingServerGroup() { return routingServerGroup; }
    public void setRoutingServerGroup(StringProp routingServerGroup) { this.routingServerGroup = routingServerGroup; }
}
