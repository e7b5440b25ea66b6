/* Stand-in for the BI server SDK type BoundRangeParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BoundRangeParmValueItem extends ParmValueItem {
    private SimpleParmValueItem end;
    private SimpleParmValueItem start;
    private boolean inclusive;
    public SimpleParmValueItem getEnd() { return end; }
    public void setEnd(SimpleParmValueItem end) { this.end = end; }
    public SimpleParmValueItem getStart() { return start; }
    public void setStart(SimpleParmValueItem start) { this.start = start; }
    public boolean isInclusive() { return inclusive; }
    public void setInclusive(boolean inclusive) { this.inclusive = inclusive; }
}
