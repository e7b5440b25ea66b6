package com.norbevia.ccs.formats.raas;

import java.util.Hashtable;

/**
 * This class generates unique names for objects that 
 * don't have a name.  For example: 
 * 
 * 	TextFrame1
 *  TextFrame2
 *  ...
 *  
 * The type is indicated by the caller using the 
 * numeric event codes.
 *
 */
public class NameGenerator
{
	Hashtable typeMap;	
	Hashtable nameHash;

	public NameGenerator()
	{
		setupTypeMap();
		nameHash = new Hashtable();
	}
	
	public void reset()
	{
		nameHash.clear();
		
	}

	/**
	 * Only codes registered in setupTypeMap may be passed. Any other code gives a null key, which
	 * Hashtable rejects with a NullPointerException.
	 */
	public String getUniqueName(int type)
	{
		return getNextName((String)typeMap.get(new Integer(type)));
	}
	
	private void putType(int i,String typeName)
	{
		typeMap.put(new Integer(i), typeName);
	}
	
	private void setupTypeMap()
	{
		typeMap = new Hashtable();
		putType(2500,"TextFrame");
		putType(1020,	"ListFrame");
		putType(1030, "CrossTab"	);
		putType(2700, "Chart");
		putType(2600, "Image"	);
		putType(3900, "HTML" 	);
		putType(7000, "RichText"	);
		putType(5000, "Repeater"	);
		putType(5006, "RepeaterTable"	);
		putType(4002, "Bookmark"	);
	}

	/**
	 * Counters are kept per type name and start at 1, so two calls for "Chart" return "Chart1" and
	 * then "Chart2". reset() restarts every counter.
	 */
	public String getNextName(String type)
	{
		Integer i = (Integer)nameHash.get(type);
		int nextInt = 1;
		if (i!=null)
			nextInt = i.intValue();
		nameHash.put(type, new Integer(nextInt+1));
		return type + Integer.toString(nextInt);
	}

	
}
