/*
 * Drives the Raas state machines from SAX events and adds a side buffer. While a buffer is active,
 * each start tag, text and end tag is also written to it as plain XML. The buffer can later be
 * copied to the output or re-parsed through another handler. The handler also maps data item refs
 * to names for the crosstab machine, and builds the output namespace from the report name.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RaasHandler extends CCSFormatter
{

	/**
	 * Filled by addReftoHash; a lookup of an unknown ref returns null.
	 */
	private HashMap m_dataitemHash;
	BufferedWriter buffer;
	ByteArrayOutputStream bufferStream;
	/**
	 * When set, the next start or end tag is left out of the buffer. Every start and end tag
	 * clears it, so it covers one tag only.
	 */
	boolean bufferSkipLast;
	
	public RaasHandler()
	{
		super();
		RaasObsFSM fsm = new RaasObsFSM(this);
		m_dataitemHash = new HashMap();
		SetFsm(fsm);
		buffer = null;
		bufferSkipLast = false;
		// The report name defaults to report, and getGeneratedNamespace builds on it.
		setReportName("report");
	}
	
	public String nameElement(String uri)
	{
		// Keeps the last path segment (the whole string when there is no '/'). If it holds '[',
		// the text after the last '[' is kept minus its final two characters; e.g. a/col[Name]]
		// gives col[Name]], then Name.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		//Keep only the text after the last '['
		int end = name.lastIndexOf('[');
		if (end > -1)
			name = name.substring(end+1, name.length() - 2);
		return name;


	}
	
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}
	
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}
	
    public void addReftoHash (String ref, String newRef)
    {
        m_dataitemHash.put(ref, newRef);
    }

    public String lookupDataItemByRef(String ref)
    {
        return (String)m_dataitemHash.get(ref);
    }

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		// Tags reach the buffer as bare local names, without attributes or namespace prefix.
		if (buffer != null)
		{
			if (bufferSkipLast == false)
			{
				try {
					buffer.write("<");
					buffer.write(localName);
					buffer.write(">");
				}
				catch (IOException e) {
					// Buffer write failures are logged rather than thrown, so parsing goes on.
					CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
					CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
				}
			}
		}
		bufferSkipLast = false;
	}
	
	public void characters( char[] ch, int start, int length ) throws SAXException
	{
		super.characters(ch,start,length);
		try
		{
			
			if (buffer != null)
			{
				// Text passes through escapeIfNeeded before it is buffered, while tag names are
				// written as they are.
				buffer.write(escapeIfNeeded(ch,start,length));
			}
		}
		catch (IOException e)
		{
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		try
		{
			if (buffer != null)
			{
				if (bufferSkipLast == false)
				{
					buffer.write("</");
					buffer.write(localName);
					buffer.write(">");
				}
			}
			bufferSkipLast = false;
		}
		catch (IOException e)
		{
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
		}
	}

	public void startBuffer()
	{
		try {
			bufferStream = new ByteArrayOutputStream();
			// Starts a fresh buffer whose characters are UTF-8 encoded into bufferStream.
			buffer = new BufferedWriter(new OutputStreamWriter(bufferStream,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs an active buffer: with buffer null, the flush throws NullPointerException.
	 */
	public void writeBufferToOutput()
	{
		try
		{
			// The flush must come first, because the writer chain may hold characters that have
			// not reached bufferStream yet.
			buffer.flush();
			m_OutputWriter.write(bufferStream.toString("UTF-8"));
			stopBuffer();		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e)
		{
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
		}	
	}
	
	/**
	 * Re-parses the buffered XML with handler h, collecting h's output in memory, appends it to
	 * this handler's output and ends buffering. The buffer must hold one well-formed root for the
	 * SAX parse to succeed. On failure the error is logged, nothing is written, and the buffer
	 * stays active because stopBuffer is not reached.
	 */
	public void writeFormattedBufferOutput(RaasHandler h)
	{
		SAXParser parser;
		try
		{
	        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			h.setOutStream(outStream);
			buffer.flush();
			ByteArrayInputStream bis = new ByteArrayInputStream(bufferStream.toByteArray());
			parser = SAXParserFactoryWrapper.getParser();
			parser.parse(new InputSource(bis), h);
			m_OutputWriter.write(outStream.toString("UTF-8"));
			stopBuffer();
			
		} catch (ParserConfigurationException e) {
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());

		} catch (IOException e) {
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
		} catch (SAXException e) {
			CCSGeneralException ccsge = new CCSGeneralException("PARSE_STREAM_ERROR",e,500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsge.getServerLocaleMessage(), null, null, null, ccsge.getSourceTrace());
		}
	
	}
	
	public void stopBuffer()
	{
		try {
			if (buffer != null)
				buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With buffer null, the SAX callbacks stop copying into it.
		buffer = null;
	}
	
	public void bufferSkipLast()
	{
		bufferSkipLast = true;
	}
	
	public void writeToBuffer(String s)
	{
		try
		{
			buffer.write(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getGeneratedNamespace()
	{
		// The namespace is a fixed prefix followed by the encoded report name.
		String encIdentifier = CCSFormatter.encodeNameForTag(getReportName());
		return "http://developer.norbevia.com/schemas/raas/" + encIdentifier;
	}
}
