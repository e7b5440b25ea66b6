/*
 * Translates table tokens into v3 markup. Table, tr, td and th tokens map to open and close tags,
 * and helper converters are pushed for items and rspan records. Two pieces of state span calls:
 * convertingExtension, which makes everything inside an extension pass through, and a pending
 * rspan handler that is written out later.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

import com.norbevia.ccs.fsm.LdxHandler;

class TableConverter extends AElementConverter
{
	final String TAGNAME = "table";
	boolean convertingExtension=false;
	LdxHandler.RecordHandler rspan=null;
	
	public TableConverter(LDXV2ToV3Converter converter)
	{
		super(converter);		
	}
	
	@Override
	public void processEvent(int tkn)
	{		
		// The extension end token is let through so the switch can clear the flag. Because this
		// check comes before the rspan flush, a pending rspan also waits through the whole
		// extension.
		if(convertingExtension && tkn != 150067) {
			m_Converter.echoElement(tkn);
			return;
		}

		// Any 1500 tokens that reach this converter are echoed while the rspan stays pending. The
		// first other token writes it once and clears it before that token itself is handled.
		if(rspan != null && tkn != 1500) {
			rspan.write();
			rspan=null;
		}

		switch(tkn) {
		case 1070:
			m_Converter.writeOpen(TAGNAME);
			break;

		case 1071:		
			m_Converter.writeClose(TAGNAME);
			m_Converter.popFsm();
			break;

		case 2300:
			m_Converter.writeOpen("item");
			m_Converter.pushFsm(new RichTextConverter(m_Converter,"item",tkn));			
			break;
			
		case 1600:
			rspan = new LdxHandler.RecordHandler(m_Converter,"rspan",tkn);
		    m_Converter.pushFsm(rspan);
			break;

		case 7014:
			m_Converter.writeOpen("tr");
			break;

		case 7015:
			m_Converter.writeClose("tr");
			break;

		case 7016:
			m_Converter.writeOpen("td");
			break;

		case 7017:
			m_Converter.writeClose("td");
			break;

		case 7018:
			m_Converter.writeOpen("th");
			break;

		case 7019:
			m_Converter.writeClose("th");
			break;

			
		case 150066:
			convertingExtension=true;
			break;

		case 150067:
			convertingExtension=false;
			break;
			
		default:
			m_Converter.echoElement(tkn);
		}
	}

}
