/* Stand-in for the BI server SDK type RunOptionData: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionData extends Option {
    private RunOptionEnum name;
    private DataEnum value;
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public DataEnum getValue() { return value; }
    public void setValue(DataEnum value) { this.value = value; }
}
