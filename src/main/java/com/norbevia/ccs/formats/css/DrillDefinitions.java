package com.norbevia.ccs.formats.css;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;

public class DrillDefinitions implements LdxHandler.FilterFSM
{
    CSSPreprocessor processor;
    String id;
    String m_TargetPath;
    
    public DrillDefinitions(CSSPreprocessor p)
    {
        processor = p;
    }

    public void processEvent( int event )
    {
        switch (event){
        	case 14001:
        		// End of the drill definitions block; this handler removes itself.
        		processor.popFsm();
        		break;
			case 110016:
				processor.RecordTextNodeOn();
				break;
			case 110017:
				id = processor.getTextNode();
				break;
			case 15006:
				processor.RecordTextNodeOn();
				break;
			case 15007:
				// When the target does not start with "/" a slash is prefixed; getSearchUrl
				// encodes it.
				m_TargetPath = processor.getTextNode();
				if(!m_TargetPath.startsWith("/"))
	                m_TargetPath = Utilities.IRIEncode("/", true) + m_TargetPath;
				break;
			case 110019:
				// Definitions without a target path are not stored.
				if(null != m_TargetPath)
					processor.addDrillDefinition(id, getURL());
				m_TargetPath = null;
				break;
        }
    }
	
	/**
	 * @return URL of the Target of the drill extension point.
	 */
	public String getURL(){
		return Utilities.getSearchUrl(processor.getConversation(), m_TargetPath);
	}

    public void reset()
    {
    }
}
