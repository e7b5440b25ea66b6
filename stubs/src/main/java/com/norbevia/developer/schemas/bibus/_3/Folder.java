/* Stand-in for the BI server SDK type Folder: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Folder extends BaseClass {
}
