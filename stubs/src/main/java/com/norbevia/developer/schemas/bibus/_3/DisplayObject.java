/* Stand-in for the BI server SDK type DisplayObject: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK bean, equals here compares by identity, not field by field.
 */
public class DisplayObject implements java.io.Serializable {
    private String caption;
    private String name;
    private PromptOption[] promptOptions;
    private String type;
    private String value;
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public PromptOption[] getPromptOptions() { return promptOptions; }
    public void setPromptOptions(PromptOption[] promptOptions) { this.promptOptions = promptOptions; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
