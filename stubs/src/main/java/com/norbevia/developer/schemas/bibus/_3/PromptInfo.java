/* Stand-in for the BI server SDK type PromptInfo: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PromptInfo implements java.io.Serializable {
    private DisplayObject[] displayObjects;
    public DisplayObject[] getDisplayObjects() { return displayObjects; }
    public void setDisplayObjects(DisplayObject[] displayObjects) { this.displayObjects = displayObjects; }
}
