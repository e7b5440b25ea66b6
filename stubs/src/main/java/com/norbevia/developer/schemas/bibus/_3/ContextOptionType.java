/* Stand-in for the BI server SDK type ContextOptionType: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ContextOptionType extends Option {
    private ContextOptionEnum name;
    private ContextTypeEnum value;
    public ContextOptionEnum getName() { return name; }
    public void setName(ContextOptionEnum name) { this.name = name; }
    public ContextTypeEnum getValue() { return value; }
    public void setValue(ContextTypeEnum value) { this.value = value; }
}
