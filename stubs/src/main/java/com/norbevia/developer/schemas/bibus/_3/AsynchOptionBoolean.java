/* Stand-in for the BI server SDK type AsynchOptionBoolean: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionBoolean extends Option {
    private AsynchOptionEnum name;
    private boolean value;
    public AsynchOptionBoolean() { }
    public AsynchOptionBoolean(AsynchOptionEnum name, boolean value) { this.name = name; this.value = value; }
    public AsynchOptionEnum getName() { return name; }
    public void setName(AsynchOptionEnum name) { this.name = name; }
    public boolean isValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
}
