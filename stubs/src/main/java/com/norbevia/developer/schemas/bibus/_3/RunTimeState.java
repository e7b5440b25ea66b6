/* Stand-in for the BI server SDK type RunTimeState: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunTimeState extends BaseClass {
    private AnyTypeProp state;
    public AnyTypeProp getState() { return state; }
    public void setState(AnyTypeProp state) { this.state = state; }
}
