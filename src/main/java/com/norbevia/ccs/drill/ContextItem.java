/*
 * Holds one context entry read from a JSON object. It copies nine single-letter tags into string
 * fields and exposes them through getters. The constructor hands the object to parseStringInput,
 * which reads every tag through getStringValue. The item is fully filled once built and nothing
 * changes its fields afterwards.
 */
package com.norbevia.ccs.drill;

import com.ibm.json.java.JSONObject;

public class ContextItem {

	protected String mun;
	
	protected String pun;
	
	protected String hun;
	
	protected String lun;
	
	protected String dun;
	
	protected String rdi;
	
	protected String use;
	
	protected String query;
	
	protected String qmid;
	
	//constructor
	public ContextItem(JSONObject itemObject)
	{
		parseStringInput(itemObject);
	}
	
	private void parseStringInput(JSONObject itemObject)
	{
		try{			
	        mun = getStringValue("m",itemObject);
	      
	        pun = getStringValue("p",itemObject);
	        
	        lun = getStringValue("l",itemObject);
	        
	        dun = getStringValue("d",itemObject);
	        
	        rdi = getStringValue("r",itemObject);
	        
	        use = getStringValue("u",itemObject);
	                      
	        query = getStringValue("q",itemObject);
	        
	        qmid = getStringValue("i",itemObject);
	        
	        hun = getStringValue("h",itemObject);
		}
		catch(Exception ex)
		{
		
		}
	}

	private String getStringValue(String tag, JSONObject itemObject)
	{
		try{
			// Any value is turned into text, so a number 7 becomes "7". When get yields null,
			// String.valueOf gives the text "null", not an empty string.
			return String.valueOf(itemObject.get(tag));
		}
		catch(Exception ex)
		{
			// Only an exception during the lookup, such as a null itemObject, produces the empty
			// string.
			return "";
		}	
	}
	
	public String getMun()
	{
		return this.mun;
	}
	
	public String getPun()
	{
		return this.pun;
	}
	
	public String getHun()
	{
		return this.hun;
	}
	
	public String getLun()
	{
		return this.lun;
	}
	
	public String getDun()
	{
		return this.dun;
	}
	
	public String getRdi()
	{
		return this.rdi;
	}
	
	public String getUse()
	{
		return this.use;
	}
	
	public String getQuery()
	{
		return this.query;
	}
	
	public String getQmid()
	{
		return this.qmid;
	}
	
	
}
