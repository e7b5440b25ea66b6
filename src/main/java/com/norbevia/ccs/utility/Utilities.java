package com.norbevia.ccs.utility;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.EnvironmentVar;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.util.NameValuePair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

/**
 * The class implements and provides utility functions.
 * <p />
 * All methods within this class are static and <code>Utilities</code> is marked as final, therefore, extending
 * <code>Utilities</code> isn't allowed.
 * 
 * @see java.lang.String String
 * @see java.lang.StringBuffer StringBuffer
 * @see java.util.regex.Pattern Pattern
 * @see java.util.regex.Matcher Matcher
 * @see org.dom4j.Element
 */
public final class Utilities {

    /* Copyright Statement */
    public final static String COPYRIGHT_NOTICE = "Licensed Materials - Property of Examplesoft\n" + "\n"
            + "BI and PM: CCS\n" + "\n" + "(C) Copyright Examplesoft 2005, 2009\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Examplesoft.";
    private final static String CDATA_START = "<![CDATA[";
    private final static String CDATA_END = "]]>";
    private final static String SCRIPT_TAG_END = "</script>";
    private final static String NULL_TOKEN = "<NULL>";
    private final static String MIN_TOKEN = "<MIN>";
    private final static String MAX_TOKEN = "<MAX>";
    private final static String NONE_TOKEN = "<NONE>";
    private final static String NUMERIC_FALSE = "0";
    private final static String FALSE = "false";
    private final static String NUMERIC_TRUE = "1";
    private final static String TRUE = "true";
    private static final Pattern urlPattern = Pattern.compile("https?://([-\\w\\.]+)+(:\\d+)*");
    private static final Pattern storeIdPattern = Pattern.compile("^i[a-fA-F0-9]{32}$");
    private static final Pattern cssFilePathPattern = Pattern.compile("^.*\\.css$");
    /**
     * Group 1 takes everything between storeID(" and the last "), newlines included, since [\w\W]
     * matches any character.
     */
    private static final Pattern storeIdPathPattern = Pattern.compile("^storeID\\(" + "\"" + "([\\w\\W]*)\"\\)$");
    public static final String SEARCHPATH_SUFFIX_CHILDREN = "/*";
    public static final String SEARCHPATH_PREFIX_STOREID = "storeID(";
    public static final String SEARCHPATH_SUFFIX_STOREID = ")";
    /**
     * Matches "document(" or "evaluate(" with optional whitespace before the '(', only at the
     * start or after a non-word character; so "mydocument(" passes while "x document (" is
     * rejected.
     */
    private static final Pattern maliciousXPathPatern = Pattern.compile("([^\\w]|^)(document|evaluate)[\\s]*\\(");

    /**
     * Determines whether a String is null or zero-length
     * 
     * @param value
     * @return whether or not the String is null or zero-length
     */
    public static boolean isNullOrEmpty(String value) {
        if (value == null) {
            return true;
        }

        if (value.length() > 0) {
            return false;
        }

        return true;
    }

    /**
     * Determines whether a String is null or whitespace
     * 
     * @param value
     * @return whether or not the String is null or whitespace
     */
    public static boolean isNullOrBlank(String value) {
        boolean result = isNullOrEmpty(value);

        if (result == false) {
            // trim drops every character up to ' ', so a string made only of control characters
            // also counts as blank.
            result = value.trim().length() == 0;
        }

        return result;
    }

