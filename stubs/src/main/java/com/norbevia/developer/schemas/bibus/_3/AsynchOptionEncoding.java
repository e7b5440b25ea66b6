/* Stand-in for the BI server SDK type AsynchOptionEncoding: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionEncoding extends Option {
    private AsynchOptionEnum name;
    private EncodingEnum value;
    public AsynchOptionEncoding() { }
    public AsynchOptionEncoding(AsynchOptionEnum name, EncodingEnum value) { this.name = name; this.value = value; }
    public AsynchOptionEnum getName() { return name; }
    public void setName(AsynchOptionEnum name) { this.name = name; }
    public EncodingEnum getValue() { return value; }
    public void setValue(EncodingEnum value) { this.value = value; }
}
