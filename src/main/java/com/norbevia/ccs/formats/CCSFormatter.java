package com.norbevia.ccs.formats;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base class for output formatters. It holds the linked pre- and postprocessor, the image size and
 * an optional buffer that copies the parsed elements.
 */
public abstract class CCSFormatter extends LdxHandler {
	
	
	protected CCSFormatter preprocessor = null;
	protected APostProcessor postprocessor = null;
	protected StringBuffer recordingBuffer;
	private String m_reportName = null;
	protected int imageWidth;
	protected int imageHeight;
	protected boolean soapencode = false;
	/**
	 * Default web content root, used until setWebcontentRoot is called.
	 */
	protected String webcontentRoot = "/ibmcognos";
	
	protected String gatewayURI = null;
	protected Constants.RequestVersion requestVersion = null;
	protected Locale m_productLocale = null;
	protected boolean m_isAccessibilityFeaturesEnabled = false;

    /**
     * Letters and digits are kept, a space becomes "__" and any other character goes to
     * Utilities.encodeChar. Example: "Q1 Sales" gives "Q1__Sales". A null name throws
     * NullPointerException.
     */
    public static String encodeName(String name)
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < name.length(); ++i)
		{
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c))
			{
				sb.append(c);
			}
			else if (' ' == c)
			{
				sb.append("__");
			}
			else
			{
			    Utilities.encodeChar(sb, c);
			}
		}

		return sb.toString();
	}

	/**
	 * Reverses the "__" and "_x" plus four hex digits forms. A null name returns null. Every '_'
	 * must be followed by another '_', or by 'x' and four more characters, or the index runs past
	 * the end.
	 */
	public static String decodeName(String name)
	{
		if (null == name)
		{
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < name.length(); ++i)
		{
			char c = name.charAt(i);
			if ('_' != c)
			{
				sb.append(c);
			}
			else if ('_' == name.charAt(i + 1))
			{
				sb.append(' ');
				// Skip the second underscore of the pair.
				++i;
			}
			else if ('x' == name.charAt(i + 1))
			{
				String char4 = name.substring(i+2,i+6);
			    try {
					// Example: "_x0041" yields 'A'.
					sb.append((char) Integer.parseInt(char4, 16));
				}
				catch (NumberFormatException nfe)
				{
					// Characters that are not hex are copied back literally as "_x" plus the four
					// characters.
					sb.append("_x").append(char4);
				}
				// Together with the loop increment this skips all six characters of "_xHHHH".
				i += 5;
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

    
    public void setCssSuffix(String cssSuffix) {}

	

	public APostProcessor getPostProcessor() {
		return this.postprocessor;
	}
	
	public void setPostProcessor(APostProcessor pp) {
		this.postprocessor = pp;
	}
	
	public boolean getSOAPEncode() {
		return soapencode;
	}

	public void setSOAPEncode(boolean encode) {
		soapencode = encode;
	}
	
	public void setWidth(Integer w) {
		if (w != null)
			imageWidth = w;
	}
	
	public void setHeight(Integer h) {
		if (h != null)
			imageHeight = h;
	}

	public int getWidth() {
		return imageWidth;
	}
	
	public int getHeight() {
		return imageHeight;
	}

	public CCSFormatter getPreProcessor() {
		return preprocessor;
	}
	
	public void startRecording() {
		// Any earlier recording is discarded. While the buffer is non-null, start tags, end tags
		// and text are copied into it.
		recordingBuffer = new StringBuffer();
	}

	public void stopRecording() {
		recordingBuffer = null;
	}

	public String getRecordedText() {
		return (null != recordingBuffer) ? recordingBuffer.toString() : null;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (recordingBuffer != null) {
			// The closing tag is appended before the base handler processes the end of the
			// element.
			recordingBuffer.append( "</" ).append( localName ).append( ">" );
		}
		super.endElement( uri, localName, qName );
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement( uri, localName, qName, attributes );
		if (recordingBuffer != null) {
			recordingBuffer.append( "<" ).append( localName );
			// Recorded tags carry only the local name with no attributes or prefixes, so
			// styleGroup re-declares its default namespace here.
			if (localName.equals("styleGroup"))
				recordingBuffer.append(" xmlns=\"http://developer.norbevia.com/schemas/rds/contentmodel/1\"");
			recordingBuffer.append( ">" );
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters( ch, start, length );
		if (recordingBuffer != null)
    			recordingBuffer.append( escapeIfNeeded(ch, start, length) );
	}

	
	public void setReportName(String reportName) {
		m_reportName = reportName;
	}

	public String getReportName() {
		return m_reportName;
	}
	
	public void setGatewayURI(String gatewayURI)
	{
	    this.gatewayURI = gatewayURI;
	}

	public String getGatewayURI()
	{
	    // When no gateway is set, the configured gateway is used and cached. Setting null later
	    // triggers the lookup again.
	    if (null == gatewayURI)
	    {
	        gatewayURI = ConfigMgr.getInstance().getNorbeviaGateway();
	    }
	    return gatewayURI;
	}
	
    /*
     * Set the name of the web context root
     */
	public void setWebcontentRoot(String contentRoot)
	{
	  // The preprocessor is kept on the same web content root as this formatter.
	  if(preprocessor != null)
	    {
	       preprocessor.webcontentRoot = contentRoot;
        }
	   this.webcontentRoot = contentRoot;
	}
	
	/*
	* get the name of the web context root
	*/
	public String  getWebcontentRoot()
	{
		return webcontentRoot;
	}

	/**************************************************************************************
	 * Creates a String that is valid as an xml tag for the given name. If necessary, it
	 * prepends the name with an 'e'. This prepend will only take place if the first
	 * character of the encoded name is not a letter. Spaces are encoded as "__" and other
	 * characters that are not letters or digits are encoded by Utilities.encodeChar.
	 *
	 * @param name The name to be encoded for xml tag usage
	 * @return Encoded name.
	 **************************************************************************************/
	public static String encodeNameForTag(String name)
	{
		String retval;
		retval = encodeName(name);
		
		if (null == retval || retval.length() == 0)
			return retval;

		// Example: "2nd Qtr" encodes to "2nd__Qtr", which starts with a digit, so it becomes
		// "e2nd__Qtr". An empty name is returned empty.
		if (Character.isLetter(retval.charAt(0)))
			return retval;
		
		return 'e' + retval;
	}
	
	/**************************************************************************************
	 * Returns the version of the request for which this rds or ldx provider exists
	 *
	 * @return RequestVersion The version of the request for which this rds or ldx provider
	 * exists
	 **************************************************************************************/
	public Constants.RequestVersion getRequestVersion()
	{
	    return requestVersion;
	}
	
    /**************************************************************************************
     * Sets the version of the request for which this rds or ldx provider exists
     *
     * @param requestVersion the version of the request for which this rds or ldx provider
     * exists
     *
     **************************************************************************************/
	public void setRequestVersion(Constants.RequestVersion requestVersion)
	{
	    this.requestVersion = requestVersion;
	}
	/**************************************************************************************
     * Returns the product locale
     *
     * @return Locale The locale for which this content is being translated into.
     **************************************************************************************/
    public Locale getProductLocale() 
    {
        return m_productLocale;
    }

    /**************************************************************************************
     * Sets the the product locale
     *
     * @param productLocale Sets the locale for which this content is being translated into.
     **************************************************************************************/
    public void setProductLocale(Locale productLocale) {
       m_productLocale = productLocale;
    }

    /**************************************************************************************
     * Sets whether or not accessibility is to be enabled
     *
     * @param isAccessibilityFeaturesEnabled TRUE if accessibility is enabled, FALSE otherwise
     **************************************************************************************/
    public void setIsAccessibilityFeaturesEnabled( boolean isAccessibilityFeaturesEnabled )
    {
        this.m_isAccessibilityFeaturesEnabled = isAccessibilityFeaturesEnabled;
    }

    /**************************************************************************************
     * Returns whether or not accessibility is enabled
     *
     * @return m_isAccessibilityFeaturesEnabled TRUE if accessibility is enabled, FALSE otherwise
     **************************************************************************************/
    public boolean getIsAccessibilityFeaturesEnabled()
    {
        return m_isAccessibilityFeaturesEnabled;
    }
}
