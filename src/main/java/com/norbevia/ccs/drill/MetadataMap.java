/*
 * Parses a JSON text of named metadata entries into MetadataItem objects that can be looked up by
 * key. Both constructors go through parseMetadataString, which fills one Hashtable.
 */
package com.norbevia.ccs.drill;

import com.ibm.json.java.JSONObject;

import java.util.Hashtable;
import java.util.Set;

import org.dom4j.Element;

public class MetadataMap {
	
Hashtable metadataMap = new Hashtable<String, MetadataItem>();
	
	// Constructor
	public MetadataMap(Element metadataElement)
	{
		String text = metadataElement.getText();
		parseMetadataString(text);
	}
	
	// Constructor
		public MetadataMap(String metadataString)
		{
			parseMetadataString(metadataString);
		}
	
	private void parseMetadataString(String text)
	{	
		try{
			// The regex matches a backslash between "-" and ">", so "-\>" in the text becomes "->"
			// before parsing.
			JSONObject input = JSONObject.parse(text.replaceAll("-\\\\>", "->"));
			
			Set<String> keys = input.keySet();
			for(String key : keys)
			{
				// Every top-level value must be a JSON object. Otherwise the cast fails, the error
				// is only printed, and the keys not yet visited are left out.
				JSONObject itemObject = (JSONObject)input.get(key);
				MetadataItem item = new MetadataItem(itemObject);
				metadataMap.put(key, item);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	public MetadataItem getMetadataItem(String key)
	{
		return (MetadataItem)this.metadataMap.get(key);
	}
	
	public int size()
	{
		return metadataMap.size();
	}
}
