/*
 * Writes the Atom feed envelope for a report rendered as a single object, and routes the events
 * around it. Event 3300 does one of two things. It either opens the feed, reading the name, store
 * ID, modification time and search path from the content store for the conversation's
 * "searchPath". Or it records the item as "Unsupported" and sets doNotProcess, which then blocks
 * page, text-node and feed-closing output. Event 2800 pushes a DatasetAtomPage, events 3100 and
 * 3101 capture a text node into the global "versionBase", and event 3301 closes the feed and pops
 * this fsm. The formatted modification time is stored through set_reportUpdated, and
 * DatasetAtomImage, DatasetAtomText and DatasetAtomList read it for each atom:updated they write.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DatasetAtomDocument extends ADatasetElement{
    /**
     * Set at event 3300 when the output is not a single object. It is protected so
     * DatasetAtomFilterResultSet shares the same flag and the inherited endDatasetDocument honours
     * it.
     */
    protected boolean doNotProcess = false;
    
    public DatasetAtomDocument(DatasetHandler handler)
    {
        super(handler);
        doNotProcess = false;
    }
    
    
    public void processEvent(int event)
    {

        // The remaining events are specific to this fsm/event
        switch(event){
          
        case 2800:
            if(!doNotProcess)
            {
                // The page fsm goes on top of the stack first, and injectEvent then hands it the
                // same 2800 event, so the page also sees its own start. The page pops itself on
                // 2801.
                handler.pushFsm(new DatasetAtomPage(handler));
                handler.injectEvent(event);
            }
            
            break;
            
        case 3300:
            // Only a single object can be written as a document; anything else is marked unsupported
            if(handler.get_isSingleObject()) {
                // Clears cached metadata. DatasetAtomText.getDimContext loads metadata only when
                // this map is null, so it fetches it afresh for this document.
                handler.set_metaMap(null);
                startDatasetDocument();
            }else {
                // The key is the item count with an "x" suffix: item count 3 gives "3x".
                // DatasetAtomText uses the same key form for plain values.
                handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported" );
                doNotProcess = true;
            }
            break;
            
            
        case 3301:
            endDatasetDocument();
            break;
            
        case 3100:
            if(!doNotProcess)
                handler.RecordTextNodeOn();
            break;
            
        case 3101:
            if(!doNotProcess)
            {
                // Read after event 3100 turned text recording on; the captured text is published
                // to other fsms through the handler's globals.
                String version = handler.getTextNode();
                handler.setGlobal("versionBase", version);
                
            }
            
            break;
            
        }
    }
    
    protected void endDatasetDocument()   
    {  
        //Ignore this except in the case of the document not being process
        if(!doNotProcess)
            handler.write("</atom:feed>");   
        
        // Popped whether or not the document was processed, so an unsupported item still returns
        // control to the enclosing fsm.
        handler.popFsm();
    } 
    
    protected void startDatasetDocument()   
    { 
        // The prolog and opening feed tag are written before the content-store query, so an empty
        // query result still leaves an open feed that event 3301 closes.
        handler.write("<?xml version=\"1.0\"?>");
        handler.write("<atom:feed xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/dataSetAtom/201006\"" +
                " xmlns:atom=\"http://www.w3.org/2005/Atom\">");   
        
        Norbevia8Connector connector = handler.getConnector();
        
        Conversation conversation = handler.getConversation();
        String searchPath = (String)conversation.getProperty("searchPath");
        
        // Both checked exceptions from the query are rethrown unchecked, because processEvent
        // declares none.
        try {
        BaseClass[] entries = connector.queryCM(
                searchPath, 
                new PropEnum[] {
                        PropEnum.defaultName,
                        PropEnum.storeID,
                        PropEnum.modificationTime,
                        PropEnum.searchPath
                });
            

        // With no matching entry, no id, title, link, updated or author element is written, and
        // reportUpdated keeps whatever value it had before.
        if(entries.length > 0) {
            
            // The display name is XML-escaped here because it is written as it stands into
            // atom:title below.
            String name = Utilities.escapeXML(entries[0].getDefaultName().getValue());
            String storeID = entries[0].getStoreID().getValue().get_value();
            Calendar modificationTime = entries[0].getModificationTime().getValue();
            
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            // The pattern writes a literal Z, which matches only because the formatter's zone is
            // set to GMT on the next line. The result has the form yyyy-MM-ddTHH:mm:ssZ in UTC.
            dateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String creationDate = dateFormat.format(modificationTime.getTime());
            
            // Stored on the handler so every entry written later repeats this time in its
            // atom:updated.
            handler.set_reportUpdated(creationDate);
            
            // From here on, the search path returned by the content store replaces the one from
            // the conversation, and relativeID is derived from it.
            searchPath = entries[0].getSearchPath().getValue();
            ConfigMgr configMgr = ConfigMgr.getInstance();
            String fullSearchPath = searchPath;
            String norbeviaGateway = configMgr.getNorbeviaGateway();
        
           
            if ( fullSearchPath.startsWith("/") ) { //remove leading slash
                fullSearchPath = fullSearchPath.substring(1,fullSearchPath.length());
              }
            
            // The search path is turned into a resource path through ContentProvider and then
            // IRI-encoded. The result forms the atom:id after the tag prefix.
            String relativeID = Utilities.IRIEncode(ContentProvider.convertSearchPathToResourcePath(searchPath, connector),true);

        
          
        handler.write("<atom:id>"); 
        handler.write("tag:ibm-norbevia.com,2011:" + handler.escapeIfNeeded(relativeID));   
        handler.write("</atom:id>");
        
        // write out title
        handler.write("<atom:title type=\"text\">");
        handler.write(name);   
        handler.write("</atom:title>");
        
     // Write out the link
        
        //&selection=[##Time]&[Time].[Min].[##Time].&[Time].[Min].[2011-12-23 09:00:00].[1]
        
        handler.write("<atom:link href=\"");
        // Ampersands in the query string are written as &amp; because the URL sits inside an XML
        // attribute.
        handler.write(norbeviaGateway);
        handler.write("/rds/");
        handler.write(Utilities.getReportTypeString(handler.getConversation()));
        handler.write("/report/");
        handler.write(storeID);
        // The self link addresses the report by store ID and asks for the DatasetAtom format; any
        // selection is appended as a further query parameter.
        handler.write("?fmt=DatasetAtom");

        // determine if we have a filter
        String filter =  (String)conversation.getProperty("filter");
        Filter filters[] = (Filter[])conversation.getProperty("filters");
        // A single "filter" property takes precedence; the "filters" array is used only when that
        // property is absent.
        if( filter != null ) {
            // selection=[Product].[Line]&amp;[Product Line].[Marine]
            handler.write("&amp;selection=" + Utilities.IRIEncode(filter,false));
        }
        else if( filters != null && filters.length > 0 ) {
            handler.write("&amp;selection=");
            // selction=[Crime Type].[Crime Type].[Type_Code].&[P] and so on, ie. a bracket followed by the text to the next period plus period plus &[ plus text plus closing bracket,
            int filterCount =0;
            int length = filters.length;
            for( Filter filterObj: filters ) {
                String fvalue = Utilities.IRIEncode( filterObj.getFilterValue(),false );
                // Values are joined with ";" and get no trailing separator: three filters a, b and
                // c produce selection=a;b;c after encoding.
                if( filterCount < length -1 ) fvalue += ";";
                handler.write( fvalue );
                filterCount++;
            }
        }
        handler.write("\" rel=\"self\" type=\"application/atom+xml\"/>");
        
        handler.write("<atom:updated>"); 
        // Read back from the handler rather than from the local creationDate, so it is the same
        // value the entries will use.
        handler.write(handler.escapeIfNeeded(handler.get_reportUpdated()));   
        handler.write("</atom:updated>"); 
        
        handler.write("<atom:author>"); 
        handler.write("<atom:name>"); 
        handler.write("IBMNorbevia10");   
        handler.write("</atom:name>");
        handler.write("</atom:author>"); 
        }
        } catch (CCSGeneralException e) {
          throw new RuntimeException(e);
        } catch (CCSAuthenticationException e) {
          throw new RuntimeException(e);
        }    
    }
     
}
