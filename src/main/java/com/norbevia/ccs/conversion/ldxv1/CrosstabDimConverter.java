/*
 * Handles a row, column or nested-dimension span until its end token. Name and nested-dimension
 * children go to pushed handlers, two pairs toggle echo, and the text recorded between 16600 and
 * 16601 becomes an indent value. At the end token any indent is written as extension/indent with
 * val and units, then the tag closes and the handler pops.
 */
package com.norbevia.ccs.conversion.ldxv1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrosstabDimConverter extends AElementConverter
{
	final String ENDTAG;
	final int ENDTOKEN;
	/**
	 * Stays null unless 16601 arrives; if it does, the indent block is written at the end token.
	 */
	String indentValue = null;
	
	public CrosstabDimConverter(LDXV2ToV1Converter converter, String endTag, int endToken)
	{
		super(converter);
		ENDTOKEN = endToken;
		ENDTAG = endTag;
	}

	/**
	 * Takes the first run of digits and an optional unit word after it, ignoring case.
	 */
	private static final  Pattern unitPattern = Pattern.compile("(\\d+)\\s*(px|in|cm|mm|pt|pc|em|ex)*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
 
	@Override
	public void processEvent(int eventId)
	{
		// Checked before the switch, so the end token wins over any case with the same number.
		if(eventId == ENDTOKEN)
		{
			if(indentValue!=null){
				m_Converter.writeOpen("extension");
				m_Converter.writeOpen("indent"); 
			        	
				String value = "0";
				
			    String unit = "PX";  // unit is optional defaults to px
			    
			    Matcher matcher = unitPattern.matcher(indentValue);
			    
			    // Example: "12 pt" gives val 12 and units pt, and "12PT" keeps PT as written.
			    // Plain "12" keeps units PX, and text with no digits writes val 0 and units PX.
			    if(matcher.find())
			    {
			    	value = matcher.group(1);
			    	if(matcher.group(2)!=null)
			    	{
			    		unit = matcher.group(2);
			    	}
			    }
			    m_Converter.writeElement("val", value);
				m_Converter.writeElement("units", unit); 
				m_Converter.writeClose("indent"); 
				m_Converter.writeClose("extension");
			}
			
			m_Converter.writeClose(ENDTAG);
			m_Converter.popFsm(); 
			return;
		}
		switch(eventId)
		{
			case 1090:                            
			{
				m_Converter.writeOpen("nestedDimension");
				// Nested dimensions reuse this class with tag nestedDimension and end token 1091,
				// so each level of nesting adds one handler.
				m_Converter.pushFsm( new CrosstabDimConverter(m_Converter, "nestedDimension",1091)); 
				break;
			}
			case 1100:
			{
				m_Converter.writeOpen("name");
				m_Converter.pushFsm(new CellConverter(m_Converter, "name",1101 ));                
				break;
			}
			
			case 1200:        
			case 16500: {
				this.m_Converter.setEchoMode(true);
				break;
			}
			case 1201:        
			case 16501: {
				this.m_Converter.setEchoMode(false);
				break;
			}
			case 16600: {
				m_Converter.RecordTextNodeOn();
				break;
			}
			case 16601: {
				indentValue = m_Converter.getTextNode();
				m_Converter.RecordTextNodeOff();
				break;
			}
			default: break;
		}
	}

}
