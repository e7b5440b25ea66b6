/*
 * Converts the token stream of a list group into nested output elements, closing its own tag and
 * popping itself when the end token passed to its constructor arrives. Cells and column titles are
 * handed to a CellConverter, and a nested group is handed to another instance of this class, each
 * with its own end token.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ListGroupConverter extends AElementConverter {

	final int ENDTOKEN;
	final String TAGNAME;
	
	public ListGroupConverter(LDXV2ToV1Converter converter, 
							String tagname, 
							int endtoken)
	{
		super(converter);
		ENDTOKEN = endtoken;
		TAGNAME = tagname;
	}
	
	@Override
	public void processEvent(int token) {


		// This check runs before the switch, so the end token takes precedence even if it also
		// matches one of the cases below.
		if (token == ENDTOKEN) {
			//normal exit from the string
			m_Converter.writeClose(TAGNAME);
			m_Converter.popFsm();
			return;
		}
		
		switch (token) {
		case 1040:
			m_Converter.writeOpen("row");
			break;
		case 1041:
			m_Converter.writeClose("row");
			break;
		case 1300:
			m_Converter.writeOpen("cell");
			m_Converter.pushFsm(new CellConverter(m_Converter, "cell",1301));
			break;
		case 1700:
			m_Converter.writeOpen("colTitle");
			m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle",1701));
			break;
		case 1900:
			m_Converter.pushFsm(new ListGroupConverter(m_Converter, "grp", 1901));
			m_Converter.writeOpen("grp");
			break;
		case 2000:
			m_Converter.writeOpen("footer");
			break;
		case 2001:
			m_Converter.writeClose("footer");
			break;
		case 2100:
			m_Converter.writeOpen("header");
			break;
		case 2101:
			m_Converter.writeClose("header");
			break;
		case 3600:
		case 3700:
		case 11000:
			m_Converter.setEchoMode(true);
			break;
		case 3601:
		case 3701:
		case 11001:
			m_Converter.setEchoMode(false);
			break;
		default:
			break;
		}
	}

}
