/* Stand-in for the BI server SDK type UpdateOptions: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class UpdateOptions implements java.io.Serializable {
}
