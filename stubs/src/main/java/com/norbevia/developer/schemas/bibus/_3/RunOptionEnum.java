/* Stand-in for the BI server SDK type RunOptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK enumeration, it has no fromValue or readResolve, so text cannot be mapped to a
 * constant and deserialized constants are new objects.
 */
public class RunOptionEnum implements java.io.Serializable {
    public static final RunOptionEnum advancedOutput = new RunOptionEnum("advancedOutput");
    public static final RunOptionEnum attachmentEncoding = new RunOptionEnum("attachmentEncoding");
    public static final RunOptionEnum credentialParameters = new RunOptionEnum("credentialParameters");
    public static final RunOptionEnum data = new RunOptionEnum("data");
    public static final RunOptionEnum outputEncapsulation = new RunOptionEnum("outputEncapsulation");
    public static final RunOptionEnum outputFormat = new RunOptionEnum("outputFormat");
    public static final RunOptionEnum prompt = new RunOptionEnum("prompt");
    public static final RunOptionEnum promptFormat = new RunOptionEnum("promptFormat");
    public static final RunOptionEnum returnOutputWhenAvailable = new RunOptionEnum("returnOutputWhenAvailable");
    public static final RunOptionEnum saveAs = new RunOptionEnum("saveAs");
    public static final RunOptionEnum saveOutput = new RunOptionEnum("saveOutput");
    public static final RunOptionEnum verticalElements = new RunOptionEnum("verticalElements");
    public static final RunOptionEnum xslURL = new RunOptionEnum("xslURL");
    private final String _value;
    protected RunOptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
