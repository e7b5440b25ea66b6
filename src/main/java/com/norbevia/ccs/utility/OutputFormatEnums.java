/*
 * Maps output formats and report capability names to the exact strings used for them, which
 * toString returns; for example formatLDX prints as layoutDataXML.
 */
package com.norbevia.ccs.utility;

public enum OutputFormatEnums
{
    capabilityCanGenerateCSVOutput ("canGenerateCSVOutput"),
    capabilityCanGeneratePDFOutput ("canGeneratePDFOutput"),
    capabilityCanGenerateXLSOutput ("canGenerateXLSOutput"),    
    capabilityCanGenerateXMLOutput ("canGenerateXMLOutput"),
    formatCSV ("CSV"),
    formatPDF ("PDF"),
    formatSpreadsheetML ("spreadsheetML"),
    formatXLWA ("XLWA"),
    formatXlsxData ("xlsxData"),
    formatXML ("XML"),
    formatMHT ("MHT"),
    formatLDX ("layoutDataXML"),
    formatPagedLDX ("pagedLayoutDataXML"),
    formatSingleXLS ("singleXLS"),        
    formatXLS ("XLS"),
    formatHTML ("HTML"),    
    formatHTMLFragment ("HTMLFragment"),
    formatXHTML ("XHTML");

    private final String name;
    
    private OutputFormatEnums(String s) 
    {
        name = s;
    }

    /**
     * Case-sensitive match against that string, never the constant name:
     * formatPDF.equalsName("PDF") is true, equalsName("formatPDF") is false, and null gives false.
     */
    public boolean equalsName(String otherName)
    {
        return (otherName == null) ? false:name.equals(otherName);
    }

    /**
     * Example: formatXML.equalsIgnoreCaseName("xml") is true.
     */
    public boolean equalsIgnoreCaseName(String otherName)
    {
        return (otherName == null) ? false:name.equalsIgnoreCase(otherName);
    }

    public String toString()
    {
        return this.name;
    }
}
