/* Stand-in for the BI server SDK type RunOptionBoolean: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class RunOptionBoolean extends Option {
    private RunOptionEnum name;
    private boolean value;
    public RunOptionBoolean() { }
    public RunOptionBoolean(RunOptionEnum name, boolean value) { this.name = name; this.value = value; }
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public boolean isValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
}
