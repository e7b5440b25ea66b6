/* Stand-in for the BI server SDK type Analysis: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Analysis extends BaseClass {
}
