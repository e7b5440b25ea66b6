/*
 * Collects context items keyed by name from JSON text. Each top-level key maps to a JSON object
 * that becomes a ContextItem. All text-taking constructors feed parseContextString, which adds
 * into one shared Hashtable, so when several Block texts repeat a key the last one parsed wins.
 * The static helpers split a compound identifier into names and filter them, and do not touch the
 * map.
 */
package com.norbevia.ccs.drill;

import com.norbevia.ccs.utility.Utilities;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public class ContextList {
	
	Hashtable contextMap = new Hashtable<String, ContextItem>();
	
	// Default constructor
	public ContextList(){
		
	}
	
	// Constructor with Element context list object
	public ContextList(Element contextList)
	{
		// Only direct Block children are read, in document order, and the text of each one must
		// itself be a complete JSON object.
		List contexts = contextList.elements("Block");
		for(Object object : contexts){
			String text = ((Element)object).getText();
			parseContextString(text);
		}
	}
	
	// Constructor with String object
	public ContextList(String contextString)
	{
		parseContextString(contextString);
	}
	
	private void parseContextString(String contextString)
	{	
		try{
			JSONObject input = JSONObject.parse(contextString);
			
			Set<String> keys = input.keySet();
			for(String key : keys)
			{
				// A value that is not a JSON object throws a ClassCastException, which ends the
				// loop. Items already put stay in the map and the keys not yet visited are
				// skipped.
				JSONObject itemObject = (JSONObject)input.get(key);
				ContextItem contextItem = new ContextItem(itemObject);
				contextMap.put(key, contextItem);
			}
		}
		catch(Exception ex)
		{
			// A parse failure is only printed, so the list can end up empty or partly filled
			// without the caller being told.
			ex.printStackTrace();
		}	
	}
	
	public ContextItem getContextItem(String key)
	{
		return (ContextItem)this.contextMap.get(key);
	}
	
	public Collection getValues()
	{
		return this.contextMap.values();
	}
	
	public Set getKeys()
	{
		return this.contextMap.keySet();
	}
	
	public int size()
	{
		return contextMap.size();
	}

	//
	// Splits an identifier into its names at "::" or ":" separators
	//
	static public String []
	extractIds(
		String identifier)
	{
		// Example: "a::b:c" gives a, b, c. "a:::b" gives a, an empty entry, b, because the first
		// two colons match "::" before ":" is tried, which leaves an empty name for cleanIds to
		// filter.
		return identifier.split( "::|:" );
	}
	
	//
	// Drops null and blank ids, keeping the remaining names in order
	//
	static public String []
	cleanIds(
		String [] rawIds)
	{
		ArrayList<String> cleanedIds = new ArrayList<String>();
		
		for(
			String id : rawIds )
		{
			if( Utilities.isNullOrBlank( id ) == false )
			{
				cleanedIds.add( id );
			}
		}
		
		// The array has exactly the kept size, so an input where no id is kept yields an empty
		// array, not null.
		String [] ids = new String[ cleanedIds.size() ];
		int idsIndex = 0;
		Iterator<String> iterator = cleanedIds.iterator();
		while( iterator.hasNext() )
		{
			ids[ idsIndex ] = iterator.next();
			idsIndex++;
		}
		
		return ids;
	}
	
}
