/*
 * Turns a spec XML string into a dom4j Atom feed element by running one of several XSLT
 * stylesheets and then trimming the result to a requested part. The three shared stylesheet
 * transforms are static and built lazily by the constructor, so every instance reuses them. The
 * analysis variants instead build a fresh transform on each call, with a locale parameter. After
 * conversion, convertSpec either keeps only the entries tagged with a part ID (filterFeed) or
 * extracts a named sub feed (processSubFeeds); each converter prints any exception and returns
 * null. sortFeed reorders an existing feed's entries by title.
 */
package com.norbevia.ccs.atom;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Transform;
import com.norbevia.ccs.utility.Utilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.SimpleVariableContext;

public class AtomGenerator {
	
	/**
	 * Shared by all instances and subclasses. It is null until init loads the stylesheet, and
	 * stays null if the test-mode file is missing, in which case the next constructor call tries
	 * again.
	 */
	protected static Transform Spec2Atom = null;
	protected static Transform Spec2Atom_DS = null;
	protected static Transform Spec2Atom_DSFlat = null;
	/**
	 * Namespace of every element filterFeed creates, and the URI bound to the atom prefix for the
	 * XPath queries in filterFeed and sortFeed.
	 */
	public static final Namespace atomNS = new Namespace("atom", "http://www.w3.org/2005/Atom");
		
	public AtomGenerator() {
		init();
	}

