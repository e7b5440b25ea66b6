package com.norbevia.ccs.conversion.upgrade.ldxv3;

/**
 * This class is used to convert the LDX Document element.
 * 
 * Pages are handed on to a PagesConverter; the closing inner element
 * ends this converter and is passed on to the enclosing one.
 */
class _DocumentConverter extends AElementConverter
{


	public _DocumentConverter(LDXV2ToV3Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int tkn)
	{
		switch(tkn) {
		case 2802:
			m_Converter.pushFsm(new PagesConverter(m_Converter));			
		    break;
		    
		// The converter is popped before the token is injected, so the enclosing converter, not
		// this one, receives the same token.
		case 3301:			
			m_Converter.popFsm();			
			m_Converter.injectEvent(tkn);
			break;
			
		default:
			m_Converter.echoElement(tkn);
		}
	}
}
