/*
 * Passes a SAX stream through LdxHandler with a ContextFilterObserver as its state machine, and
 * records raw XML between startRecording and stopRecording calls. Each kept recording becomes one
 * reportElement. startDocument opens the result set with the output namespace; endDocument adds a
 * single filterResult wrapper around all recordings, omitted when none were kept, and then closes
 * the set.
 */
package com.norbevia.ccs.filter;

import com.norbevia.ccs.filter.context.ContextFilterObserver;
import com.norbevia.ccs.fsm.LdxHandler;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	this class is used to process a single object matched to a context 
 *	filter. returns the entire object element and it's children to the
 *	client
 *	 
 */

public class CtxFilterHandler extends LdxHandler
{
	/**
	 * Non-null only while recording; the element and character callbacks use it as the recording
	 * flag.
	 */
	protected StringBuffer m_RecordingBuffer = null;
	protected Vector m_RecordedCells = null;
	protected ContextFilter m_Filter = null;
	protected String m_OutputNS;
	
	protected static String START_RESULT_SET_FMT = "<filterResultSet xmlns=\"%1$s\">";
	
	protected static String START_FILTER_RESULT =
			"<filterResult>" + 
			"<filterType>CONTEXT_SPEC</filterType>" +
			"<filterValue>xml</filterValue>";
	protected static String START_RESULT_VALUE = "<reportElement>";
	protected static String END_RESULT_VALUE = "</reportElement>";
	protected static String END_FILTER_RESULT = "</filterResult>";
	
	
	protected static String END_RESULT_SET = "</filterResultSet>";
		
	
	/**
	 * constructor 
	 * 
	 * @param f
	 * @param ns
	 */
	public CtxFilterHandler(ContextFilter f, String ns)
	{
		SetFsm(new ContextFilterObserver( this));
		m_RecordedCells = new Vector();
		m_Filter = f;
		m_OutputNS= ns;
	}
	
	
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if(m_RecordingBuffer != null)
		{
			m_RecordingBuffer.append("</");
			m_RecordingBuffer.append(localName);			
			m_RecordingBuffer.append(">");
		}

		super.endElement(uri, localName, qName);
	}


	public void startRecording()
	{
		m_RecordingBuffer = new StringBuffer();
	}

	/**
	 * With false the recording is discarded; without an active recording nothing happens.
	 */
	public void stopRecording(boolean useRecording)
	{
		if(null == m_RecordingBuffer)
			return;

		if(useRecording)
			m_RecordedCells.add(m_RecordingBuffer.toString());

		m_RecordingBuffer = null;
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if(m_RecordingBuffer != null)
		{
			// Only the local name is appended, so prefixes and attributes are not reproduced in
			// the recording.
			m_RecordingBuffer.append("<");
			m_RecordingBuffer.append(localName);
            
            // Only "cell" elements get a default xmlns: the output namespace when it is non-empty,
            // otherwise a fixed schema namespace.
            if(localName.equals("cell")){
                if (m_OutputNS != null && !"".equals(m_OutputNS)){
                    m_RecordingBuffer.append( " xmlns=\"" + m_OutputNS +"\""); 
                }
                else{
                    m_RecordingBuffer.append( " xmlns=\"http://developer.norbevia.com/schemas/rds/contentmodel/1\"");
                }
            }
            m_RecordingBuffer.append(">");
		}
	}


	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if(m_RecordingBuffer != null)
		{
			m_RecordingBuffer.append(escapeIfNeeded(ch, start, length));
		}
	}


	public ContextFilter getFilter()
	{
		return m_Filter;
	}


	/**
	 * Example: two recordings produce the filter-result opening, two reportElement blocks, its
	 * closing and then the set's end tag; with none, only the set's end tag is written.
	 */
	public void endDocument() throws SAXException 
	{
		int i = 0;
		boolean has_data = false;
		for (i = 0; i < m_RecordedCells.size(); i++)
		{
			if (!has_data) { write(START_FILTER_RESULT); has_data = true;}
			write(START_RESULT_VALUE);
			write((String)m_RecordedCells.get(i));
			write(END_RESULT_VALUE);		
		}
		if (has_data) {write(END_FILTER_RESULT);  }
		write(END_RESULT_SET);
		super.endDocument();
	}
	
	public void startDocument() throws SAXException 
	{
		// String.format renders a null namespace as the text "null".
		String s = String.format(START_RESULT_SET_FMT,m_OutputNS);
		write(s);
	}
}
