/* Stand-in for the BI server SDK type CAMPassport: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class CAMPassport implements java.io.Serializable {
    private String id;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
