/*
 * Handles the document span from 3300 to 3301 below ConverterObserver. On 3300 it writes the
 * document start, picking the namespace by compatibility mode and adding schemaSubversion only in
 * C8_4_OEM mode. The pages wrapper is written only in C8_4_1 mode. Page, style group, location ref
 * and drill definitions go to pushed handlers that get their start event injected; page groups are
 * opened here before their handler is pushed.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class DocumentConverter extends AElementConverter
{

	public DocumentConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int eventId) 
	{
		switch(eventId)
		{
			case 1010: 
			{
				m_Converter.setEchoMode(true);
				break;
		   	}
			case 1011: 
			{
				m_Converter.setEchoMode(false);
				break;
			}
			case 2800: 
			{
				m_Converter.pushFsm(new PageConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
		    }
			case 2802: {
				if(m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1)
					m_Converter.writeOpen("pages");
				break;
			}

			case 2803: {
				if(m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1)
					m_Converter.writeClose("pages");
				break;
			}

			case 3000: 
			{
				m_Converter.pushFsm(new StyleGroupConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
		   	}
			case 3300:
			{
				// Both checks test the same mode, so C8_4_OEM gets the first namespace plus
				// schemaSubversion and every other mode gets the second namespace alone.
				if(m_Converter.getCompatibilityMode()==Constants.Compatibility.C8_4_OEM)
					m_Converter.write("<document xmlns=\"http://developer.norbevia.com/schemas/rds/contentmodel/1\">");
				else
					m_Converter.write("<document xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904\">");
				if(m_Converter.getCompatibilityMode()==Constants.Compatibility.C8_4_OEM) {
					m_Converter.writeElement("schemaSubversion", "1");
				}
				break;
			}
			case 3301:
			{
				m_Converter.writeClose("document");
				m_Converter.popFsm();
				break;
			}
			case 3500:
			{
				this.m_Converter.pushFsm(new LocationRefConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			case 9000: 
			{
				// 9000 is not injected, so pageGroup is opened here rather than by the pushed
				// handler.
				m_Converter.writeOpen("pageGroup");
				m_Converter.pushFsm(new PageGroupConverter(m_Converter));
				break;
			}
			case 14000:
			{
					m_Converter.pushFsm(new DrillDefsConverter(m_Converter));
					m_Converter.injectEvent(eventId);
					break;
			}
			default : {
				break;
			}
		}
	}
}
