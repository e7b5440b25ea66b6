/*
 * Merges a dashboard spec with per-portlet XML streams into one XML output using StAX. Callers
 * register each portlet's stream with addInputStream under the id that the spec's fragment
 * elements name, and must do so before parseDashboard, which sizes the reference maps from the
 * portlet count. parseDashboard copies the spec, replacing references and styles elements with
 * sections read from every portlet and each fragment with that portlet's content. Each portlet
 * reader is read forward once: writeReferences reads up to filterResult, writeContent up to
 * styleGroup, and writeStyles the rest. The sections come out right only when the spec lists
 * references before fragments and fragments before styles.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.fsm.LdxHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.dom4j.Document;

public class DashboardComposer {

	Document dashboardSpec;
	OutputStream out;
	Hashtable portlets;
	XMLStreamWriter writer; 
	/**
	 * Names whose own tags and direct text are dropped. Child elements inside them are still
	 * written.
	 */
	HashSet excludedElements;
	/**
	 * Set by writeStart and left unchanged by writeEnd, so text following an excluded element is
	 * also dropped until the next non-excluded start.
	 */
	boolean excludeText;
	/**
	 * Token of the last started element, or -1 after any end tag. The text handlers use it to pick
	 * which text goes through a reference map.
	 */
	int currentTag;
	/**
	 * Both maps are rebuilt on each parseDashboard call, using the prefixes 'R' and 'S'.
	 */
	ReferenceMap refMap, styleMap;
	XMLInputFactory inputFactory;
	/**
	 * Index for the next added stream. Streams get 0, 1, 2 and so on in the order they are added.
	 */
	int numStreams;
	
	public DashboardComposer(OutputStream stream){
		this(stream, null);
	}
	
	public DashboardComposer(OutputStream stream, Document dashboard){
		dashboardSpec = dashboard;
		out = stream;
		portlets = new Hashtable();
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		excludeText = false;
		populateExcludedElements();
		inputFactory = XMLInputFactory.newInstance();
		numStreams = 0;
		try {
			writer = factory.createXMLStreamWriter(out);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
	}
	
	private void populateExcludedElements() {
		excludedElements = new HashSet();
		excludedElements.add("filterResultSet");
		excludedElements.add("filterResult");
		excludedElements.add("filterType");
		excludedElements.add("filterValue");
		excludedElements.add("reportElement");
		
	}

	public void addInputStream(String refId, InputStream inputStream){
		try {
			XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream, "UTF-8");
			Portlet p = new Portlet(numStreams++, reader);
			// A second stream under the same refId replaces the first, but numStreams still
			// advances.
			portlets.put(refId, p);
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException("Cannot open portlet stream " + refId, e);
		}
	}
	
	public void parseDashboard(){
		try {
			// The map sizes use the number of portlets added so far, which is why every
			// addInputStream call must come first.
			refMap = new ReferenceMap('R', portlets.size());
			styleMap = new ReferenceMap('S', portlets.size());
			// The dom4j spec is serialized to text and reparsed so it can be walked as StAX
			// events.
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(dashboardSpec.asXML()));
			int event = 0;
			String localName = "";
			while(reader.hasNext()){
				event = reader.next();
				switch(event){
					case XMLStreamConstants.START_ELEMENT:
						localName = reader.getLocalName();
						if(localName.equals("references")){
							writeReferences();
						} else if(localName.equals("styles")){
							writeStyles();
						} else if(localName.equals("fragment")){
							// The fragment's text names the portlet whose content is written
						}else{
							writer.writeStartElement(localName);
						}
						break;
					case XMLStreamConstants.END_ELEMENT:
						// localName holds the last started element and is cleared after each end.
						// Only an end tag that directly follows a references, styles or fragment
						// start is suppressed, and the end of an element containing children is
						// written.
						if(!localName.equals("references") && 
							!localName.equals("styles") && 
							!localName.equals("fragment")){
							writer.writeEndElement();
						}
						localName = "";
						break;
					case XMLStreamConstants.CHARACTERS:
						if(localName.equals("fragment")){
							// Fragment text is trimmed and used as the portlet id. An unknown id
							// aborts the merge.
							String id = reader.getText().trim();
							Portlet p = (Portlet)portlets.get(id);
							if(p == null){
								throw new IllegalStateException("No portlet added for fragment " + id);
							}
							writeContent(p);
						}else{
							writer.writeCharacters(reader.getText());
						}
						break;
				}
					
			}
			writer.flush();
		} catch (XMLStreamException e) {
			// Any XMLStreamException during the merge is rethrown as IllegalStateException.
			throw new IllegalStateException("Dashboard merge failed", e);
		}
	}
	
	private void writeStyles() throws XMLStreamException {
		// Hashtable iteration order is unspecified, so portlets need not come out in the order
		// they were added. The same holds in writeReferences.
		Iterator it = portlets.values().iterator();
		while(it.hasNext()){
			Portlet p = (Portlet)it.next();
			XMLStreamReader reader = p.reader;
			int streamId = p.index;
			// No end tag is written here for this styleGroup, so it is closed only by end tags
			// read from the portlet's stream.
			writeStart("styleGroup");
			while(reader.hasNext()){
				switch(reader.next()){
					case XMLStreamConstants.START_ELEMENT:
						writeStart(reader.getLocalName());
						break;
					case XMLStreamConstants.END_ELEMENT:
						writeEnd(reader.getLocalName());
						break;
					case XMLStreamConstants.CHARACTERS:
						int token = currentTag;
						switch(token){
							default:
								writeText(reader.getText());
								break;
							case 1100:
								// Text in a 1100 element is rewritten through styleMap with this
								// portlet's index. All other text is copied.
								writeText(styleMap.getMapping(streamId, reader.getText()));
								break;
						}
						break;	
				}
			}
			writer.flush();
		}
	}

	private void writeContent(Portlet p) throws XMLStreamException {
		XMLStreamReader reader = p.reader;
		// All content read for this fragment is wrapped in an item element.
		writer.writeStartElement("item");
		boolean complete = false;
		while(reader.hasNext() && !complete){
			switch(reader.next()){
				case XMLStreamConstants.START_ELEMENT:
					String localName = reader.getLocalName();
					// The styleGroup start is consumed but not written, and the rest of the stream
					// is left for writeStyles.
					if(localName.equals("styleGroup")){
						complete = true;
					}else{
						writeStart(localName);
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					writeEnd(reader.getLocalName());
					break;
				case XMLStreamConstants.CHARACTERS:
					int token = currentTag;
					switch(token){
						default:
							writeText(reader.getText());
							break;
						// Text under 2200 goes through refMap and text under 2400 through
						// styleMap, both keyed by the portlet's index.
						case 2200:
							writeText(refMap.getMapping(p.index, reader.getText()));
							break;
						case 2400:
							writeText(styleMap.getMapping(p.index, reader.getText()));
							break;
					}
					break;	
			}
		}
		writer.writeEndElement();			
		writer.flush();
	}

	private void writeReferences() throws XMLStreamException {
		Iterator it = portlets.values().iterator();
		while(it.hasNext()){
			Portlet p = (Portlet)it.next();
			XMLStreamReader reader = p.reader;
			boolean complete = false;
			int streamId = p.index;
			while(reader.hasNext() && !complete){
				switch(reader.next()){
					case XMLStreamConstants.START_ELEMENT:
						String localName = reader.getLocalName();
						// Stops at the first filterResult start. That start is consumed, so
						// writeContent resumes just after it.
						if(localName.equals("filterResult")){
							complete = true;
						}else{
							writeStart(localName);
						}
						break;
					case XMLStreamConstants.END_ELEMENT:
						writeEnd(reader.getLocalName());
						break;
					case XMLStreamConstants.CHARACTERS:
						int token = currentTag;
						switch(token){
							default:
								writeText(reader.getText());
								break;
							case 2200:
								writeText(refMap.getMapping(streamId, reader.getText()));
								break;
						}
						break;	
				}
			}
			writer.flush();
		}
	}

	
	private void writeEnd(String localName) throws XMLStreamException {
		// After any end tag, text is copied unmapped until another element starts.
		currentTag = -1;
		if(!excludedElements.contains(localName)){
			writer.writeEndElement();
		}
	}
	
	private void writeStart(String localName) throws XMLStreamException {
		// The lookup runs even for excluded names, so currentTag always reflects the element just
		// started.
		currentTag = LdxHandler.lookupToken(localName, true);
		if(!excludedElements.contains(localName)){
			writer.writeStartElement(localName);
			excludeText = false;
		}else{
			// Exclude any characters in this element
			excludeText = true;
		}
	}
	
	private void writeText(String text) throws XMLStreamException {
		if(!excludeText){
			writer.writeCharacters(text); 
		}
	}
	
	/**
	 * Pairs a portlet's reader with the index used as its stream id in both reference maps.
	 */
	private class Portlet{
		
		public int index;
		public XMLStreamReader reader;

		public Portlet(int index, XMLStreamReader reader){
			this.index = index;
			this.reader = reader;
		}
	}
}
