/* Stand-in for the BI server SDK type AsynchSpecification: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchSpecification implements java.io.Serializable {
}
