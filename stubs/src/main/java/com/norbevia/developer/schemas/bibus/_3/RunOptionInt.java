/* Stand-in for the BI server SDK type RunOptionInt: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionInt extends Option {
    private RunOptionEnum name;
    private Integer value;
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public Integer getValue() { return value; }
    public void setValue(Integer value) { this.value = value; }
}
