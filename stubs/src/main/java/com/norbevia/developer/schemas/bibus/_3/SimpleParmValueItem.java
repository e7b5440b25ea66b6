/* Stand-in for the BI server SDK type SimpleParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class SimpleParmValueItem extends ParmValueItem {
    private String display;
    private String use;
    private boolean inclusive;
    public String getDisplay() { return display; }
    public void setDisplay(String display) { this.display = display; }
    public String getUse() { return use; }
    public void setUse(String use) { this.use = use; }
    public boolean isInclusive() { return inclusive; }
    public void setInclusive(boolean inclusive) { this.inclusive = inclusive; }
}
