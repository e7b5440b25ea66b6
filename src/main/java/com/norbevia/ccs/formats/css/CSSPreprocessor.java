/*
 * Collects CSS style groups, drill-target URLs and the document language from LDX events. The
 * CSSObserver state machine routes the events to handlers that call addStyle, addDrillDefinition
 * and setLang. Both maps are LinkedHashMaps, so iteration follows the order in which the keys
 * first appeared. Storing an existing key again replaces its value but keeps its original
 * position.
 */
package com.norbevia.ccs.formats.css;

import com.norbevia.ccs.content.StyleGroup;
import com.norbevia.ccs.formats.CCSFormatter;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This class processes the CSS content items for use by the client of the CCS
 * 
 */
public class CSSPreprocessor extends CCSFormatter
{
	protected Map<String,StyleGroup> styles;
	protected Map<String,String> drillRefs;	// reference name and URL
	protected String lang;
	protected String m_cssSuffix;
		
	public CSSPreprocessor ()
	{
		lang = null;
		styles = new LinkedHashMap<String,StyleGroup>();
		drillRefs = new LinkedHashMap<String,String>();
		SetFsm(new CSSObserver(this));
		recordingBuffer = null;
	}
	
	public void addStyle(String cssLDX) {
		Document doc;
		try {
			SAXReader reader = new SAXReader();
			// With external entities turned off, entity references in the recorded style text are
			// not loaded from outside sources while parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = reader.read(new StringReader(cssLDX));
			// m_cssSuffix is still null until setCssSuffix is called, and in that case null is
			// passed to StyleGroup.
			StyleGroup sg = new StyleGroup(doc.getRootElement(), Constants.NamespaceVersion.V1, getWebcontentRoot(), m_cssSuffix);
			// Groups are keyed by name, so a second group with the same name overwrites the first.
			styles.put(sg.getName(), sg);
		} catch (DocumentException e) {
			// A parse failure is printed and skipped; no style group is added and no exception
			// reaches the caller.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public StyleGroup getStyle(String key) {
		return styles.get(key);
	}

	public int getStyleCount() {
		return styles.size();
	}

	public Iterator<StyleGroup> getStyleIterator() {
		return styles.values().iterator();
	}

	/**
	 * A non-empty state-machine stack means some start event never received its matching end
	 * event, so the document is rejected.
	 */
	public void endDocument() throws SAXException {
		if (m_fsmStack.size() > 0){
			throw new SAXException("STACK NOT EMPTY");
		}
    }
	
	public void addDrillDefinition(String id, String url) {
		drillRefs.put(id, url);
	}
	
	public String getDrillURL(String id) {
		return drillRefs.get(id);
	}
	
	/**
	 * Sets the language name based on the Ldx Spec.
	 * @param lang language name
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	/**
	 * Gets the language name based on the Ldx Spec.
	 * @return language name
	 */
	public String getLang() {
		return this.lang;
	}
	
	public void setCssSuffix(String cssSuffix){
		// Null is stored as an empty string, so StyleGroup never gets a null suffix after this
		// call.
		if(null == cssSuffix) cssSuffix = "";
		m_cssSuffix = cssSuffix;
	}
}
