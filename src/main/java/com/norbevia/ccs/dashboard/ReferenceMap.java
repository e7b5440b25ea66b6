/*
 * Hands out short reference strings, made of a prefix character plus a number, for string keys,
 * keeping a separate key table per index but one number counter shared by all tables.
 */
package com.norbevia.ccs.dashboard;

import java.util.Hashtable;

public class ReferenceMap
{
	Hashtable[] referenceTables;
	char prefixChar;
	int currentRefNumber;

	public ReferenceMap(char prefixChar, int numTables)
	{
		this.prefixChar = prefixChar;
		this.currentRefNumber = 1;
		referenceTables = new Hashtable[numTables];
		for (int i = 0; i < numTables; ++i)
			referenceTables[i] = new Hashtable<String, String>();
	}

	public String getMapping(int tableIndex, String key)
	{
		String reference = (String) referenceTables[tableIndex].get(key);
		if (reference == null)
		{
			// Because the counter is shared, the same key in two tables gets two different
			// references, for example R1 and R2.
			reference = prefixChar + Integer.toString(currentRefNumber);
			referenceTables[tableIndex].put(key, reference);
			++currentRefNumber;
		}
		return reference;
	}
}
