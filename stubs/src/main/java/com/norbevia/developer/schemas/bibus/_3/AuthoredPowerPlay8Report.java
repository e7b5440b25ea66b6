/* Stand-in for the BI server SDK type AuthoredPowerPlay8Report: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AuthoredPowerPlay8Report extends BaseClass {
}