	/**
	 * Static and synchronized so that concurrent constructors build each transform only once. The
	 * three blocks share one shape. With the ccstestrun system property set, the stylesheet is
	 * opened from the file system under ccstestpath (empty if unset) plus
	 * prod/templates/ccs/xslt/raas/, so ccstestpath needs its own trailing separator. Otherwise it
	 * comes through ConfigMgr with null parameter arrays.
	 */
	private static synchronized void init () {
		
		if (Spec2Atom == null) {
			if (System.getProperty("ccstestrun") != null) {
				String ippath = System.getProperty("ccstestpath");
				if (ippath == null) {
					ippath = "";
				}
				ippath += "prod/templates/ccs/xslt/raas/";
				// handle the test case
				FileInputStream xsl;
				try {
					xsl = new FileInputStream(ippath + "spec2atom.xsl");
					Spec2Atom = new Transform(xsl);
				} catch (FileNotFoundException e) {
					// A missing file only prints the trace and leaves the field null, so a later
					// convert call on it throws and the converter returns null.
					e.printStackTrace();
				}
			} else { 
				Spec2Atom = new Transform(ConfigMgr.getInstance()
						.getFileStream("/xslt/raas/spec2atom.xsl"), null, null);
			}

		}
		if (Spec2Atom_DS == null) {
			if (System.getProperty("ccstestrun") != null) {
				String ippath = System.getProperty("ccstestpath");
				if (ippath == null) {
					ippath = "";
				}
				ippath += "prod/templates/ccs/xslt/raas/";
				FileInputStream xsl;
				try {
					xsl = new FileInputStream(ippath + "spec2atom_ds.xsl");
					Spec2Atom_DS = new Transform(xsl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else { 
			Spec2Atom_DS = new Transform(ConfigMgr
					.getInstance().getFileStream("/xslt/raas/spec2atom_ds.xsl"),
					null, null);
			}
		}
		if (Spec2Atom_DSFlat == null) {
			if (System.getProperty("ccstestrun") != null) {
				String ippath = System.getProperty("ccstestpath");
				if (ippath == null) {
					ippath = "";
				}
				ippath += "prod/templates/ccs/xslt/raas/";
				FileInputStream xsl;
				try {
					xsl = new FileInputStream(ippath + "spec2atom_dsFlat.xsl");
					Spec2Atom_DSFlat = new Transform(xsl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else { 
			Spec2Atom_DSFlat = new Transform(ConfigMgr
					.getInstance().getFileStream(
							"/xslt/raas/spec2atom_dsFlat.xsl"), null, null);
			}
		}
	}

	/**
	 * Returns a new stream on each call, for the per-call transform in convertSpec_DS_Analysis. In
	 * test mode a missing file yields null after the trace is printed.
	 */
	private InputStream getAtomDSStream() {
		if (System.getProperty("ccstestrun") != null) {
			String ippath = System.getProperty("ccstestpath");
			if (ippath == null) {
				ippath = "";
			}
			ippath += "prod/templates/ccs/xslt/raas/";
			FileInputStream xsl;
			try {
				xsl = new FileInputStream(ippath + "spec2atom_ds.xsl");
				return xsl;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return (ConfigMgr.getInstance().getFileStream(
				"/xslt/raas/spec2atom_ds.xsl"));
	}

	/**
	 * Same lookup as getAtomDSStream, for the flat stylesheet used by convertSpec_DS_AnalysisFlat.
	 */
	private InputStream getAtomDS_FlatStream() {
		if (System.getProperty("ccstestrun") != null) {
			String ippath = System.getProperty("ccstestpath");
			if (ippath == null) {
				ippath = "";
			}
			ippath += "prod/templates/ccs/xslt/raas/";
			FileInputStream xsl;
			try {
				xsl = new FileInputStream(ippath + "spec2atom_dsFlat.xsl");
				return xsl;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return (ConfigMgr.getInstance().getFileStream(
				"/xslt/raas/spec2atom_dsFlat.xsl"));
	}
	
	public Element convertSpec (String specXML, String partId, String listAggType){
		
		try {
			Element atom = this.Spec2Atom.convert(specXML);
			// Only a part ID without an aggregation type filters entries by part. Every other
			// case, including a null partId, goes through processSubFeeds, which strips all sub
			// feeds when partId is null or empty.
			if (partId != null && listAggType == null) {
				atom = this.filterFeed(partId, atom);
			} else {
				atom = this.processSubFeeds(partId, listAggType, atom);
			}
			
			return atom;				
		
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}

	}
	
	/**
	 * Builds a new root feed holding just the entries whose d:partID child equals partId, wherever
	 * they sit in the input. The matches are detached, so atomFeed loses them. The header values
	 * are @...@ tokens written as literal text.
	 */
	protected Element filterFeed (String partId, Element atomFeed){
		
		SimpleNamespaceContext nameSpaces = new SimpleNamespaceContext();
		nameSpaces.addNamespace("atom", atomNS.getURI());
		// The d prefix is bound to this literal URI, so partID elements match only if they carry
		// exactly that namespace URI.
		nameSpaces.addNamespace("d", "@extensionnamespace@");
		XPath xpath = atomFeed.createXPath("//atom:entry[d:partID=$partId]");
		xpath.setNamespaceContext(nameSpaces);
		SimpleVariableContext variables = new SimpleVariableContext();
		// Passing partId as an XPath variable, rather than splicing it into the expression, keeps
		// quotes in the ID from changing the query.
		variables.setVariableValue("partId", String.valueOf(partId));
		xpath.setVariableContext(variables);

		// The selected list is built before any entry is detached, so moving entries in the loop
		// below does not disturb the iteration.
		Iterator<Element> i = xpath.selectNodes(atomFeed).iterator();
		Element newAtomFeed = DocumentHelper.createElement(new QName("feed", atomNS));
		
		addFeedElement (newAtomFeed, "id", "tag:norbevia.com,2007:"+partId);
		addFeedElement (newAtomFeed, "title", "@report_title@");
		addFeedElement (newAtomFeed, "updated", "@report_updated@");
		
		Element author = newAtomFeed.addElement(new QName("author", atomNS));
		addFeedElement (author, "name", "@report_author@");
		author.setText("@report_author_email@");
		
		Element link = newAtomFeed.addElement(new QName("link", atomNS));
		link.addAttribute("rel", "self");
		link.addAttribute("type", "application/atom+xml");
		// For partId p1 the href ends in ?selection=p1&v=@requestversion@; partId is inserted
		// without URL encoding.
		link.addAttribute("href", "@report_gateway@/rds/atom/report/@report_storeid@?selection="+partId + "&v=@requestversion@");
		
		while (i.hasNext()){
			Element entry = i.next();
			// Detaching first is needed because dom4j refuses to add a node that still has a
			// parent.
			entry.detach();
			newAtomFeed.add(entry);
		}
		
		return newAtomFeed;
		
	}
	
	private void addFeedElement (Element atomFeed, String name, String value){

		atomFeed.addElement(new QName(name, atomNS)).addText(value);
		
	}
	
	/**
	 * With a null or empty partId, returns the input feed with every subFeed element removed.
	 * Otherwise returns the first child element of the subFeed whose name attribute equals the
	 * decoded partId and whose type equals listAggType, detached so it stands as its own root. If
	 * nothing matches, newfeed is null, detach throws, and the calling converter returns null.
	 */
	protected Element processSubFeeds (String partId, String listAggType, Element atomFeed){
		
		// No partId: remove all sub feeds
		if (Utilities.isNullOrEmpty(partId)) {
			List<Element> subfeeds = (List<Element>) atomFeed
					.selectNodes("//subFeed");
			for (Element subfeed : subfeeds) {
				subfeed.detach();
			}
			return atomFeed;
		}
		
		// The [1] takes only the first child element of the matching subFeed, and selectSingleNode
		// keeps the first match in document order.
		XPath xpath = atomFeed.createXPath("//subFeed[@name=$name][@type=$type]/*[1]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("name", String.valueOf(CCSFormatter.decodeName(partId)));
		variables.setVariableValue("type", String.valueOf(listAggType));
		xpath.setVariableContext(variables);
		Element newfeed = (Element) xpath.selectSingleNode(atomFeed);
		newfeed.detach();
		
		List<Element> children = newfeed.elements();
		for (Element child : children){
			// For type page, each subFeed directly under the extracted feed keeps its feed element
			// but loses that feed's direct subFeed children. Other types keep all nesting.
			// listAggType is only dereferenced once a subFeed child is found.
			if (child.getName().equals("subFeed") && listAggType.equals("page")) {
				// A child subFeed without a feed child makes element return null, and elements()
				// then throws.
				List<Element> feedChildren = child.element("feed").elements();
				for (Element feedChild : feedChildren){
					if (feedChild.getName().equals("subFeed")) {
						feedChild.detach();
					}	
				}
			}
		}
		
		return newfeed;
		
	}
	
	/**
	 * Builds a new transform on every call, passing useLocalizedNames=true and the given locale as
	 * stylesheet parameters so that each request can use its own locale. The result then goes
	 * through processSubFeeds.
	 */
	public Element convertSpec_DS_Analysis (String specXML, String partId, String listAggType, String locale) {
		Transform Spec2Atom_DS_Analysis;
		try {
			Spec2Atom_DS_Analysis =  new Transform(getAtomDSStream(), new String [] {"useLocalizedNames", "locale"}, new String [] {"true", locale});
			
			Element atom = Spec2Atom_DS_Analysis.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}
	}
	/**
	 * Same as convertSpec_DS_Analysis but with the flat stylesheet.
	 */
	public Element convertSpec_DS_AnalysisFlat (String specXML, String partId, String listAggType, String locale) {
		Transform Spec2Atom_DS_Analysis;
		try {
			Spec2Atom_DS_Analysis =  new Transform(getAtomDS_FlatStream(), new String [] {"useLocalizedNames", "locale"}, new String [] {"true", locale});
			
			Element atom = Spec2Atom_DS_Analysis.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}
	}
	/**
	 * Uses the shared DS transform. Unlike convertSpec, it never calls filterFeed, even when
	 * listAggType is null.
	 */
	public Element convertSpec_DS (String specXML, String partId, String listAggType){
		
		try {
			
			Element atom = this.Spec2Atom_DS.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}

	}

	/**
	 * Uses the shared flat transform and, like convertSpec_DS, always goes through
	 * processSubFeeds.
	 */
	public Element convertSpec_DSFlat (String specXML, String partId, String listAggType){
		
		try {
			
			Element atom = this.Spec2Atom_DSFlat.convert(specXML);

			return processSubFeeds (partId, listAggType, atom);
				
		} catch (Exception e){
			
			e.printStackTrace();
			return (null);
		}

	}	
	/**
	 * Sorts the root feed's entries by title, ignoring case. The header and footer entries, found
	 * by their title tokens, always go first and last whatever the direction. Entries whose titles
	 * are equal ignoring case share one key and keep their feed order.
	 */
	public Element sortFeed(Element atomFeed, boolean isAscendingSort) {
		SimpleNamespaceContext nameSpaces = new SimpleNamespaceContext();
		nameSpaces.addNamespace("atom", atomNS.getURI());
		
		XPath xpath = atomFeed.createXPath("/atom:feed/atom:entry");
		xpath.setNamespaceContext(nameSpaces);

		// The absolute path selects only entries that are direct children of the document's root
		// feed.
		Iterator<Element> i = xpath.selectNodes(atomFeed).iterator();
		TreeMap <String, List<Element>> entries = new TreeMap<String, List<Element>>(String.CASE_INSENSITIVE_ORDER);
		Element headerEntry = null;
		Element footerEntry = null;
		while (i.hasNext()){
			Element entry = i.next();
			// Every entry is detached and later appended, so the sorted entries end up after all
			// of the feed's other children, such as id and title.
			entry.detach();
			if(entry.elementText("title").equals("@header_title@")) {
				// If several entries carry the header title, only the last one found is put back;
				// the same holds for the footer.
				headerEntry = entry;
			} else if(entry.elementText("title").equals("@footer_title@")){
				footerEntry = entry;
			}else{
				entries.computeIfAbsent(entry.elementText("title"), title -> new ArrayList<Element>()).add(entry);
			}
		}
		
		if(isAscendingSort) {
			this.addElementsInAscendingOrder(atomFeed, entries, headerEntry, footerEntry);
		} else {
			this.addElementsInDescendingOrder(atomFeed, entries, headerEntry, footerEntry);
		}
		return atomFeed;
	}
	
	/**
	 * Walks the map in ascending key order. Titles b, A, a become A, a, b when A came before a in
	 * the feed, because each group keeps its list order.
	 */
	private void addElementsInAscendingOrder(Element atomFeed, TreeMap <String, List<Element>> entries, Element headerEntry, Element footerEntry){
		Iterator<List<Element>> entryIterator = entries.values().iterator();

		if(headerEntry != null) {
			atomFeed.add(headerEntry);
		}
		while(entryIterator.hasNext()) {
			for(Element entry : entryIterator.next()) {
				atomFeed.add(entry);
			}
		} 
		
		if(footerEntry != null) {
			atomFeed.add(footerEntry);
		}
	}
	
	private void addElementsInDescendingOrder(Element atomFeed, TreeMap <String, List<Element>> entries, Element headerEntry, Element footerEntry){
		if(headerEntry != null) {
			atomFeed.add(headerEntry);
		}
		
		// Copy map keys into array - this will preserve map entry order
		String [] titleArray = new String [entries.size()];
		// The array keeps the map's ascending order, and the loop walks it backwards. For example,
		// titles "b", "A", "c" come out as c, b, A; entries with equal titles keep their feed order.
		entries.keySet().toArray(titleArray);
		for(int index = titleArray.length - 1; index >= 0; index--){
			for(Element entry : entries.get(titleArray[index])) {
				atomFeed.add(entry);
			}
		} 
		
		if(footerEntry != null) {
			atomFeed.add(footerEntry);
		}
	}
	
}
