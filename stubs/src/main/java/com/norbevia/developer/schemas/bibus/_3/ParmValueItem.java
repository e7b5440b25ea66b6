/* Stand-in for the BI server SDK type ParmValueItem: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public abstract class ParmValueItem implements java.io.Serializable {
}
