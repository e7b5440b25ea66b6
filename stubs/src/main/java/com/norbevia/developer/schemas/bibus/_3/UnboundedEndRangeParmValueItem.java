/* Stand-in for the BI server SDK type UnboundedEndRangeParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class UnboundedEndRangeParmValueItem extends ParmValueItem {
    private SimpleParmValueItem start;
    private boolean inclusive;
    public SimpleParmValueItem getStart() { return start; }
    public void setStart(SimpleParmValueItem start) { this.start = start; }
    public boolean isInclusive() { return inclusive; }
    public void setInclusive(boolean inclusive) { this.inclusive = inclusive; }
}
