/*
 * Holds the fixed markup fragments for writing a dataset as an Atom feed: the XML declaration, the
 * feed root with its namespaces, and open/close pairs for entries, content, ids, titles, update
 * times, links, authors and names, plus an id prefix and a feed author name.
 */
package com.norbevia.ccs.formats.datasetatom;

public class DatasetAtomConstants {
	public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";
	/**
	 * The dataset namespace is the default and Atom elements carry the atom prefix, so unprefixed
	 * tags such as row belong to the dataset namespace.
	 */
	public static final String DATASET_ATOM_ROOT_OPEN = "<atom:feed xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/dataSetAtom/201006\" xmlns:atom=\"http://www.w3.org/2005/Atom\">";
	public static final String DATASET_ATOM_ROOT_CLOSE = "</atom:feed>";

	public static final String ENTRY_OPEN = "<atom:entry>";
	public static final String ENTRY_CLOSE = "</atom:entry>";
	public static final String CONTENT_OPEN = "<atom:content type=\"text/xml\">";
	public static final String CONTENT_CLOSE = "</atom:content>";
	
	public static final String ID_OPEN = "<atom:id>";
	public static final String ID_CLOSE = "</atom:id>";
	
	public static final String TITLE_OPEN = "<atom:title>";
	/**
	 * A variant title opening that sets type text; it is closed by the same TITLE_CLOSE.
	 */
	public static final String TITLE_TEXT_OPEN = "<atom:title type=\"text\">";
	public static final String TITLE_CLOSE = "</atom:title>";

	public static final String UPDATED_OPEN = "<atom:updated>";
	public static final String UPDATED_CLOSE = "</atom:updated>";
	
	/**
	 * Text written between LINK_OPEN and LINK_CLOSE becomes the href value of a self link typed
	 * application/atom+xml.
	 */
	public static final String LINK_OPEN = "<atom:link href=\"";
	public static final String LINK_CLOSE = "\" rel=\"self\" type=\"application/atom+xml\"/>";
	
	public static final String AUTHOR_OPEN = "<atom:author>";
	public static final String AUTHOR_CLOSE = "</atom:author>";
	
	public static final String NAME_OPEN = "<atom:name>";
	public static final String NAME_CLOSE = "</atom:name>";

	public static final String ID_PREFIX = "tag:ibm-norbevia.com,2011:";

	public static final String FEED_AUTHOR_NAME = "IBMNorbevia10";
}
