/* Stand-in for the BI server SDK type Shortcut: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Shortcut extends BaseClass {
    private BaseClassArrayProp target;
    public BaseClassArrayProp getTarget() { return target; }
    public void setTarget(BaseClassArrayProp target) { this.target = target; }
}
