/* Stand-in for the BI server SDK type PowerPlay8OptionOutputFormat: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8OptionOutputFormat extends Option {
    private PowerPlay8OptionEnum name;
    private PowerPlay8OutputFormatEnum value;
    public PowerPlay8OptionOutputFormat() { }
    public PowerPlay8OptionOutputFormat(PowerPlay8OptionEnum name, PowerPlay8OutputFormatEnum value) { this.name = name; this.value = value; }
    public PowerPlay8OptionEnum getName() { return name; }
    public void setName(PowerPlay8OptionEnum name) { this.name = name; }
    public PowerPlay8OutputFormatEnum getValue() { return value; }
    public void setValue(PowerPlay8OutputFormatEnum value) { this.value = value; }
}
