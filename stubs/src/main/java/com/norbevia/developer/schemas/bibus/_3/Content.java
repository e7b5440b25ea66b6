/* Stand-in for the BI server SDK type Content: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Content extends BaseClass {
}
