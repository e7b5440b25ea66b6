package com.norbevia.ccs.formats.json;

import com.norbevia.ccs.service.ConfigMgr;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Holds the element names that may repeat, one set per source type. JSONHandler writes these as
 * arrays. The sets are static and shared by every handler.
 */
public class MaxOccurs {

	private static volatile TreeSet<String> ldxTokens = null;
	static TreeSet<String> dataSetTokens = null;
	
	public static synchronized void initializeLDXTagNames() {
		String tagPath = null, envPath = null;
		// With ccstestrun set, the schema is read from disk under the ccstestpath prefix. Example:
		// "/w/" gives /w/prod/templates/ccs/wsdl/LayoutDataXMLV2.xsd.
		if (System.getProperty("ccstestrun") != null) { //$NON-NLS-1$
			try {
				envPath = System.getProperty("ccstestpath");	 //$NON-NLS-1$
				tagPath = ( (envPath!=null)?envPath:"") + "prod/templates/ccs/wsdl/"   ; //$NON-NLS-1$	//$NON-NLS-2$																						

				InputStream in = new FileInputStream(tagPath + "LayoutDataXMLV2.xsd");				 //$NON-NLS-1$
				try { loadTags(in); } finally { in.close(); }
			}
			catch (Exception e) { e.printStackTrace(); }	
		} 
		else {
			InputStream in = ConfigMgr.getInstance().getFileStream("/wsdl/LayoutDataXMLV2.xsd");	//$NON-NLS-1$
			try { loadTags(in); }
			finally { try { if (in != null) in.close(); } catch (Exception e) { e.printStackTrace(); } }
		}
	}
	
	/**
	 * The stream is read only if no LDX set is loaded yet; loadTags keeps the first set.
	 */
	public static synchronized void initializeLDXTagNames(InputStream schemaStream) {	
			loadTags(schemaStream);
	}
	
	public static synchronized void initializeDatasetTagNames() {
		// The dataset names are fixed: row and dataTable.
		if (dataSetTokens == null) {
			dataSetTokens = new TreeSet<String>();
			dataSetTokens.add("row");
			dataSetTokens.add("dataTable");
		}
	}
	
	public enum SourceType {LDX, DATASET};
	
	/**
	 * Sets are loaded on first use; any other type returns false.
	 */
	public static boolean contains(String tag, SourceType type) {
		if (type == SourceType.LDX) {
			TreeSet<String> tokens = ldxTokens;
			if (tokens == null) {
				initializeLDXTagNames();
				tokens = ldxTokens;
			}
			return tokens != null && tokens.contains(tag);
		}
		else if (type == SourceType.DATASET) {
			if (dataSetTokens == null) 
				initializeDatasetTagNames();
			return dataSetTokens.contains(tag);
		}
		return false;
	}
	
	private static void loadTags(InputStream schemaStream) {
		
		// The first loaded set is kept for the life of the JVM, and later calls do nothing.
		if (ldxTokens != null)
			return;
		
		TreeSet<String> tokens = new TreeSet<String>();
		
		//get a DOMTree and retrieve all nodes with "@maxOccurs='unbounded'
		Document doc = load( schemaStream );
		if (doc == null)
			return;
						
		//loop over all of the nodes with maxOccurs "unbounded" and add the name to the ldxTokens set		
		List nodeList = doc.selectNodes("//*[@maxOccurs='unbounded']");  
		
		// size() is re-read on every pass because children of choice nodes are appended during the
		// loop and must also be visited.
		for (int i=0; i<nodeList.size(); i++) {
			
			Node node = (Node) nodeList.get(i);
			String ref = node.valueOf("@ref");								
			
			// A ref takes the name from the declaration it refers to; refs with no matching
			// declaration are skipped.
			if (ref.length() > 0) { //If this node is a reference to another object then get the node the reference refers to					
				node = doc.selectSingleNode("//*[@name='" + ref + "']"); //$NON-NLS-1$ //$NON-NLS-2$									
				if (node == null)
					continue;	//the referenced node does not exist in the schema					
			}
			
			//If this node is a choice node then add its child nodes
			//to the end of the list in order to process them
			if (node.getName().equalsIgnoreCase("choice"))
				nodeList.addAll(node.selectNodes("*"));
				
			String name = node.valueOf("@name");
			if ( name.length() == 0 )
				name = node.valueOf("@ref");	

			//Add the tag to the list of LDX tokens
			if( name.length() > 0 && !tokens.contains(name) )
				tokens.add( name );                
		}
		ldxTokens = tokens;
	}

	/**
	 * Load LDX doc into DOM tree
	 * @return the parsed document, or null if it could not be read
	 */
	public static Document load( InputStream schemaStream )
	{
	  // Returns null when the stream cannot be read or parsed; the error is only printed.
	  Document document = null; 
	  try
	  {
	    SAXReader xmlReader = new SAXReader();
	    // do not resolve external entities or DTDs
	    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    document = xmlReader.read(schemaStream);
	  }
	  catch(Exception ex)
	  {
	    ex.printStackTrace();
	  }
	  return document;
	}	

}
