/* Stand-in for the BI server SDK type Report: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Report extends AuthoredReport {
}
