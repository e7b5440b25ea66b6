/* Stand-in for the BI server SDK type UnboundedStartRangeParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class UnboundedStartRangeParmValueItem extends ParmValueItem {
    private SimpleParmValueItem end;
    private boolean inclusive;
    public SimpleParmValueItem getEnd() { return end; }
    public void setEnd(SimpleParmValueItem end) { this.end = end; }
    public boolean isInclusive() { return inclusive; }
    public void setInclusive(boolean inclusive) { this.inclusive = inclusive; }
}