    /**
     * Parse an xs:boolean into a boolean. If the value is not valid IllegalArgumentException will be thrown.
     * 
     * @param value
     * @return the boolean representation of the value
     */
    public static boolean parseXMLBoolean(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        // "true" and "false" match in any case, "1" and "0" only exactly; surrounding whitespace
        // is rejected.
        if (value.equalsIgnoreCase(TRUE)) {
            return true;
        }

        if (value.equals(NUMERIC_TRUE)) {
            return true;
        }

        if (value.equalsIgnoreCase(FALSE)) {
            return false;
        }

        if (value.equals(NUMERIC_FALSE)) {
            return false;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Parse an optional xs:boolean into a boolean. If the value is null or empty then the defaultValue will be
     * returned.
     * 
     * @param value
     * @param defaultValue
     * @return the boolean representation of the value, or the default
     */
    public static boolean parseOptionalXMLBoolean(String value, boolean defaultValue) {
        if (isNullOrEmpty(value)) {
            return defaultValue;
        }

        return parseXMLBoolean(value);
    }

    /**
     * Parse an Object containing a xs:boolean into a boolean. If the value is null or empty then the defaultValue will
     * be returned.
     * 
     * @param value
     * @param defaultValue
     * @return the boolean representation of the value, or the default
     */
    public static boolean parseOptionalObjectBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else if (value instanceof String) {
            return parseOptionalXMLBoolean((String) value, defaultValue);
        }
        else {
            // A value that is neither String nor Boolean throws ClassCastException; an empty
            // string gives the default.
            return ((Boolean) value).booleanValue();
        }
    }

    /**
     * Determines the xs:boolean representation of a boolean value
     * 
     * @param value
     * @return the xs:boolean representation of the value
     */
    public static String booleanToXMLBoolean(boolean value) {
        if (value == true) {
            return TRUE;
        }

        return FALSE;
    }

    /**
     * IRI encode a string (optionally keeping '/' intact).
     * 
     * @param name
     * @param keepSlashIntact
     * @return The encoded string
     */
    public static String IRIEncode(String name, boolean keepSlashIntact) {
        return IRIEncode(name, keepSlashIntact, true);
    }

    /**
     * Convert a string to an IRI (International Resource Identifier).
     * 
     * @param name
     *            String to convert
     * @param keepSlashIntact
     *            True if '/' characters are not encoded
     * @param disableUnicodeMapping
     *            If true then characters > '0x00ff' are encoded as _xHHHH
     * @return The encoded string
     */
    public static String IRIEncode(String name, boolean keepSlashIntact, boolean disableUnicodeMapping) {
        return IRIEncode(name, keepSlashIntact, disableUnicodeMapping, false);
    }
    
    /**
     * Convert a string to an IRI (International Resource Identifier).
     * 
     * @param name
     *            String to convert
     * @param keepSlashIntact
     *            True if '/' characters are not encoded
     * @param disableUnicodeMapping
     *            If true then characters > '0x00ff' are encoded as _xHHHH
     * @param doubleUnderscore 
     *            If true then underscores are double encoded i.e. "_x005f"
     * @return The encoded string
     */
    public static String IRIEncode(String name, boolean keepSlashIntact, boolean disableUnicodeMapping, boolean doubleUnderscore) {
        try {
            StringBuffer buffer = new StringBuffer();
            char character;
            for (int i = 0; i < name.length(); i++) {
                character = name.charAt(i);
                if (keepSlashIntact && character == '/') {
                    buffer.append(character);
                }
                else if (character == ' ') {
                    // Written directly because URLEncoder would turn a space into "+".
                    buffer.append("%20");
                }
                else if (character == ';' || (disableUnicodeMapping && character > 255) || (doubleUnderscore && character == '_')) {
                    // These become "_x" plus four hex digits: ';' gives "_x003b" and, when
                    // doubleUnderscore is set, '_' gives "_x005f". Characters above 0xFF take this
                    // form only when disableUnicodeMapping is set.
                    encodeChar(buffer, character);
                }
                else {
                    // Each char is encoded on its own as UTF-8 percent escapes, e.g. 'é' (0xE9)
                    // gives "%C3%A9" and '/' without keepSlashIntact gives "%2F"; letters, digits
                    // and ".-*_" stay as they are.
                    buffer.append(URLEncoder.encode(new String(new char[] { character }), "utf-8"));
                }
            }
            return buffer.toString();
        }
        catch (UnsupportedEncodingException e) {
            // should never occur
            return name;
        }
    }

    /**
     * Escape special characters within a string using entity references
     * 
     * @param value
     *            String to escape.
     * @return The escaped string.
     */
    public static String escapeXML(String value) {
        /*
         * This method escapes the following special characters: & < > ' " {
         */
        StringBuffer sb = new StringBuffer(value);
        int startIndex = 0;

        // '&' must be escaped first; otherwise the '&' starting every entity inserted by the later
        // passes would be rewritten again, turning '<' into "&amp;lt;".
        startIndex = 0;
        while (sb.toString().indexOf('&', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('&', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&amp;");
            // Resuming one character past the start of the inserted entity is enough, since no
            // entity text contains the searched character after its first position; "&amp;" is
            // therefore not matched again.
            startIndex++;
        }

        startIndex = 0;
        while (sb.toString().indexOf('<', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('<', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&lt;");
            startIndex++;
        }

        startIndex = 0;
        while (sb.toString().indexOf('>', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('>', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&gt;");
            startIndex++;
        }

        startIndex = 0;
        while (sb.toString().indexOf('\'', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('\'', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&apos;");
            startIndex++;
        }

        startIndex = 0;
        while (sb.toString().indexOf('"', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('"', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&quot;");
            startIndex++;
        }

        startIndex = 0;
        while (sb.toString().indexOf('{', startIndex) != -1) {
            int index = startIndex = sb.toString().indexOf('{', startIndex);
            sb.deleteCharAt(index);
            sb.insert(index, "&#123;");
            startIndex++;
        }
        return sb.toString();
    }

    /**
     * Unescape entity references within a string into special characters
     * 
     * @param value
     *            String to unescape.
     * @return The unescaped string.
     */
    public static String unescapeXML(String value) {
        /*
         * This method unescapes the following entities: &amp; &lt; &gt; &apos; &quot;
         */
        StringBuffer sb = new StringBuffer(value.length());
        int i = 0;
        while (i < value.length()) {
            // handle &xxx; entity to be replaced
            if (value.charAt(i) == '&') {
                int j = value.indexOf(';', i);
                if (j > -1) {
                    String entityText = value.substring(i + 1, j);
                    // Only these five names are recognised; any other reference, including numeric
                    // ones such as the "&#123;" that escapeXML writes for '{', is copied
                    // unchanged.
                    if (entityText.equals("amp")) { //$NON-NLS-1$
                        sb.append('&');
                    }
                    else if (entityText.equals("lt")) { //$NON-NLS-1$
                        sb.append('<');
                    }
                    else if (entityText.equals("gt")) { //$NON-NLS-1$
                        sb.append('>');
                    }
                    else if (entityText.equals("apos")) { //$NON-NLS-1$
                        sb.append('\'');
                    }
                    else if (entityText.equals("quot")) { //$NON-NLS-1$
                        sb.append('\"');
                    }
                    else {
                        // For an unrecognised name only the '&' is copied and scanning resumes at
                        // the next character, so the rest of the reference passes through as
                        // ordinary text.
                        sb.append(value.charAt(i++));
                        continue;
                    }
                    // use of the entity definition successful, continue
                    // after the ';'
                    i = j + 1;
                }
                else {
                    // no entity escaping needs to be performed, start with '&'
                    sb.append(value.charAt(i++));
                }
            }
            else {
                // a non-escaped character detected, copy to the new string
                // buffer
                sb.append(value.charAt(i++));
            }
        }
        return sb.toString();
    }

    /**
     * Reads all of the lines from the file and returns them as a string value
     * 
     * @param fileName
     * @return the string value of the file contents
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public static String readFile(String fileName) throws UnsupportedEncodingException, IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = null;

        try {
            //Open the file as a stream
            InputStream fileStream = ConfigMgr.getInstance().getFileStream(fileName);
            // Lines are decoded as UTF-8 and joined with no separator, so "a\nb" reads as "ab".
            // Closing the reader also closes the stream from ConfigMgr.
            InputStreamReader inputReader = new InputStreamReader(fileStream, "UTF-8");
            
            //Buffer the stream
            reader = new BufferedReader(inputReader);

            // Read the contents of the file line by line
            String line = reader.readLine();
            while (line != null) {
                fileData.append(line);

                line = reader.readLine();
            }
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    // Ignore and continue
                }
            }
        }

        return fileData.toString();
    }

    /**
     * Process the REST query parameters. Form fields prefixed with "p_" are converted into promptValues elements of
     * the request parameters.
     * 
     * @param envelope
     * @param requestParameters
     * @throws CCSGeneralException
     */
    @SuppressWarnings("unchecked")
    public static void processSimplifiedRESTParameters(BIBusEnvelope envelope, Element requestParameters) throws CCSGeneralException {
    	// Only form fields named "p_..." are used and all others are ignored; "p_Year" becomes the
    	// prompt "Year". Fields are handled in order, so an unsafe name stops with status 400
    	// after earlier fields have already been added to requestParameters.
    	List<NameValuePair> formFields = envelope.getFormFieldValues();
    	for(NameValuePair parameter:formFields) {
			String parameterName = parameter.getName();
            if (parameterName.startsWith("p_")) {
                parameterName = parameterName.substring(2);
                if (isXPathStringSafe(parameterName)) {
                    String parameterValueString = parameter.getValue();
                    // Look up the existing prompt by name without building an XPath expression from the input
                    Element values = null;
                    // A repeated prompt name appends another item to the values of the first
                    // matching promptValues. A match without a values child counts as absent, and
                    // a new promptValues is added.
                    Iterator promptIter = requestParameters.elementIterator("promptValues");
                    while (values == null && promptIter.hasNext()) {
                        Element prompt = (Element) promptIter.next();
                        if (parameterName.equals(prompt.elementText("name"))) {
                            values = prompt.element("values");
                        }
                    }
                    if (values == null) {
                        Element promptValues = requestParameters.addElement("promptValues");
                        promptValues.addElement("name").setText(parameterName);
                        values = promptValues.addElement("values");
                    }
                    parseValueString(values, parameterValueString);
                }
                else {
                    throw new CCSGeneralException("REQUEST_ERROR", 400);
                }
            }
        }
    }

    /**
     * Append a child of QName childName text to the element Node element containing the text childValue.
     * 
     * @param element
     * @param childName
     * @param childValue
     */
    public static void addValueElement(Element element, QName childName, String childValue) {
        element.addElement(childName).setText(childValue);
    }

    private static void parseValueString(Element values, String parameterValueString)
            throws CCSGeneralException {

        // "<NONE>" adds no item, but the caller has already created the named promptValues, so the
        // prompt is present with empty values.
        if (noValue(parameterValueString)) {
            return;
        }

        int i = -1;
        ArrayList<String> pieces = new ArrayList<String>();
        if (parameterValueString.startsWith(CDATA_START)) {
            // For a CDATA-wrapped value the ':' search starts at the first "]]>", so colons inside
            // the CDATA section never split the value into a range. If "]]>" is missing, indexOf
            // returns -1, which the outer indexOf treats as 0, so the search falls back to the
            // first ':' anywhere.
            i = parameterValueString.indexOf(':', parameterValueString.indexOf(CDATA_END));
        }
        else {
            // just a regular, non-cdata parameter
            i = parameterValueString.indexOf(':');
        }
        // Only the chosen ':' splits the value, so further colons stay in the end part: "1:2:3"
        // gives start "1" and end "2:3", and "2005:2009" gives start 2005 and end 2009.
        if (i != -1) {
            String part1, part2;
            // found a range
            part1 = parameterValueString.substring(0, i);
            part2 = parameterValueString.substring(i + 1, parameterValueString.length());
            pieces.add(removeCDATA(part1));
            pieces.add(removeCDATA(part2));
        }
        else {
            // it's not a range, so just convert the pVal with escaping/unescaping
            pieces.add(removeCDATA(parameterValueString));
        }

        if (pieces.size() > 1) {
            // the value string is a range
            Element item = values.addElement("item");
            Element range = item.addElement("RangePValue");
            range.addElement("inclusive").setText("1");
            // "<MIN>" leaves out start and "<MAX>" leaves out end, so "<MIN>:100" is a range with
            // only an end of 100.
            if (hasStart(pieces.get(0))) {
                Element start = range.addElement("start");
                addSimplePValue(pieces.get(0), start);
            }

            if (hasEnd(pieces.get(1))) {
                Element end = range.addElement("end");
                addSimplePValue(pieces.get(1), end);
            }
        }
        else {
            // it's not a range, just use one value
            Element spv = values.addElement("item").addElement("SimplePValue");
            addSimplePValue(pieces.get(0), spv);
        }
    }

    private static String removeCDATA(String input) {
        if (input.startsWith(CDATA_START)) {
            // All CDATA markers are removed and the text is then XML-escaped, except that '{' is
            // kept as is, because addSimplePValue unescapes every value; this keeps characters
            // such as '&' and '<' inside CDATA content from being read as entity references. Plain
            // values are not escaped, so an "&amp;" in them turns into '&'.
            return escapeXML(input.replace(CDATA_START, "").replace(CDATA_END, "")).replace("&#123;", "{");
        }
        return input;
    }

    private static boolean hasStart(String value) {
        if (MIN_TOKEN.equals(value)) {
            return false;
        }

        return true;
    }

    private static boolean hasEnd(String value) {
        if (MAX_TOKEN.equals(value)) {
            return false;
        }

        return true;
    }

    private static boolean noValue(String value) {
        if (NONE_TOKEN.equals(value)) {
            return true;
        }

        return false;
    }

    private static boolean isNullToken(String value) {
        if (NULL_TOKEN.equals(value)) {
            return true;
        }

        return false;
    }

    /**
     * Process a simple parameter value and add required elements.
     * 
     * @param parameterValue
     * @param spv
     */
    public static void addSimplePValue(String parameterValue, Element spv) {
        spv.addElement("inclusive").setText("1");

        // add the value
        Element value = spv.addElement("useValue");
        if (isNullToken(parameterValue)) {
            // "<NULL>" gives both useValue and displayValue an un-namespaced nil="true" and no
            // text; every other value is unescaped before use.
            value.addAttribute(new QName("nil"), "true");
        }
        else {
            value.setText(unescapeXML(parameterValue));
        }

        // add the display value
        Element display = spv.addElement("displayValue");
        if (isNullToken(parameterValue)) {
            display.addAttribute(new QName("nil"), "true");
        }
        else {
            display.setText(unescapeXML(parameterValue));
        }
    }

    /**
     * Creates and adds a single cookie to the HTTP method cookie headers
     * 
     * @param method
     * @param cookies
     */
    public static void addCookiesToMethod(HttpMethodBase method, Cookie[] cookies) {
        String cookieHeader = getCookiesString(cookies);

        // addRequestHeader adds this Cookie header alongside any already present rather than
        // replacing it.
        method.addRequestHeader("Cookie", cookieHeader);
    }

    /**
     * Builds the value of a Cookie header from the supplied cookies
     * 
     * @param cookies
     * @return the cookie header value
     */
    public static String getCookiesString(Cookie[] cookies) {
        String cookieHeader = ""; // next section writes this field
        for (int i = 0; i < cookies.length; i++) {
            // Each pair is followed by "; ", so cookies a=1 and b=2 give "a=1; b=2; ". An empty
            // array gives "" and a null array throws NullPointerException. Names and values are
            // written without encoding.
            cookieHeader = cookieHeader.concat(cookies[i].getName() + "=" + cookies[i].getValue() + "; ");
        }

        return cookieHeader;
    }

    /**
     * Parse the document without validation and disallow external entities
     * 
     * @param text
     *            XML document text.
     * @return The parsed XML document .
     * @throws DocumentException
     *             Document was not well formed xml.
     */
    public static Document parseText(String text) throws DocumentException {
        try {
            SAXReader parser = new SAXReader(false);
            // These features stop the parser from loading external DTDs and resolving external
            // entities. Any failure, including a parser that does not support one of the features,
            // comes back as DocumentException.
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return parser.read(new StringReader(text));
        }
        catch (Exception t) {
            throw new DocumentException(t);
        }
    }

    /**
     * Returns 'configured' SAX reader
     * 
     * @return The 'configured' SAX reader.
     */
    public static SAXReader getSAXReader() {
        try {
            SAXReader parser = new SAXReader(false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return parser;
        }
        catch (Exception e) {
            return new SAXReader(false);
        }
    }

    /**
     * Encode a character.
     * 
     * @param sb
     *            StringBuffer to add encoded character to.
     * @param character
     *            character to be encoded.
     */
    public static void encodeChar(StringBuffer sb, char character) {
        sb.append("_x");
        String hex = Integer.toHexString(character);
        // Integer.toHexString gives lowercase digits without leading zeros, and a char never
        // exceeds 0xFFFF, so the result is always exactly four digits, e.g. 0x3B gives "3b" and
        // then "_x003b".
        int padding = 4 - hex.length();
        while (padding > 0) {
            sb.append('0');
            padding--;
        }
        sb.append(hex);
    }

    /**
     * Determines whether or not the CCS ID is valid
     * @param ccsID
     * @return whether or not the CCS ID is valid
     */
    public static boolean isStoreIdValid(String ccsID) {
    	// The ID must be a lowercase 'i' followed by exactly 32 hex digits, 33 characters in all;
    	// the anchors reject any extra text. A null ID throws NullPointerException.
    	return storeIdPattern.matcher(ccsID).find();
    }
    
    /**
     * Determines if the path uses a valid ID
     * @param searchPath
     * @return whether the path contains a valid ID
     */
    public static boolean isStoreIdPathValid(String searchPath) {
    	//Determine if the path is a search path
    	Matcher matcher = storeIdPathPattern.matcher(searchPath);
        if (matcher.find()) {
        	//If it is, determine if the ID is valid
        	return isStoreIdValid(matcher.group(1));
        }

        //The path is not a storeID path, so it is valid
        return true;
    }
    
    /**
     * Determines whether or not the given path references a CSS file
     * 
     * @param path
     * @return whether or not the given path references a CSS file
     */
    public static boolean isCSSFilePath(String path) {
    	// The match is case-sensitive, so a name ending in ".CSS" is not a CSS path.
    	return cssFilePathPattern.matcher(path).find();
    }
    
    /**
     * With no conversation, "/content/My Folder" yields
     * "/rds/output/searchPath/content/My%20Folder"; characters above 0xFF become _xHHHH rather
     * than percent escapes.
     */
    public static String getSearchUrl(Conversation conv, String searchPath) {
        // The search path will be iri encoded so there is no need to do any url encoding that may be required.
        String urlString = "/rds/" + getReportTypeString(conv) + "/searchPath" + IRIEncode(searchPath, true);
        return urlString;
    }
    
   
    /**
     * A null conversation or a missing pathInfo gives "output". The trailing '/' is part of each
     * prefix, so a pathInfo of exactly "/rds/reportData" also gives "output".
     */
    public static String getReportTypeString(Conversation conv){
    	final String reportData = "reportData";	
    	final String pReportData = "pagedReportData";
    	final String reportOutput = "output";
    	
    	Object pathInfo = conv != null ? conv.getProperty("pathInfo") : null;
    	String pathInfoString = "";
    	
        if (pathInfo != null) {
        	pathInfoString = pathInfo.toString();
        } 
        
       	if(pathInfoString.startsWith("/rds/" + reportData + "/")){
    		return reportData;
    	}
    	else if(pathInfoString.startsWith("/rds/" + pReportData + "/")){
    		return pReportData;
    	}
    	else { // /rds/output/
    		return reportOutput;
    	}	
    	
    }

    /**
     * Allocate a new array of the same type as the argument array and with the specified number of elements, and copy
     * the contents of the original array to the new array.
     * 
     * @param oldArray
     *            the old array, of any type
     * @param newSize
     *            the new number of elements in the array
     * @return a new array with the elements of the old array copied into it
     */
    public static Object resizeArray(Object oldArray, int newSize) {
        // retrieve the size of the original array
        int oldSize = Array.getLength(oldArray);
        // get the type of the original array
        Class<? extends Object> elementType = oldArray.getClass();
        // return null if the argument is not an array
        if (!elementType.isArray()) {
            return null;
        }

        // allocate the new array
        Object newArray = Array.newInstance(elementType.getComponentType(), newSize);
        // Growing keeps all elements and fills the rest with the component type's default, e.g. a
        // length-3 int array resized to 5 ends with two zeros. Shrinking drops the tail. The copy
        // is shallow, and a negative newSize throws NegativeArraySizeException.
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0) {
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        }

        // return the new array
        return newArray;
    }

    /**
     * Creates an HttpClient Connection
     * 
     * @param baseURI
     *            - A possibly local URI to be extracted and used in soap requests.
     * @return A new http client
     */
    public static HttpClient createClientConnection(URI baseURI) throws CCSGeneralException {
        try {
            HttpClient client = new HttpClient();
            // An https base URI gets a client from the CAM factory, an http one keeps the default
            // client with no host set, and a relative one takes its host from the configured
            // gateway URL.
            if (baseURI.isAbsolute()) {
                // Check for a CAM connection (i.e. https)
                try {
                    URL serviceURL = baseURI.toURL();
                    if (serviceURL.getProtocol().equalsIgnoreCase("https")) {
                        // Initialize the CAM factory
                        StringBuffer configBuff = new StringBuffer();
                        configBuff.append("<initializeDocument>");
                        configBuff.append("<serviceID>reportDataService</serviceID>");
                        configBuff.append("</initializeDocument>");
                        CAMFactory camFactory = new CAMFactory();
                        camFactory.initialize(configBuff.toString().getBytes());

                        client = camFactory.createHttpClient(serviceURL);
                    }
                }
                catch (MalformedURLException e) {
                    // A malformed URL is printed and the plain client is returned.
                    e.printStackTrace();
                }
            }
            else {
                HostConfiguration hostConfig = client.getHostConfiguration();
                if (null == hostConfig) {
                    hostConfig = new HostConfiguration();
                }

                String host = hostConfig.getHost();

                if (null == host) {
                	// Use the host of the configured gateway.
                	String cogGwys = ConfigMgr.getInstance().getNorbeviaGateway();
                	URL url = new URL(cogGwys);

                	//Check if host is already set, if set nothing to do 
                    //otherwise set host in the configuration
                	if(host == null) {
                		hostConfig.setHost(url.getHost());
                		client.setHostConfiguration(hostConfig);
                	}
                }
            }

            return client;
        }
        catch (Exception e) {
            // Any other failure, including a null baseURI or an unparsable gateway URL, becomes
            // UNKNOWN with status 500, and the cause is not kept.
            throw new CCSGeneralException("UNKNOWN", 500);
        }
    }

    /**
     * Escapes occurrences of \ and $ in a String so it can be used as the replacement in replaceAll and similar
     * methods
     * 
     * @param replacement
     *            The text to be escaped
     * @return The escaped string
     */
    public static String escapeRegExp(String replacement) {
        // Backslashes are doubled before '$' is escaped; in the other order the backslash added
        // before each '$' would be doubled too. For example, "a$b\c" becomes "a\$b\\c".
        return replacement.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$");
    }

    /**
     * removes hostname from a string
     * 
     * Replace "http(s)://host(:port)" with ""
     * 
     * @param replacement
     *            The text to be replaced
     * @return Initial replacement with hostname replaced by ""
     */
    public static String removeHostnameFromURL(String replacement) {
        // Only the first match is removed, wherever it occurs in the text, and only lowercase
        // "http" or "https" schemes match. The scheme, host and any ":port" are dropped, and the
        // path that follows is kept.
        Matcher urlMatcher = urlPattern.matcher(replacement);
        StringBuffer result = new StringBuffer();

        if (urlMatcher.find()) {
            urlMatcher.appendReplacement(result, "");
        }
        urlMatcher.appendTail(result);

        return result.toString();
    }

    /**
     * Utility to process report spec stripping out namespace declarations and replacing with namespaceless report
     * element
     * 
     * @param reportSpec
     * @return
     */
    public static String removeNamespaceFormSpec(String reportSpec) {
        // Null or empty input returns "", never null.
        if (null != reportSpec && reportSpec.length() > 0) {
            final String REPORT_OPEN_TAG = ">";
            final String REPORT_SEARCH_STRING = "<report";
            // replace report element containing namespaces with plain report element.
            int offset = reportSpec.indexOf(REPORT_OPEN_TAG, reportSpec.indexOf(REPORT_SEARCH_STRING));
            if (offset < 0) {
                offset = 0;
            }
            reportSpec = "<report>" + reportSpec.substring(offset + 1);
        }
        else {
            reportSpec = "";
        }
        return reportSpec;
    }

    /**
     * Adds report name to report specification if it doesn't already contain a <reportName> element
     * 
     * @param reportSpec
     * @param reportName
     * @return
     */
    public static String addReportNameToSpec(String reportSpec, String reportName) {
        // check for existing reportName element
        if (!reportSpec.contains("<reportName>")) {
            // we have to hunt through the document to determine if
            // we are using a namespace prefix or not. For instance we'll just insert the reportName element
            // in front of a modelPath
            reportSpec = reportSpec.replaceFirst("<modelPath>", escapeRegExp("<reportName>" + reportName + "</reportName>"
                    + "<modelPath>"));
        }
        // The inserted text goes through escapeRegExp because replaceFirst treats '$' and '\' in
        // its replacement specially; a name such as "Q$1" would otherwise be read as a group
        // reference. Only the first "<modelPath>" gets the name, a spec without that exact tag is
        // returned unchanged, and one already containing "<reportName>" is never altered.
        return reportSpec;
    }

    /**
     * This utility is to verify that a prompt name or prompt value is not allowing for xpath injection/
     * 
     * @param String
     *            toTest to check for xpath injection
     * @return false if toTest should be rejected, true otherwise
     */
    public static boolean isXPathStringSafe(String toTest) {
        boolean isSafe = true;
        // Null or empty input counts as acceptable.
        if (toTest != null && !"".equals(toTest)) {
            Matcher xpathSafetyMatcher = maliciousXPathPatern.matcher(toTest);
            // Disallow usage of evaluate and document to protect against xpath injection
            if (xpathSafetyMatcher != null && xpathSafetyMatcher.find()) {
                isSafe = false;
            }
        }
        return isSafe;
    }

    /**
     * Utility to create cookies to pass a webcontainer conversation across to bibus
     * 
     * @param conv
     *            conversation containing properties to be passed to bus
     * @return The input conversation's cookie representation, or null if couldn't
     */
    public static Cookie[] httpRequestCookies(Conversation conv) {
        Cookie[] retValue = null;
        if (null != conv) {
            // A conversation that already carries a "cookies" property gets it back unchanged;
            // only otherwise is a cam_passport cookie built from the header.
            retValue = (Cookie[]) conv.getProperty("cookies");
            if (null == retValue) {
                // Any failure here, such as a header without CAM or passport data, makes the
                // method return null.
                try {
                    Cookie passportCookie = new Cookie();

                    passportCookie.setName("cam_passport");
                    BiBusHeader header = conv.getHeader();
                    String camPassport = header.getCAM().getCAMPassport().getId();
                    passportCookie.setValue(camPassport);

                    // URL's Path
                    ConfigMgr configMgr = ConfigMgr.getInstance();
                    passportCookie.setPath(configMgr.getCookiePath());
                    passportCookie.setSecure(configMgr.getCookieSecure());

                    EnvironmentVar[] env = header.getHdrSession().getEnvironmentVars();
                    if (null != env) {
                        // In the absence of server name, we don't need to set domain.
                        String domain = null;
                        // The first HTTP_HOST value wins.
                        for (int index = 0; null == domain && index < env.length; ++index) {
                            EnvironmentVar var = env[index];
                            if ("HTTP_HOST".equals(var.getName())) {
                                domain = var.getValue();
                            }
                        }

                        if (null != domain) {
                            passportCookie.setDomain(domain);
                        }
                    }

                    retValue = new Cookie[] { passportCookie };
                }
                catch (Exception e) {
                    // ignore and return null
                }
            }
        }

        return retValue;
    }

    /**
     * Utility to convert & parse a browser Accept-Language header value to a default locale string format
     * 
     * @param String
     *            acceptLanguageString value of Accept-Language
     * @return defaultLocaleString browser's default language locale
     */
    public static String browserDefaultLocale(String acceptLanguageString) {
        String defaultLocaleString = null;
        if (!Utilities.isNullOrBlank(acceptLanguageString)) {
            // e.g. acceptLanguageString = en-au,en-gb;q=0.8,en-us;q=0.5,en;q=0.3
            int dqTokenIndex = acceptLanguageString.indexOf(",");
            int qTokenIndex = acceptLanguageString.indexOf(";");

            int localeStringLength = -1;
            if (dqTokenIndex > localeStringLength) {
                if (qTokenIndex == -1) {
                    // e.g. acceptLanguageString = en-au,en-gb;
                    localeStringLength = dqTokenIndex;
                }
                else if (dqTokenIndex < qTokenIndex) {
                    // e.g. acceptLanguageString = en-au,en-gb;q=0.8,en-us;q=0.5,en;
                    localeStringLength = dqTokenIndex;
                }
                else { // default covers qTokenIndex < dqTokenIndex && qTokenIndex > localeStringLength
                    // e.g. acceptLanguageString = en-au;q=0.8,en-gb;
                    localeStringLength = qTokenIndex;
                }
            }
            else if (qTokenIndex > localeStringLength) {
                // might not necessarily happen
                localeStringLength = qTokenIndex; // e.g. acceptLanguageString = en-au;q=0.8,
            }
            else {
                // e.g. acceptLanguageString = en-gb
                localeStringLength = acceptLanguageString.length();
            }

            defaultLocaleString = acceptLanguageString.substring(0, localeStringLength);
        }

        return defaultLocaleString;
    }

    /**
     * Returns if the relative url should be used instead of absolute url
     * 
     * @param conv
     *            Interaction conversation information
     * @return boolean indicating whether to use relative url
     */
    public static boolean useRelativeUrl(Conversation conv) {
        boolean useRelativeUrl = false;
        if (null != conv) {
            Object result = conv.getProperty("GENERATE_RELATIVE_URL");

            if (result != null) {
                // Boolean.parseBoolean is true only for "true" in any case; any other value,
                // including "1", means false.
                useRelativeUrl = Boolean.parseBoolean(result.toString());
            }
        }
        return useRelativeUrl;
    }

    /**
     * Returns if the gateway URI should be used
     * 
     * @param conversation
     *            Interaction conversation information
     * @return boolean indicating whether to use the gateway URI or not
     */
    public static boolean useGatewayURI(Conversation conversation) {
        boolean useGatewayURI = false;
        if (null != conversation) {
            Object result = conversation.getProperty("useGatewayURI");
            if (result != null) {
                // Same rule as useRelativeUrl: only "true", in any case, enables it.
                useGatewayURI = Boolean.parseBoolean(result.toString());
            }
        }
        return useGatewayURI;
    }

    /**
     * Convenience method to populate the store ID, search path, and default name properties on an object.
     * 
     * @param obj
     * @param storeID
     */
    public static void updateObj(BaseClass obj, String storeID) {
        // The store ID doubles as the search path here, so a non-blank storeID is used unwrapped
        // as both search path and default name; the storeID("...") form is produced only when
        // storeID is blank.
        updateObj(obj, storeID, storeID);
    }

    /**
     * Convenience method to populate the store ID, search path, and default name properties on an object.
     * 
     * @param obj
     * @param storeID
     * @param searchPath
     */
    public static void updateObj(BaseClass obj, String storeID, String searchPath) {
        // set searchPath, storeID, and default name
        GuidProp guidProp = new GuidProp();
        Guid storeIDValue = new Guid();
        storeIDValue.set_value(storeID);
        guidProp.setValue(storeIDValue);
        obj.setStoreID(guidProp);

        TokenProp defaultName = new TokenProp();
        StringProp searchPathProp = new StringProp();

        // If a search path is specified then we should use this.
        if (!isNullOrBlank(searchPath)) {
            defaultName.setValue(searchPath);
            searchPathProp.setValue(searchPath);
        }
        else {
            defaultName.setValue(storeID);
            // Only reached when searchPath is null or blank; the default name then falls back to
            // the bare store ID.
            searchPathProp.setValue("storeID(\"" + storeID
                    + "\")");
        }
        obj.setSearchPath(searchPathProp);
        obj.setDefaultName(defaultName);
    }

    /**
     * Strips the storeID( ) wrapper from a search path if present. Also handles the case of the search path having
     * '/*' on the end.
     * 
     * @param searchPath
     * @return the search path
     */
    public static String searchPathStripStoreID(String searchPath) {
        // Do any of the conversion for store id's in the search path.
        boolean isChildren = searchPath.endsWith(Utilities.SEARCHPATH_SUFFIX_CHILDREN); // '/*' in search path
                                                                                        // indicates it is to
                                                                                        // retrieve children
        if (searchPath.startsWith(Utilities.SEARCHPATH_PREFIX_STOREID)) {
            if (!isChildren) {
                searchPath = searchPath.substring(Utilities.SEARCHPATH_PREFIX_STOREID.length() + 1, searchPath.length()
                        - Utilities.SEARCHPATH_SUFFIX_STOREID.length() - 1);
            }
            else {
                String searchPathNoID = searchPath.substring(Utilities.SEARCHPATH_PREFIX_STOREID.length() + 1,
                        searchPath.length()
                        - Utilities.SEARCHPATH_SUFFIX_STOREID.length() - 1 - Utilities.SEARCHPATH_SUFFIX_CHILDREN
                        .length());
                searchPath = searchPathNoID + Utilities.SEARCHPATH_SUFFIX_CHILDREN;
            }
        }
        return searchPath;
    }

    /**
     * Removes all occurrences of html javascript tags and contained javascript code from the supplied String text,
     * including multiple script sections.
     * 
     * @param text  String of html to remove javascript tags from
     * @return text with javascript tags & contents removed
     */
    public static String htmlRemoveJavascriptTags(String text) {
        String tempText = null;
        if (null != text) {
            final String scrTagStart = "<script";
            tempText = text;
            // Null input returns null.
            int scrTagStartIndex = tempText.indexOf(scrTagStart);

            // Use while loop on the assumption that the code doesn't know how
            // many script tags are present (0, 1, 2, ...)
            while (-1 != scrTagStartIndex) {
                // Does not need to enforce tag validity as it is only removing
                // the script element and leaving everything else as is.
                int scrTagEndIndex = tempText.indexOf(SCRIPT_TAG_END, scrTagStartIndex);
                // The end tag is searched from the start tag onward, so each removal spans
                // "<script" through "</script>" inclusive, e.g. "a<script>x</script>b" becomes
                // "ab". Matching is case-sensitive, and any tag beginning with "<script" counts.
                if (scrTagEndIndex > scrTagStartIndex && scrTagEndIndex < tempText.length()) {
                    // Remove the script element and its contents.
                    String str1 = tempText.substring(0, scrTagStartIndex);
                    String str2 = tempText.substring(scrTagEndIndex + SCRIPT_TAG_END.length());
                    // After a removal the next search starts at the same index, so a script block
                    // that immediately follows the removed one is also caught.
                    tempText = str1 + str2;
                }
                else {
                    // No closing tag, so continue searching after this one
                    scrTagStartIndex++;
                }
                // Update value of scrTagStartIndex for while loop so it
                // potentially detects further script sections.
                scrTagStartIndex = tempText.indexOf(scrTagStart, scrTagStartIndex);
            }
        }
        return tempText;
    }

    /**
     * Copy contents from source stream to target stream and flush the target
     * 
     * @param target stream to write to
     * @param source stream to read from
     * @throws IOException
     */
    public static void copyStreamToOutput(OutputStream target, InputStream source) throws IOException {
        final int size = 4096;
        byte buf[] = new byte[size];
        BufferedInputStream sourceStream = new BufferedInputStream(source);
        // Only the target is flushed; neither stream is closed, and both stay owned by the caller.
        // The flush matters because this wrapper is discarded on return, and any bytes still in
        // its buffer would otherwise never reach target.
        BufferedOutputStream targetStream = new BufferedOutputStream(target);

        boolean done = false;
        int amount = 0;
        while (!done) {
            amount = sourceStream.read(buf, 0, size);
            if (amount == -1) {
                done = true;
            }
            else {
                targetStream.write(buf, 0, amount);
            }
        }

        // flush target stream
        targetStream.flush();
    }

    /**
     * Builds and returns a list of all of a users capabilities based on envelope header information.
     * 
     * @param envelope
     *            Used as a source of cached user capability data.
     * @return The set of capability values within the supplied envelope.
     */
    public static HashSet<String> getCapabilityValues(BIBusEnvelope envelope) {
        HashSet<String> capabilityValues = new HashSet<String>();
        Element cachedCaps = envelope.getUserCapabilitiesCache().element("userCapabilities");
        if (cachedCaps != null) {
            Iterator iter = cachedCaps.elements("item").iterator();
            List cachedCapability = cachedCaps.elements("item");
            int itemCount = cachedCapability.size();
            Iterator cachedCapIter = iter;
            // Capabilities are read either as "item" children of the first userCapabilities
            // element or, when it has none, as the text of each userCapabilities element itself.
            // Duplicate texts collapse in the set, and no userCapabilities element gives an empty
            // set.
            if (itemCount == 0) {
                itemCount = envelope.getUserCapabilitiesCache().elements("userCapabilities").size();
                cachedCapIter = envelope.getUserCapabilitiesCache().elementIterator("userCapabilities");
            }
            while (cachedCapIter.hasNext()) {
                capabilityValues.add(((Element) cachedCapIter.next()).getText());
            }
        }
        return capabilityValues;
    }

    /**
     * Takes a string value for a user capability enum value and returns the enum entry.
     * 
     * @param value
     * @return The capability enum for the supplied value.
     * @throws CCSGeneralException
     */
    @SuppressWarnings("unchecked")
    public static UserCapabilityEnum getEnumForValue(String value) throws CCSGeneralException {
        Object enumObject = UserCapabilityEnum.canReceiveDetailedErrors;
        Field field;
        try {
            field = UserCapabilityEnum.class.getField(value);
            // For a static field Field.get ignores its instance argument, so the result is the
            // constant whose field name equals value exactly.
            enumObject = (UserCapabilityEnum) field.get(enumObject);
        } catch (Exception e) {
            // An unknown name or a null value (getField throws NullPointerException) both end here
            // as REQUEST_ERROR with status 500.
            throw new CCSGeneralException("REQUEST_ERROR", 500);
        }
        return (UserCapabilityEnum) enumObject;
    }

    /**
     * Convenience class to provide an object made up of four children. Used to avoid creating new classes upon return of
     * Multiple objects.
     * 
     * @param <C1>
     * @param <C2>
     * @param <C3>
     * @param <C4>
     */
    public static class Quadruplet<C1, C2, C3, C4> {
        /**
         * The fields are public and mutable, and there is no equals or hashCode, so instances
         * compare by identity.
         */
        public C1 child1;
        public C2 child2;
        public C3 child3;
        public C4 child4;

        public Quadruplet(C1 child1, C2 child2, C3 child3, C4 child4) {
            this.child1 = child1;
            this.child2 = child2;
            this.child3 = child3;
            this.child4 = child4;
        }
    }
    
    /**
     * Determines if an exception is a CAMSystemFault exception which the caller 
     * can recover from. Should be treated as a login required failure.
     * 
     * @param e
     * @return
     */
    public static boolean isCAMSystemRecoverableFault(CCSException e)
    {
        // A null exception is not an instance of anything, so null gives false.
        if (e instanceof CCSAuthenticationException) {
            return ((CCSAuthenticationException)e).isCAMSystemRecoverableFault();
        }
        else {
            return false;
        }
    }
    
    /**
     * If an exception is a CAMSystemFault exception which the caller 
     * can recover from, an envelope which can be used to get the CAMPassport
     * will be returned. Returns null if the exception is a different type.
     * 
     * @param e
     * @return
     */
    public static BIBusEnvelope getCAMSystemRecoverableFaultEnvelope(CCSException e) {
        BIBusEnvelope camEnvelope = null;
        if (isCAMSystemRecoverableFault(e)) {
            // The cast cannot fail, because isCAMSystemRecoverableFault returns true only for
            // CCSAuthenticationException.
            camEnvelope = ((CCSAuthenticationException)e).getBIBusEnvelope();
        }
        return camEnvelope;
    }
}
