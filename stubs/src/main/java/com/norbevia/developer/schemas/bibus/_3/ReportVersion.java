/* Stand-in for the BI server SDK type ReportVersion: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportVersion extends BaseClass {
}
