/*
 * Echoes the input between tokens 3500 and 3501, then pops itself off the converter stack when the
 * closing token arrives.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class LocationRefConverter extends AElementConverter {

	public LocationRefConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {

		switch (token) {
		case 3500:
			m_Converter.setEchoMode(true);
			break;
		case 3501:
			//normal exit from the string
			m_Converter.setEchoMode(false);
			m_Converter.popFsm();
			break;
		}
	}

}
