/*
 * Translates a list's event stream into nested output elements through a state machine held in
 * m_state. Column titles are read first and kept by position in m_coltitles. Group events then
 * open elements named after data items, which are kept on a stack so that each group end closes
 * the matching one. Body, header and footer rows are written as row elements. Each cell tracks its
 * column through a ColumnMap that is fed the cell's column and row spans, and the cell's item
 * objects are named after the column title. A cell's first item is buffered until the cell ends or
 * a second item appears, so cells with one item and cells with several items are written in
 * different shapes.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

import java.util.Stack;
import java.util.Vector;

//Group Footers and Headers
public class RaasListFSM extends RaasElement
{
  /**
   * Current state, one of the constants below; reset returns it to LST_START.
   */
  int m_state = LST_START;

	protected static final int LST_START = 100;
  //The order columntitles appear in the header
	protected static final int LST_GETCOLTITLES = 200; 
	protected static final int LST_INGROUPS = 300;
	protected static final int LST_HF = 400; //Inside a header or footer
	protected static final int LST_ROW = 500; 
	protected static final int LST_CELL = 600; //we are in /NC but do not know what type of cell
	protected static final int LST_CELL_FIRST_PART = 800; //This cell has not yet been written to disk
	protected static final int LST_CELL_ITEM = 900;
	protected static final int LST_COL_TITLE_TXT = 1000; 
	protected static final int LST_IN_FIRST_ITEM = 1100; //the current cell contains items
	
  /**
   * Encoded titles by column position; getColumnTitle appends generated names when asked for a
   * position beyond the end.
   */
  private Vector m_coltitles = new Vector(); //List of the column titles
  /**
   * Each 3601 pushes and each 1901 pops, so group closes pair with group opens in reverse order;
   * 3701 peeks here to name group values.
   */
  private Stack<String> m_groupDIs = new Stack<String>(); //Dataitems of the group names
  private String m_text = null; //Text holder
  private int m_grpDepth = 0; //depth of next group
  /**
   * Set when the first body row ends; from then on, 1900 events no longer add to m_totalGroups.
   */
  private boolean m_firstRowDone = false; //header done
 
  private int m_totalGroups;
  /**
   * True while the current cell belongs to a header or footer, so the cell end at 1301 returns to
   * LST_HF instead of LST_ROW.
   */
  private boolean m_bInHF = false;
  /**
   * Header and footer rows are written as row1, row2 and so on; the counter restarts at 1 when
   * either section ends.
   */
  private int m_currentHFRow = 1;
  private int m_colSpan = 1;
  private int m_rowSpan = 1;
  /**
   * Number of items finished in the current cell; whether it is 0, 1 or more decides how the cell
   * is written.
   */
  private int m_cellPos = 0;
  
  /**
   * Recreated at each cell end, so item names are unique only within one cell.
   */
  NameGenerator m_cellNameGenerator; // cells
  /**
   * Shared by getColumnTitle and the 1701 case, so generated column names come from one sequence
   * for the whole list.
   */
  NameGenerator m_collNameGenerator = new NameGenerator(); // columns
  /**
   * Name of the buffered first item, used when a second item forces the buffer out.
   */
  private String m_firstCellName; 
  private int m_startEvent;
  private ColumnMap m_columnMap;

	public RaasListFSM(LdxHandler handler)
	{
		super(handler);
	}
	/**
	 * Returns to LST_START with fresh titles, column map and name generators, so one instance can
	 * be reused for another list.
	 */
	public void reset()
	{
   	m_state = LST_START;
   	m_coltitles = new Vector();
   	m_text = null;
    m_id = null;
    m_grpDepth = 0;
    m_firstRowDone = false;
   	m_totalGroups =0;
   	m_columnMap = new ColumnMap();
   	m_currentHFRow = 1;
	    m_cellNameGenerator = new NameGenerator();
	    m_firstCellName= null;
	    m_startEvent = -1;
  }

	
	/**
	 * Returns the title stored at pos, or appends generated names up to index pos and returns the
	 * last one added. Example: with two titles and pos 3, the loop runs for i = 1 and i = 2,
	 * appends names at indexes 2 and 3, and returns the name at index 3.
	 */
	private String getColumnTitle(int pos)
	{  
	  String coll = null;
	  
	  if (pos < m_coltitles.size())
	      coll = (String) m_coltitles.get(pos);
	  
	  if( coll == null) {
	      for (int i = m_coltitles.size() - 1; i < pos; i++) {
	          coll =  m_collNameGenerator.getNextName("Column");
	          m_coltitles.add( coll);
	      }     
	  }
	  
	  return coll;      
	}
	
	public void processEvent(int eventID)
	{
		// Dispatches on the state first and then on the event, so the same event number can mean
		// different steps in different states.
		switch(m_state)
		  {
		  	case LST_START:
		  		switch(eventID)
		  	  {
		  			case 1010: //H
		  				m_handler.RecordTextNodeOn();
		  				break;
		   			case 1011: //HDS
		   				if (m_id == null)
		  				 m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
		  				break;
		  		  case 1021: //E
		  				m_handler.writeClose(m_id);
		  				m_handler.popFsm();
		  				break;
		   			case 1700: //Co
		   			  m_state = LST_GETCOLTITLES;
		   				m_handler.writeOpen("columnTitle");
		   				break;
		  		  case 1800: //IGP
		  		  	m_state =LST_INGROUPS;
		  		  	break;
		  		  case 2400: //C
		  		  	// Without a name from the header, the content goes to RaasIgnoreFSM up to
		  		  	// event 1021. Otherwise it is echoed inside the named element until 2401 turns
		  		  	// echo off.
		  		  	if (m_id == null)
		  		  		m_handler.pushFsm(new RaasIgnoreFSM(m_handler,1021));
		  		  	else
		  		  		{
		  		  		m_handler.writeOpen(m_id);
		  		  		m_handler.setEchoMode(true);
		  		  		}	
		  		  	break;
		  		  case 2401: //NC
		  		  	m_handler.setEchoMode(false);
		  		  	break;
		  		}
		  	  break;  
		  //In column titles
		   case LST_GETCOLTITLES:
		   	switch(eventID)
		  	 {
		  		 case 1701: //Cc
		  		 {
		  			 
		  			 	// If no title text was captured in LST_COL_TITLE_TXT, a name generated
		  			 	// with the prefix Column is used, so every position still gets a title.
		  			 	if( m_text == null )
		  			 	   m_text =   m_collNameGenerator.getNextName("Column");
		  			 		
		  			    m_coltitles.add(RaasHandler.encodeNameForTag(m_text));
		  			 		m_text =null;
		  			 		m_state = LST_START;
		  			 		m_handler.setEchoMode(false);
		  			 		//Get rid of the Index Reference
		  			 		m_handler.skipLastElement();
		  			 		m_handler.writeClose("columnTitle");
		  					break;
		  		 		}
		  			 case 2200: //Ic
		   			   m_handler.setEchoMode(true);
		   				break; 
		  			 case 2500: //H
		   			   m_state = LST_COL_TITLE_TXT;
		   				break;
		  		}
		   	break;
		   case LST_COL_TITLE_TXT: //Get columntitl text
		   	switch(eventID)
		  	  {
		   	  case 1080: //H
		   			  m_handler.RecordTextNodeOn();
		   				break;
		  		case 1081: //H
		  				// Only the first text node seen is kept as the title.
		  				if (m_text == null)
		  				  m_text = m_handler.getTextNode();
		   			  break;
		   		 case 2200: //Ic
		  		   m_handler.setEchoMode(true);
		  		   break;
		  			case 2501: //E
		  			  //Get rid of the IR
		  				m_handler.skipLastElement();
		   			  m_state = LST_GETCOLTITLES;
		   			  break;
		  		}
		   	break;
		   //In groups
		  case LST_INGROUPS:
		  	switch(eventID)
		  	  {
		  		// Each body row advances the column map before its cells are added.
		  		case 1040: // R
		  		  m_columnMap.nextRow();
		  			m_state = LST_ROW;
		  			m_handler.writeOpen("row");
		  			break;
		  		case 1801: //GPE
		  			m_state = LST_START;
		  			break;
		  			
		  		case 1900: //Gp
		  		  // Only groups seen before the first row finishes are counted, so group starts
		  		  // repeated for later rows do not raise m_totalGroups.
		  		  if(!m_firstRowDone)
		  				m_totalGroups++;
		  			m_grpDepth++;
		  				break;
		  		case 1901: //GpE
		  					// Pops the innermost open data item; a 1901 without a matching 3601
		  					// makes Stack.pop throw EmptyStackException.
		  					m_handler.writeClose(m_groupDIs.pop());	  		  	 		  		
		  				break;
		  			case 2000: //Fo
		  							 m_handler.writeOpen("footer");
		  							 m_state = LST_HF;
		  							 break;
		  				case 2100: //Ho
		  							 m_handler.writeOpen("header");
		  							 m_state = LST_HF;
		  							 break;
		  				case 3600: //Dir
		  							m_handler.RecordTextNodeOn();
		  									break;
		  				case 3601: //Dix
		  								// The recorded text names the group's data item; it
		  								// becomes the element name and is pushed so the matching
		  								// 1901 can close it.
		  								String groupDI = RaasHandler.encodeNameForTag(m_handler.getTextNode());
		  								m_handler.RecordTextNodeOff();	  		  
		  								m_handler.writeOpen(groupDI);
		  								m_groupDIs.push(groupDI);
		  				   					break;
		  			  case 3700: //Dv
		  				  m_handler.RecordTextNodeOn();
		  				  break;
		  			  case 3701: //Dvx
		  				  	String value = m_handler.getTextNode();
		  				  	m_handler.RecordTextNodeOff();
		  				  	// A group value is written only when text was recorded, as an element
		  				  	// named after the innermost open data item.
		  				  	if (value != null)	
		  				  		m_handler.writeElement(m_groupDIs.peek(),value);
		  				  	break;
		  				}
		  		  break;
		  
		//In groups, header, footers
		case LST_HF:
			{
				switch (eventID)
				{
				case 1040:
					{ //R
						 m_columnMap.nextRow();
						// The open and close tags use the same number, because the counter is only
						// increased after the close at 1041.
						m_handler.writeOpen("row" + m_currentHFRow);
						break;
					}
				case 1041:
					{ //RE
						m_handler.writeClose("row" + m_currentHFRow);
						m_currentHFRow++;
						break;
					}
				case 1300:
					{ //Cs
						m_bInHF = true;
						m_state = LST_CELL_FIRST_PART;
						break;
					}
				case 2001:
					{ //FoE
						m_bInHF = false;
						m_handler.writeClose("footer");
						m_state = LST_INGROUPS;
						m_currentHFRow = 1;
						break;
					}
				case 2101:
					{ //HoE
						m_bInHF = false;
						m_handler.writeClose("header");
						m_state = LST_INGROUPS;
						m_currentHFRow = 1;
						break;
					}
				}
			}
			break;
			
			//Inside the table itself
		  case LST_ROW:
		  	switch(eventID)
		  	  {
		  		case 1041: //RE
		  					m_handler.writeClose("row");
		  					m_state = LST_INGROUPS;
		  					// Marks that at least one body row is complete, which stops group
		  					// counting at 1900.
		  					m_firstRowDone = true;
		  					 break;
		  			case 1300: // Cs
		  			 m_state = LST_CELL_FIRST_PART;
		  				break;
		  		}
		    	break;
		  	// row cells. The first part records the cell without norbevia tags. 
		  	case LST_CELL_FIRST_PART:
		  		switch(eventID)
		  	  {
		  
		  		case 1301: // CsE
		  		{
		  			// Looks up the title of the column the column map currently points at,
		  			// generating one if it is unknown.
		  			String columnTitle = getColumnTitle(m_columnMap.getCurrentColumn());
		  			
		  			// With one item, the buffered item is written through a new RaasHandler whose
		  			// RaasObsFSM carries the column title as its id. With several items, the title
		  			// element was opened when the second item arrived and is closed here. With
		  			// zero items, nothing is written.
		  			if( m_cellPos == 1 ) {	  				
    	  				// write output buffer in <item> pos
		    	  		RaasHandler b = new RaasHandler();
	    	  				b.SetFsm(new RaasObsFSM(b,-1, columnTitle));
    	  				m_handler.writeFormattedBufferOutput( b);    	  				
    	  			} else if( m_cellPos > 1 ) {
    	  				m_handler.writeClose(  columnTitle);
    	  			} 
		  			// Per-cell state is reset, and the cell is recorded with its spans so the
		  			// column map moves past the columns it covers.
		  			m_cellNameGenerator = new NameGenerator();
		        m_cellPos = 0;
		        m_columnMap.addCell(m_colSpan, m_rowSpan);
		        m_colSpan = 1;
	          m_rowSpan = 1;
		        			
		  			if(m_bInHF )
		  				m_state = LST_HF;
		  			else
		  				m_state = LST_ROW;
		  			break;
		  		}
		  		case 1500: //Cc
		  		{
		  			m_handler.RecordTextNodeOn();
		  			break;
		  		}
		  		case 1501: //Cc
		  		{
		  			// The recorded text must be a whole number; otherwise Integer.parseInt throws
		  			// NumberFormatException.
		  			m_colSpan = Integer.parseInt(m_handler.getTextNode());
		  			break;
		  		}
		  		case 1600: //Cr
		  		{
		  			m_handler.RecordTextNodeOn();
		  			break;
		  		}
		  		case 1601: //Cr
		  		{
		  			m_rowSpan = Integer.parseInt(m_handler.getTextNode());
		  			break;
		  		}
		  			case 2300: //O
		  			{
		  				// Enters LST_CELL_ITEM so that the very next event, which opens the item,
		  				// decides how the item is handled.
		  				m_handler.bufferSkipLast();
		  				m_state =LST_CELL_ITEM;
		  				break;
		  			}
		  			case 2301: //OE
		  			{
		  			  // Counts a finished item. A pushed RaasObsFSM re-injects 2301 when it ends,
		  			  // so that event also reaches this case.
		  			  m_cellPos++;
		  			  break;
		  			}
		   		}
		  	  break;
		   	//contents of the cell
		  	  case LST_CELL_ITEM:
		  		{
		  			// The state is set first so that, once any FSM pushed below pops, the cell
		  			// continues in LST_CELL_FIRST_PART.
		  			m_state = LST_CELL_FIRST_PART;
		  			
		  			String columnTitle = getColumnTitle( m_columnMap.getCurrentColumn());
		        String dataitem =  m_cellNameGenerator.getUniqueName( eventID);
		        
		        // On the second item, this opens the column title element, replays the buffered
		        // first item under its remembered name, pushes a RaasObsFSM for this item up to
		        // 2301, and injects the opening event. Trace for two items: the first item is
		        // buffered, 2301 sets m_cellPos to 1, the next item lands here, 2301 sets it to 2,
		        // and 1301 closes the title.
		        if( m_cellPos == 1) {
		       
		        		m_handler.writeOpen( columnTitle);
		        		RaasHandler b = new RaasHandler();
		        		
	    	  				b.SetFsm(new RaasObsFSM(b,-1,m_firstCellName));
	    	  				
    	  				m_handler.writeFormattedBufferOutput(b);    	  				
		        		m_handler.pushFsm(new RaasObsFSM(m_handler, 2301, dataitem));
		        		m_handler.injectEvent(eventID);
		        } else if ( m_cellPos >= 1) {
		        				m_handler.pushFsm(new RaasObsFSM(m_handler, 2301, dataitem));		        		
		        				m_handler.injectEvent(eventID); 
		        			}
		        		else
                {
                		// The first item is buffered inside an item wrapper, because the cell's
                		// shape is not known until the cell ends or a second item arrives.
                		m_handler.startBuffer();
                		m_handler.writeToBuffer("<item>");
                		m_firstCellName = dataitem;//Remember the first data item					  		
					  			  this.m_startEvent = eventID;
					  			  m_state = LST_IN_FIRST_ITEM;
                }
		  			  break;
	  			}
		  	  case LST_IN_FIRST_ITEM:
		  	  	// Waits for the first item's closing event, which is its opening event number plus
		  	  	// one, then returns to the cell.
		  	  	if (eventID == m_startEvent + 1)
		  	  	  {
		  	  	  	m_startEvent = -1;
		  	  	  	m_state = LST_CELL_FIRST_PART;
		  	  	  }
		  	  	break;
		  
		}
	}
}
