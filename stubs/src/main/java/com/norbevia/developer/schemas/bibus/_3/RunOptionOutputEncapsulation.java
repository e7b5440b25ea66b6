/* Stand-in for the BI server SDK type RunOptionOutputEncapsulation: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionOutputEncapsulation extends Option {
    private RunOptionEnum name;
    private OutputEncapsulationEnum value;
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public OutputEncapsulationEnum getValue() { return value; }
    public void setValue(OutputEncapsulationEnum value) { this.value = value; }
}
