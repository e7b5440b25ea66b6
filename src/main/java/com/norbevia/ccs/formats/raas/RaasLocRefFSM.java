/*
 * Collects a reference name and a data item name from a context reference block, and registers the
 * pair with the handler when the block ends at event 3501. Text recorded after 2200 becomes the
 * reference, and text recorded after 3600 becomes the data item.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

//GEt the reference name and refDi
public class RaasLocRefFSM extends RaasElement
{
	 boolean m_firstEvent;
	 String ref;
	 String dataItem;
	
	public RaasLocRefFSM(LdxHandler handler)
	{
		super(handler);
		m_firstEvent = true;
		ref=null;
		dataItem=null;
	}
	
	public void reset()
	{
		m_firstEvent = true;
		ref=null;
		dataItem=null;
	}
	
	public void processEvent(int eventID)
		{
			switch (eventID)
			{
			case 2200: //Ic
		  			    m_handler.RecordTextNodeOn();
		  			    break;
		  		  case 2201:
		  		  	ref = m_handler.getTextNode();		  		  							  				
		  		  	break;
		  		  case 3501: //LSE
		  		  				// Nothing is registered when no data item was read; both values
		  		  				// are cleared before the pop so the next block starts empty.
		  		  				if (dataItem != null)
		  		  				m_handler.addReftoHash(ref,dataItem);
		  		  			
		  		  			ref = null;
		  		  			dataItem=null;
		  		  			m_handler.popFsm();
		  		  			break;
		  		case 3600: //Dir
		  				  	    m_handler.RecordTextNodeOn();
		  				  	    break;
		  		case 3601: //Dix
		  							String groupDI = m_handler.getTextNode();
		  							dataItem=groupDI;
		  							break;
					}
	}
}
