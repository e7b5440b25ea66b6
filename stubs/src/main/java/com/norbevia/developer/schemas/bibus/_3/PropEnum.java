/* Stand-in for the BI server SDK type PropEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Only these 35 property names exist here, far fewer than the SDK type offers, and unlike it there
 * is no fromValue or fromString lookup and no underscore-prefixed string constant for each name,
 * so a property name held as text cannot be turned back into one of these constants.
 */
public class PropEnum implements java.io.Serializable {
    public static final PropEnum base = new PropEnum("base");
    public static final PropEnum contact = new PropEnum("contact");
    public static final PropEnum contactEMail = new PropEnum("contactEMail");
    public static final PropEnum contentLocale = new PropEnum("contentLocale");
    public static final PropEnum context = new PropEnum("context");
    public static final PropEnum data = new PropEnum("data");
    public static final PropEnum dataSize = new PropEnum("dataSize");
    public static final PropEnum dataType = new PropEnum("dataType");
    public static final PropEnum defaultDescription = new PropEnum("defaultDescription");
    public static final PropEnum defaultName = new PropEnum("defaultName");
    public static final PropEnum defaultOutputFormat = new PropEnum("defaultOutputFormat");
    public static final PropEnum defaultScreenTip = new PropEnum("defaultScreenTip");
    public static final PropEnum displaySequence = new PropEnum("displaySequence");
    public static final PropEnum documentType = new PropEnum("documentType");
    public static final PropEnum email = new PropEnum("email");
    public static final PropEnum executionFormat = new PropEnum("executionFormat");
    public static final PropEnum executionPrompt = new PropEnum("executionPrompt");
    public static final PropEnum gateway = new PropEnum("gateway");
    public static final PropEnum layout = new PropEnum("layout");
    public static final PropEnum locale = new PropEnum("locale");
    public static final PropEnum modificationTime = new PropEnum("modificationTime");
    public static final PropEnum name = new PropEnum("name");
    public static final PropEnum options = new PropEnum("options");
    public static final PropEnum output = new PropEnum("output");
    public static final PropEnum owner = new PropEnum("owner");
    public static final PropEnum parameters = new PropEnum("parameters");
    public static final PropEnum permissions = new PropEnum("permissions");
    public static final PropEnum productLocale = new PropEnum("productLocale");
    public static final PropEnum routingServerGroup = new PropEnum("routingServerGroup");
    public static final PropEnum searchPath = new PropEnum("searchPath");
    public static final PropEnum state = new PropEnum("state");
    public static final PropEnum storeID = new PropEnum("storeID");
    public static final PropEnum target = new PropEnum("target");
    public static final PropEnum userCapabilities = new PropEnum("userCapabilities");
    public static final PropEnum userName = new PropEnum("userName");
    private final String _value;
    protected PropEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
