package com.norbevia.ccs.wsdl;

import org.dom4j.Element;

/**
 * Class used for List and Grouping operations.
 * 
 */

public class ListColumn
{

	/**
	 * Encoded column title and its schema element. The item is null when the column has no content
	 * items.
	 */
	public String name;
	public Element item;

	public ListColumn(String _name, Element _item)
	{
		name = _name;
		item = _item;
	} 
}
