/*
 * Echoes the elements of an SAX stream that match the filter's path, inside one filterResultSet,
 * filterResult and reportElement envelope. A position stack keeps one counter per depth, so paths
 * can be built like /a[1]/b[2]. Filters containing "[" are passed to an XPathObserver on every
 * start and end. Other filters are turned into a pattern by Util.regXPath and compared directly,
 * which switches echo mode on at a matching start and off at the matching end.
 */
package com.norbevia.ccs.filter;

import com.norbevia.ccs.filter.XPath.Util;
import com.norbevia.ccs.filter.XPath.XPathObserver;
import com.norbevia.ccs.fsm.LdxHandler;

import java.io.OutputStream;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	this class is used to echo the elements matched by an xpath
 *	filter back to the client
 */

public class XPathFilterHandler extends LdxHandler {
	protected static String START_RESULT_SET_FMT = "<filterResultSet xmlns=\"%1$s\">";
	protected static String END_RESULT_SET = "</filterResultSet>";

	protected XPathFilter m_Filter = null;
	private String filterValue;
	private String regFilterValue;
	private String func;
	
	private boolean containPredicate = false;
	XPathObserver osr;

	public static final int BEGIN = 0;
	public static final int END = 1;
	
	protected Vector PositionStack = new Vector();
	
	/**
	 * Only predicate mode sets this, so outside it a start tag always resets its counter to 1.
	 */
	protected String lastPopTag;
	protected int lastTagType;

	protected static final int STARTTAG = 0;
	protected static final int ENDTAG = 1;
	protected String m_OutputNS;

	/**
	 * constructor
	 * 
	 * @param f
	 * @param ns
	 */
	public XPathFilterHandler(XPathFilter f, String ns) {
		init(f);
		this.m_OutputNS = ns;
	}
	
	private void init(XPathFilter f){
		m_Filter = f;
		this.filterValue = m_Filter.getFilterValue();
		// normalized copy; the field keeps the original value for the output
		String filterValue = this.filterValue;
		if (!filterValue.startsWith("/"))
			filterValue = "/" + filterValue;
		if (filterValue.indexOf("[") > -1)
		{
			containPredicate = true;
			osr = new XPathObserver(this);
			osr.setup(filterValue);
		}
		else
		{
			
			if (filterValue.endsWith("()"))
			{
				int i = filterValue.lastIndexOf("/");
				func = filterValue.substring(i+1);
				filterValue = filterValue.substring(0,i);
			}
			regFilterValue = Util.regXPath(filterValue);
		}
	}

	/**
	 * Sets the output stream before init; the two-argument constructor leaves it unset.
	 */
	public XPathFilterHandler(XPathFilter f, OutputStream ostr, String ns) {
		setOutStream(ostr);
		init(f);
		this.m_OutputNS = ns;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if (PositionStack.size() == 0)
		{
			PositionStack.add(new Integer(1));
		}
		else if (localName.equals(lastPopTag) && lastTagType == ENDTAG)
		{
			int position = ((Integer)(PositionStack.get(m_XpathCursor)));
			PositionStack.set(m_XpathCursor, new Integer(position +1));
		}
		else
		{
			if (PositionStack.size() < m_XpathCursor+1)
			{
				PositionStack.add(new Integer(1));
			}
			else
			{
				PositionStack.set(m_XpathCursor, new Integer(1));
			}
		}

		super.startElement(uri, localName, qName, attributes);
		lastTagType = STARTTAG;
		if (containPredicate)
		{
			String predicate = getXPathLocWithPosition(BEGIN);
			osr.processEvent(predicate, STARTTAG);
		}
		else
		{
			String currentloc = getXPathLocWithPosition(BEGIN);
			if (Util.compare(currentloc, regFilterValue))
			{
				// With a text() function, the element's tags are not written and only the echoed
				// content appears.
				if (func == null || !func.equals("text()"))
					writeOpen(localName);
				setEchoMode(true);
			}
		}
	}

	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (containPredicate)
		{
			// Saved before super.endElement so that the next start tag can tell whether it repeats
			// this name.
			lastPopTag = (String) m_XpathLoc.get(m_XpathCursor-1);
			osr.processEvent(getXPathLocWithPosition(BEGIN), ENDTAG);
			
			lastTagType = ENDTAG;
		}
		else
		{
			if (Util.compare(getXPathLocWithPosition(BEGIN), regFilterValue)) 
			{
				setEchoMode(false);
				
				if (func == null || !func.equals("text()"))
					writeClose(localName);
			}
		}
		
		super.endElement(uri, localName, qName);
	}

	public void startDocument() throws SAXException {
		String s = String.format(START_RESULT_SET_FMT,this.m_OutputNS);
		write(s);
		write("<filterResult>");
		write("<filterType>XPATH</filterType>");
		writeElement("filterValue", filterValue);
		write("<reportElement>");
		flushOutput();
	}

	/**
	 * reportElement is closed even when nothing matched, so the output is always a complete
	 * envelope.
	 */
	public void endDocument() throws SAXException {
		write("</reportElement></filterResult>");
		write(END_RESULT_SET);
		super.endDocument();
	}

	public int getPosition()
	{
		return ((Integer)(PositionStack.get(m_XpathCursor-1))).intValue();
	}

	/**
	 * Example: names [root, row] with positions [1, 3] and endIndex 0 give "/root[1]/row[3]"; a
	 * larger endIndex skips the leading steps.
	 */
	public String getXPathLocWithPosition(int endIndex)
	{
		StringBuffer bu = new StringBuffer();
		for (int i=endIndex; i< m_XpathCursor; i++)
		{
			bu.append("/");
			bu.append(m_XpathLoc.get(i));
			//add position
			bu.append("[" + PositionStack.get(i) + "]");
		}
		return bu.toString();
	}
}
