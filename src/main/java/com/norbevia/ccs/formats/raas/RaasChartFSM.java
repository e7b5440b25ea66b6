/*
 * Translates a chart into an element named after it, holding style and url children, and hands its
 * detail and region sections to sub-machines that echo them. The name arrives as text between 1010
 * and 1011. A chart with no name is skipped up to its end event 2701.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.service.ConfigMgr;

public class RaasChartFSM extends RaasElement
{
	int m_state;
	protected static final int TXT_START = 100;

	public RaasChartFSM(LdxHandler handler)
	{
		super(handler);
		m_state = TXT_START;
	}
	
	public void reset()
	{
		m_state = TXT_START;
		m_id = null;
	}
	
	public void processEvent(int nEventType)
	{
		switch (m_state)
		{
		case TXT_START:

			switch (nEventType)
			{
			case 1010:
				m_handler.RecordTextNodeOn();
				break;
			case 1011:
				if (m_id == null)
					m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
				break;

			case 2200:
				if (m_id != null)
				{
					m_handler.writeOpen(m_id);
				}
				else
				{
					// The ignore machine pops itself and this machine at the matching 2701, so the
					// close below is skipped for a chart without a name.
					m_handler.pushFsm(new RaasIgnoreFSM(m_handler, 2701));
				}
				
				break;
				
			case 2701:
				m_handler.writeClose(m_id);
				m_handler.popFsm();
				break;

			case 2400:
				m_handler.RecordTextNodeOn();
				break;
			case 2401:
				m_handler.writeElement("style", m_handler.getTextNode());
				break;
			
			case 3200:
				m_handler.RecordTextNodeOn();
				break;
			case 3201:
			
				// The url is the gateway, then versionBase when it is set and non-empty, then the
				// text; e.g. gateway G, versionBase v2 and text c.png give G/v2/c.png.
				String sSUC = (String) m_handler.getGlobal("versionBase");
				String url = m_handler.getTextNode();
				String sVersionBase = "";
				String sSystemUrl = ConfigMgr.getInstance().getNorbeviaGateway()+ "/";
				
				if (sSUC != null && !sSUC.equals(""))
				{
					sVersionBase = sSUC + "/";
				}

				m_handler.writeElement("url", sSystemUrl + sVersionBase + url);
				break;
				

        	case 150152:
        		// The event is injected again so that the pushed machine, now on top, sees its own
        		// start event and turns echo on.
        		m_handler.pushFsm(new RaasChartDetails(m_handler));
        		// Reprocess the event
        		m_handler.injectEvent(nEventType);
        		break;
        		
        	case 150150:
        		m_handler.pushFsm(new RaasChartRegions(m_handler));
        		// Reprocess the event
        		m_handler.injectEvent(nEventType);
        		break;
			}
			break;
		}

	}
	




}
