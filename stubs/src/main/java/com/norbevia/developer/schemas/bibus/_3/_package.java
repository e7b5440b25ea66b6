/* Stand-in for the BI server SDK type _package: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class _package extends BaseClass {
}
