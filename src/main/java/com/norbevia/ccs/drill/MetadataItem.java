/*
 * Stores one metadata entry as text values keyed by name. Each JSON value is converted with
 * String.valueOf, so a number 3 is kept as "3". getValue returns null for an absent key.
 */
package com.norbevia.ccs.drill;

import com.ibm.json.java.JSONObject;

import java.util.Hashtable;
import java.util.Set;

public class MetadataItem {

	protected Hashtable values = new Hashtable<String, String>();
	
	//constructor
	public MetadataItem(JSONObject itemObject)
	{
		try{			
			Set<String> keys = itemObject.keySet();
			for(String key : keys)
			{
				String value = String.valueOf(itemObject.get(key));
				this.values.put(key,value);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String getValue(String key)
	{
		return (String)this.values.get(key);
	}
}
