/* Stand-in for the BI server SDK type PowerPlay8OptionBoolean: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8OptionBoolean extends Option {
    private boolean value;
    private PowerPlay8OptionEnum name;
    public PowerPlay8OptionBoolean() { }
    public PowerPlay8OptionBoolean(PowerPlay8OptionEnum name, boolean value) { this.name = name; this.value = value; }
    public boolean isValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
    public PowerPlay8OptionEnum getName() { return name; }
    public void setName(PowerPlay8OptionEnum name) { this.name = name; }
}
