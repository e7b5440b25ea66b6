/*
 * Streams SAX element events as JSON text into the inherited output writer. Each element becomes a
 * key, leaf text becomes a quoted string or null, and an element with child elements becomes an
 * object. Tags that MaxOccurs reports as repeatable for the chosen source type open a JSON array,
 * and later same-named siblings at the same depth are appended to it. PrevTag, PrevCloseTag, depth
 * and the two stacks carry state between startElement and endElement calls, so one instance serves
 * one document, fed its events in order.
 */
package com.norbevia.ccs.formats.json;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the JSONHandler
 * 
 */
public class JSONHandler extends CCSFormatter
  {		
	private static final int OPEN  = 1;
	private static final int CLOSE = 0;
	/**
	 * Starts as OPEN so that the first element writes the "{" of the root object; endDocument
	 * writes the matching "}".
	 */
	private int PrevTag = OPEN;
	private String PrevCloseTag = null;	
	private int depth = 0;
	/**
	 * depthStack and arrayTags are pushed and popped together, so each entry pair records an open
	 * JSON array's element name and the depth of its items.
	 */
	private Stack<Integer> depthStack = new Stack<Integer>();
	private Stack<String>  arrayTags = new Stack<String>();
	
	private final static Pattern patternBSlash = Pattern.compile("\\\\");      // \ pattern, single backslash
	private final static Pattern patternBSlashQuote = Pattern.compile("\\\"");
	private final static Pattern patternNL = Pattern.compile("\n"); 
	private final static Pattern patternTAB = Pattern.compile("\t");     
	private final static String  JSON_NULL_Value = "null";
	private MaxOccurs.SourceType	sourceType = MaxOccurs.SourceType.LDX;	
	static Map<String,Boolean>		dataSetArray = null;

  public JSONHandler() {
		this ( MaxOccurs.SourceType.LDX);
	}
	
	/**
	 * LDX builds the repeatable-tag set from the layout schema, and any other type uses the fixed
	 * dataset set; a load failure is only logged, so construction still succeeds.
	 */
	public JSONHandler(MaxOccurs.SourceType tagType) {
		super();
		sourceType = tagType;
		try {
			if (sourceType == MaxOccurs.SourceType.LDX)
				MaxOccurs.initializeLDXTagNames();
			else
				MaxOccurs.initializeDatasetTagNames();
		}
		catch (Exception e) { 
			CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 400 /*HttpServletResponse.SC_BAD_REQUEST*/);
			CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), null, null, null, ex.getSourceTrace());  
		}
	}
	
	/**
	 * sourceType keeps its LDX default, and the repeatable-tag set is read from the given schema
	 * stream.
	 */
	public JSONHandler(InputStream is) {
		
		try {			
			MaxOccurs.initializeLDXTagNames(is);
		}
		catch (Exception e) { 
			CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 400 /*HttpServletResponse.SC_BAD_REQUEST*/);
			CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), null, null, null, ex.getSourceTrace());  
		}
	}

	/**
	 * Escapes backslashes, double quotes, new lines and tabs with a backslash
	 * and wraps the result in double quotes.
	 * 
	 * @param text String The text to quote
	 * @return String The quoted text
	 * @throws IOException
	 * @throws NullPointerException
	 */
	private String quote(String text) 
		throws java.io.IOException, NullPointerException {                      

      // Backslashes are escaped first, because escaping them later would double the backslashes
      // added for quotes, newlines and tabs; for example, a"b becomes "a\"b".
      Matcher m1 = patternBSlash.matcher(text);                                 // don't throw Throwable since NullPointerException extends RuntimeException
      text = m1.replaceAll("\\\\\\\\");          // backslash backslash \\
      Matcher m2 = patternBSlashQuote.matcher(text);
      text = m2.replaceAll("\\\\\"");           // backslash " \"  
      Matcher m3 = patternNL.matcher(text);                                     // new line glyph n
			text = m3.replaceAll("\\\\n");
			
			Matcher m4 = patternTAB.matcher(text);                                 // t glyph for tabs
			text = m4.replaceAll("\\\\t");
      return "\""+text+"\"";
	} 

  @Override
  public void startDocument() throws SAXException { 
  }
  
  @Override
  public void endDocument() throws SAXException {
  	try 
  	{
  		// Closes the root object opened by the first startElement.
  		m_OutputWriter.write("}"); //$NON-NLS-1$
  		m_OutputWriter.flush();
		}
		catch (IOException e) { 
			CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 400 /*HttpServletResponse.SC_BAD_REQUEST*/);
			CCSLogger.getInstance().logRuntimeErrorMessage(ex.getServerLocaleMessage(), null, null, null, ex.getSourceTrace());  
			throw new SAXException(e);
		}            			
  }
  
  public void startElement(String uri, String localName, String qName, Attributes attributes) 
    throws SAXException {
    
    boolean tagOpenBracket = true;
    boolean tagComma = true;
    boolean openedArray = false;
    depth++;
    
		try {
			
			// PrevCloseTag is non-null here because PrevTag only becomes CLOSE in endElement,
			// which sets it; the open array ends when the previous sibling was one of its items
			// and this element has a different name.
			if (PrevTag==CLOSE && !arrayTags.empty()) { // need to close off the array
				String lastArrayName = arrayTags.peek();
				
				// a tag with the same name is added to the open array instead
				if (!localName.equals(lastArrayName) && PrevCloseTag.equals(lastArrayName)) {
					m_OutputWriter.write("]");
					arrayTags.pop();
					depthStack.pop();
				}
			}
			    
			// A new array is opened unless this tag is already the open array at this depth; its
			// key is preceded by "{" for the parent's first child, otherwise by ",". Items then go
			// straight into the array, so no key is written for them.
			if (MaxOccurs.contains(localName, sourceType)) {				
				//if not already opened the array
			  if ( !(
			  	  (arrayTags.empty() == false) && 
			  		(localName.equals(arrayTags.peek())) && 
			  		(depth == depthStack.peek().intValue())
			  		) 
			  	) { // dont open an array & add to array			  	
					if (PrevTag==OPEN)  // just opened a tag
					  m_OutputWriter.write("{"); //$NON-NLS-1$ // 1st time round add this
					else
					  m_OutputWriter.write(",");  //$NON-NLS-1$
					  
					m_OutputWriter.write( quote(localName) );
					m_OutputWriter.write(":[");  //$NON-NLS-1$
					depthStack.push(new Integer(depth));				
					arrayTags.push(localName);					
		
			    tagOpenBracket = false;
			    tagComma = false;
					openedArray = true;
				}
			}
			   
			// A same-named sibling of an open array gets only a comma and no key; for example,
			// <a><r>1</r><r>2</r></a> with r repeatable yields {"a":{"r":["1","2"]}}.
			if (PrevTag==CLOSE) {
				if (!arrayTags.empty()) {
					String lastArrayName = arrayTags.peek();
					
					if (!openedArray && localName.equals(lastArrayName)) {
						tagComma = true;
						tagOpenBracket = false;
					}				
				}
				
				if (tagComma)	m_OutputWriter.write(",");
			} else {
				if (tagOpenBracket) m_OutputWriter.write("{"); //$NON-NLS-1$
			}
			if (tagOpenBracket) {
				m_OutputWriter.write( quote(localName));
				m_OutputWriter.write(":");
			}
			
			PrevTag = OPEN;
			RecordTextNodeOn();
		}
		catch (IOException e) { 
			// On a write failure the error is logged and its text is written into the output; no
			// SAXException is raised.
			CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), "startElement", null, null, ex.getSourceTrace());  //$NON-NLS-1$
			try {
				m_OutputWriter.write(e.toString());
			}
			catch (IOException e2) {
				ex = new CCSGeneralException("PARSE_STREAM_ERROR", e2, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), "startElement_2", null, null, ex.getSourceTrace());  //$NON-NLS-1$
			}
		}            
	}

  public void endElement(String uri, String localName, String qName) throws SAXException {
    
		try {
			// The element had child elements, so its object is closed, after first closing any
			// differently named array still open one level deeper; ending a at depth 1 in the
			// example sees r at depth 2, so it writes "]" and then "}".
			if (PrevTag==CLOSE) {	//adjacent tags
				if (arrayTags.empty() == false) {   
					String lastArrayName = arrayTags.peek();											
					if (!localName.equals(lastArrayName) && (depth < depthStack.peek().intValue())) {// is too deep, need to close based on depth and old name						
						m_OutputWriter.write("]");
						arrayTags.pop();
						depthStack.pop();
					}					
				}
				m_OutputWriter.write("}"); //$NON-NLS-1$								
			}
			else
			{
				// A leaf element writes blank or null text as the JSON literal null and anything
				// else as a quoted string.
				String strText = this.getTextNode();
				if (!Utilities.isNullOrBlank(strText))
				{	
					m_OutputWriter.write( this.quote(strText) );
				}
				else
					m_OutputWriter.write( JSON_NULL_Value);
					
				RecordTextNodeOff();												
			}
			PrevCloseTag = localName;
			PrevTag = CLOSE;		
			// depth drops after the close, so the next sibling's startElement reaches the same
			// depth that depthStack recorded for an open array.
			depth--;
		}
		catch (IOException e) { 
			CCSGeneralException ex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), "endElement", null, null, ex.getSourceTrace());  //$NON-NLS-1$
			try {
				m_OutputWriter.write(e.toString());
			}
			catch (IOException e2) {
				ex = new CCSGeneralException("PARSE_STREAM_ERROR", e2, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), "endElement_2", null, null, ex.getSourceTrace());  //$NON-NLS-1$
			}
		}
	}
}; // end class
