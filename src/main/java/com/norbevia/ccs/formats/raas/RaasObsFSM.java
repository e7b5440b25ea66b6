/*
 * Dispatches element start events to a fixed set of element FSMs, one per event number registered
 * in the constructor. Without an id it defers to ObserverFSM. With an id it ends itself at its end
 * token, and otherwise starts the matching element FSM with that id as the element's name.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.fsm.ObserverFSM;

//TopFSM. Observer FSM that can push to a single FSM
public class RaasObsFSM extends ObserverFSM
{
	String m_id= null;
	public RaasObsFSM(LdxHandler handler)
	{
		this(handler, -1);
	}
	public RaasObsFSM(LdxHandler handler, int endToken, String id)
	{
		this(handler,endToken);
		m_id = id;
	}
	public RaasObsFSM(LdxHandler handler, int endToken)
	{
		super(handler, endToken);
		addObserver(1020, new RaasListFSM(handler)); //List/DE
		addObserver(3500, new RaasLocRefFSM(handler)); //LSS - Context reference
		addObserver(2500, new RaasTextFSM(handler)); //Staticcontent
		addObserver(2600, new RaasImageFSM(handler)); //Image
		addObserver(2700, new RaasChartFSM(handler)); //Chart
		addObserver(1030, new RaasCrosstabFSM(handler)); //Crosstab
		addObserver(2800, new RaasPageFSM(handler)); //Page
		addObserver(3400, new RaasFilterResultSetFSM(handler)); //Page - FRSS
		addObserver(3300, new RaasDocumentFSM(handler)); //Doc
		addObserver(3000, new RaasStyleGroupFSM(handler)); //SG
		addObserver(3900, new RaasHTMLFSM(handler)); //HTL
		addObserver(7000, new RaasRichTextFSM(handler)); //RT
		addObserver(5000, new RaasRepeaterFSM(handler)); //RTS
		addObserver(5006, new RaasRepeaterTableFSM(handler)); //RTS
		addObserver(4002, new RaasBookmarkFSM(handler));
		addObserver(6000, new RaasTOCFSM(handler)); //TOC
		addObserver(9000, new RaasPageGroupFSM(handler));  //Page group
	}

	public void processEvent(int eventID)
	{
		if (m_id == null)
		{
			super.processEvent(eventID);
			return;
		}
		// Popping first and then injecting the end token lets the FSM underneath see the event
		// that ends this scope; for example, 2301 reaches RaasListFSM so it can count the item.
		if (eventID == m_endToken)
		{
			m_handler.popFsm();
			m_handler.injectEvent(eventID);
			return;
		}
		// Events with no registered observer are dropped here.
		RaasElement observer = (RaasElement)m_observers.get(new Integer(eventID));
		if(observer != null)	
		{
			// The triggering event is injected back so the observer made current below receives
			// it, and this FSM is pushed so control returns here when the observer pops. setId is
			// called after reset, so element FSMs that only fill an empty id keep this one.
			m_handler.injectEvent(eventID);
			observer.reset();
			observer.setId(m_id);
			m_handler.pushFsm(this);
			m_handler.SetFsm(observer);
		}
	}
	
}
