/* Stand-in for the BI server SDK type RunOptionAnyURI: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionAnyURI extends Option {
    private RunOptionEnum name;
    private String value;
    public RunOptionEnum getName() { return name; }
    public void setName(RunOptionEnum name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
