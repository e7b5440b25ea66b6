/*
 * Writes the closing tag of a "row", "column" or "nestedDimension" element when the event one past
 * its start arrives, nesting a new instance for each nested dimension and a CellConverter for each
 * name.
 */
package com.norbevia.ccs.conversion.ldxv2;

/**
 * @see CrosstabConverter
 */
public class CrosstabDimConverter extends AElementConverter 
{
	final int ENDEVENT;
	final String TAGNAME;
	
	public CrosstabDimConverter(LDXV3ToV2Converter c, String TagName, int nStartToken)
	{
		super(c);
		// should always be a start tag for this converter
		if (nStartToken % 2 != 0) 
			throw new RuntimeException("Expected a starting element");
		
		ENDEVENT  = nStartToken + 1;
		TAGNAME = TagName;
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch(nEvent)
		{
		case 1090 :
			m_Converter.writeOpen("nestedDimension");
			m_Converter.pushFsm(new CrosstabDimConverter(m_Converter, "nestedDimension", nEvent)); 
			break;
		case 1100 :
			m_Converter.writeOpen("name");
			m_Converter.pushFsm(new CellConverter(m_Converter, "name", nEvent));
			break;
		default :
			if (nEvent == ENDEVENT)
			{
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
