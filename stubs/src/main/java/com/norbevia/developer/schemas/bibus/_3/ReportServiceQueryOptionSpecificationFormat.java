/* Stand-in for the BI server SDK type ReportServiceQueryOptionSpecificationFormat: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No equals or hashCode here, unlike the SDK bean, so two instances compare by identity.
 */
public class ReportServiceQueryOptionSpecificationFormat extends Option {
    private ReportServiceQueryOptionEnum name;
    private SpecificationFormatEnum value;
    public ReportServiceQueryOptionEnum getName() { return name; }
    public void setName(ReportServiceQueryOptionEnum name) { this.name = name; }
    public SpecificationFormatEnum getValue() { return value; }
    public void setValue(SpecificationFormatEnum value) { this.value = value; }
}
