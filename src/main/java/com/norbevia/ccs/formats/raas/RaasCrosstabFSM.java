/*
 * Translates a crosstab into nested output elements, switching first on the current state and then
 * on the event. The crosstab's name opens the outer element, and corner text is echoed inside a
 * corner element. Each dimension item is named from the data item its ref maps to, else from its
 * own name text, else from a generated name. These names go on a stack so later end events close
 * the matching element. Table and style content is echoed as it stands. A crosstab with no name is
 * skipped up to 1031.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.fsm.LdxHandler;

import java.util.Stack;

public class RaasCrosstabFSM extends RaasElement
{
	int m_state;
	/**
	 * Names of opened dimension elements; each is popped to write the matching close tag at 1041,
	 * 1051 or 1091.
	 */
	Stack m_nameStack;
	/**
	 * One name generator per nesting level. Generated names restart at 1 inside each level opened
	 * by 1090, and the outer count resumes after 1091.
	 */
	Stack m_nameGeneratorStack;
	/**
	 * Start event of the item being named; its end event is this value plus one, e.g. 2500 ends at
	 * 2501.
	 */
	int m_currentItemTag;

	protected static final int CTAB_START = 100;
	protected static final int CTAB_CORNER = 200;
	protected static final int CTAB_CORNER_TXT = 201;
	protected static final int CTAB_DIMENSION = 300;
	protected static final int CTAB_DIMENSION_NAME_ITEM = 301;
	protected static final int CTAB_DIMENSION_NAME_ITEM_NOREF = 302;
	protected static final int CTAB_TABLE = 400;

	public RaasCrosstabFSM(LdxHandler handler)
	{
		super(handler);
		m_state = CTAB_START;
	}

	/**
	 * Must run before any event arrives, since only here are the stacks created and the base
	 * generator pushed.
	 */
	public void reset()
	{
		m_state = CTAB_START;
		m_id = null;
		m_nameStack = new Stack();
		m_nameGeneratorStack = new Stack();
		m_nameGeneratorStack.push(new NameGenerator());
		m_currentItemTag = -1;
	}

	public void processEvent(int nEventType)
	{

		switch (m_state)
		{

		case CTAB_START:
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
					// The ignore machine pops itself and this machine at the matching 1031, so the
					// close branch is skipped.
					m_handler.pushFsm(new RaasIgnoreFSM(m_handler, 1031));
				}
				break;
				
			case 1031:
				m_handler.skipLastElement();
				m_handler.setEchoMode(false);
				m_handler.writeClose(m_id);
				m_handler.popFsm();
				break;

			case 1040:
			case 1050:
				
				m_state = CTAB_DIMENSION;
				break;
				
			case 1400:
				m_state = CTAB_CORNER;
				break;

			case 1070:
				m_state = CTAB_TABLE;
				m_handler.setEchoMode(true);
				break;
			case 2400:
				m_handler.setEchoMode(true);
				break;
			case 2401:
				m_handler.setEchoMode(false);
				break;

			}
			break;

		case CTAB_CORNER:

			switch (nEventType)
			{
			case 2500:
				m_state = CTAB_CORNER_TXT;
				break;
			case 1401:
				m_state = CTAB_START;
				break;
			}
			break;

		case CTAB_CORNER_TXT:
			switch (nEventType)
			{
			case 2200:
				m_handler.writeOpen("corner");
				m_handler.setEchoMode(true);
				break;
			case 2501:
				m_handler.writeClose("corner");
				m_handler.skipLastElement();
				m_handler.setEchoMode(false);
				m_state = CTAB_CORNER;
				break;
			}
			break;

		case CTAB_DIMENSION:
			switch (nEventType)
			{
				case 2500:
				case 1020:
				case 1030:
				case 2600:
				case 2700:
				case 3900:
				case 5000:
				case 5006:
				case 7000:
					// Remembers which item started, so the shared end check in the naming states
					// can match its end event.
					m_currentItemTag = nEventType;
					m_state = CTAB_DIMENSION_NAME_ITEM;
					break;				
				case 1041:
				case 1051:
					m_handler.setEchoMode(false);
					m_handler.skipLastElement();
					m_handler.writeClose((String) m_nameStack.pop());
					m_state = CTAB_START;
					break;
				case 1090:
					m_handler.setEchoMode(false);
					m_handler.skipLastElement();
					m_nameGeneratorStack.push(new NameGenerator());
					break;
				case 1091:
					m_handler.setEchoMode(false);
					m_handler.skipLastElement();
					m_handler.writeClose((String) m_nameStack.pop());
					m_nameGeneratorStack.pop();
					break;
				case 1100:
					// Content from here until the item's end event is buffered, and it is written
					// out only after the item's name element has been opened.
					m_handler.startBuffer();
					break;
				case 1200:
					m_handler.setEchoMode(true);
					break;
			}
			break;

		case CTAB_DIMENSION_NAME_ITEM:
			switch (nEventType)
			{
			case 2200:
				m_handler.RecordTextNodeOn();
				break;
			case 2201:
			{				
				String ref  = m_handler.getTextNode();
				m_handler.RecordTextNodeOff();					
				// A ref never passed to addReftoHash gives null, which falls back to the item's
				// own name text.
				String name = m_handler.lookupDataItemByRef(ref);
				String sName = "";
				if (name != null)
				{					
					sName = RaasHandler.encodeNameForTag(m_handler.lookupDataItemByRef(ref));
					m_nameStack.push(sName);
					m_handler.writeOpen(sName);				
				}
				else
				{
					m_state = CTAB_DIMENSION_NAME_ITEM_NOREF;
				}
				break;
			}
			}
			// End event of the current item
			if (nEventType == m_currentItemTag + 1  )
			{
				m_handler.writeBufferToOutput();
				m_handler.stopBuffer();
				m_handler.setEchoMode(true);
				m_state = CTAB_DIMENSION;
				break;
			} 
			break;
			
		case CTAB_DIMENSION_NAME_ITEM_NOREF:
			switch (nEventType)
			{
			case 1080:
				m_handler.RecordTextNodeOn();
				break;
			case 1081:
				String sName  = CCSFormatter.encodeNameForTag(m_handler.getTextNode());
				m_handler.RecordTextNodeOff();
				// When the encoded name is null, the top generator supplies a per-type name such
				// as TextFrame1, then TextFrame2 at the same level.
				if (sName == null)
						sName = ((NameGenerator)m_nameGeneratorStack.peek()).getUniqueName(m_currentItemTag);
				m_nameStack.push(sName);
				m_handler.writeOpen(sName);
				break;
			}
			// End event of the current item
			if (nEventType == m_currentItemTag + 1  )
			{
				m_handler.writeBufferToOutput();
				m_handler.stopBuffer();
				m_handler.setEchoMode(true);
				m_state = CTAB_DIMENSION;
				break;
			} 
			break;

		case CTAB_TABLE:
			switch (nEventType)
			{
			case 1071:
				m_handler.setEchoMode(false);
				m_state = CTAB_START;
				break;
			}
			break;
		}
	}

}
