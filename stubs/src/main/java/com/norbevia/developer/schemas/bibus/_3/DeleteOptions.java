/* Stand-in for the BI server SDK type DeleteOptions: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class DeleteOptions implements java.io.Serializable {
}
