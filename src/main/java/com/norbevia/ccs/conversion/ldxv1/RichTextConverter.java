/*
 * Echoes rich text between 7000 and 7001, wrapped in an item element. In C8_4_OEM mode, a table
 * (1070) or image (2600) is wrapped in an extension element and handed to an inner converter,
 * RTTable or RTImage. That inner converter closes the element and the extension, calls
 * skipLastElement and skipNextElement, and pops itself.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class RichTextConverter extends AElementConverter {

	public RichTextConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	class RTTable extends AElementConverter{

		// depth of nested tables; the outermost one is already open
		int nestCount = 1;
		public RTTable(LDXV2ToV1Converter converter) {
			super(converter);
		}
		@Override
		public void processEvent(int token) {
			switch (token) {
			case 1070:
				// Example: with the outer table already open the count is 1; a nested 1070 makes
				// it 2, the nested 1071 brings it to 1, and the outer 1071 brings it to 0, which
				// closes the table.
				nestCount++;
				break;
			case 1071:
				nestCount--;
				if (nestCount == 0)
				{
					m_Converter.writeClose("table");
					m_Converter.writeClose("extension");
					m_Converter.skipLastElement();
					m_Converter.skipNextElement();
					m_Converter.popFsm();
				}
				break;
			default:
				break;
			}
		}		
	}
	
	class RTImage extends AElementConverter{

		public RTImage(LDXV2ToV1Converter converter) {
			super(converter);
		}

		@Override
		public void processEvent(int token) {
			switch(token)
			{
			case 2601:
				m_Converter.writeClose("img");
				m_Converter.writeClose("extension");
				m_Converter.skipLastElement();
				m_Converter.skipNextElement();
				m_Converter.popFsm();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void processEvent(int token) {

		switch (token) {
		case 7000:
			m_Converter.setEchoMode(true);
			m_Converter.writeOpen("item");
			break;
		case 7001:
			m_Converter.setEchoMode(false);
			m_Converter.writeClose("rtxt");
			m_Converter.writeClose("item");

			m_Converter.skipLastElement();
			m_Converter.popFsm();
			break;
		case 17201:
			m_Converter.setEchoMode(true);
			break;
		case 1070:
			// Outside C8_4_OEM, the table and image tokens push nothing, so this converter keeps
			// handling every later token.
			if (m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_OEM)
			{
				m_Converter.writeOpen("extension");
				m_Converter.pushFsm(new RTTable(m_Converter));
			}
			
			break;
		case 2600:
			if (m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_OEM)
			{
				m_Converter.writeOpen("extension");
				m_Converter.pushFsm(new RTImage(m_Converter));
			}
			
			break;
		}

	}

}
