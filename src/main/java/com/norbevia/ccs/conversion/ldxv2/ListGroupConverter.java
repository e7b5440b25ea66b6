/*
 * Converts a list group and any groups nested in it, writing row, header and footer tags in place,
 * pushing CellConverters for cells and column titles, and closing its own tag when the end token
 * arrives.
 */
package com.norbevia.ccs.conversion.ldxv2;

/**
 * Generic implementation of a converter of list group 
 * @see CrosstabDimConverter
 */
class ListGroupConverter  extends AElementConverter {
	final int ENDTOKEN;
	final String TAGNAME;
	
	public ListGroupConverter(LDXV3ToV2Converter c, String TagName, int nStartToken)
	{
		super(c);
		// should always be a start tag for this converter
		if (nStartToken % 2 != 0) 
			throw new RuntimeException("Expected a starting element");
		
		ENDTOKEN  = nStartToken + 1;
		TAGNAME = TagName;
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch(nEvent)
		{
		case 1040 :
			m_Converter.writeOpen("row");
			break;
		case 1041 :
			m_Converter.writeClose("row");
			break;
		case 1300 :
			m_Converter.writeOpen("cell");
			m_Converter.pushFsm(new CellConverter(m_Converter, "cell", nEvent));
			break;
		case 1700 :
			m_Converter.writeOpen("colTitle");
			m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle", nEvent));
			break;
		case 1900 :
			// nested group
			m_Converter.pushFsm(new ListGroupConverter(m_Converter,"grp",nEvent));
			m_Converter.writeOpen("grp");
			break;
		case 2000 :
			m_Converter.writeOpen("footer");
			break;
		case 2001 :
			m_Converter.writeClose("footer");
			break;
		case 2100 :
			m_Converter.writeOpen("header");
			break;
		case 2101 :
			m_Converter.writeClose("header");
			break;
		default :
			// The end token is checked only after the listed cases; a group started by 1800 closes
			// "group" here on 1801 and pops.
			if (nEvent == ENDTOKEN) {
				m_Converter.writeClose(TAGNAME);
				m_Converter.popFsm();
			}
			else {
				m_Converter.echoElement(nEvent);
			}
			break;
		}
	}
	
	
}
