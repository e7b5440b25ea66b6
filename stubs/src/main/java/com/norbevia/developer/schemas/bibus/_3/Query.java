/* Stand-in for the BI server SDK type Query: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Query extends BaseClass {
}
