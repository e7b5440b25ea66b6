/* Stand-in for the BI server SDK type ContextOptionFormat: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ContextOptionFormat extends Option {
    private ContextOptionEnum name;
    private ContextFormatEnum value;
    public ContextOptionEnum getName() { return name; }
    public void setName(ContextOptionEnum name) { this.name = name; }
    public ContextFormatEnum getValue() { return value; }
    public void setValue(ContextFormatEnum value) { this.value = value; }
}
