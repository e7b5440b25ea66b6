/* Stand-in for the BI server SDK type AsynchDetail: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public abstract class AsynchDetail implements java.io.Serializable {
}
