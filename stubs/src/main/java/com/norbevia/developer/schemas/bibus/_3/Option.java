/* Stand-in for the BI server SDK type Option: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public abstract class Option implements java.io.Serializable {
}
