/* Stand-in for the BI server SDK type RunOptionEncoding: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionEncoding extends Option {
    private RunOptionEnum name;
    private EncodingEnum value;
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public EncodingEnum getValue() { return value; }
    public void setValue(EncodingEnum value) { this.value = value; }
}
