/*
 * Writes a CCS result to an HTTP servlet response as one responder in a Pogo responder chain.
 * Callers first load the output through setData, setBuffer or setTransport, and setBalanced.
 * respondImpl then reads the status, envelope, headers and attachments that earlier processing
 * stored in the message context under the given prefix, and copies selected headers onto the
 * response. It hands the envelope, data, transport and buffer to a CCSOutputter, which picks the
 * content type and writes the body. The timer started on entry is stopped on each return and on
 * the rethrow.
 */
package com.norbevia.ccs.service;

import com.norbevia.ccs.transports.Transport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.indications.LogPerfIndication;
import com.norbevia.p2pd.httptools.MimeHeaderUtil;
import com.norbevia.pogo.impl.PogoResponder;
import com.norbevia.pogo.impl.PogoSOAPAttachmentResponder;
import com.norbevia.pogo.impl.PogoSOAPMessageResponder;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;

import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

public class CCSResponder extends PogoResponder {

    static final Logger cat = Hierarchy.getDefaultHierarchy().getLoggerFor(PogoSOAPMessageResponder.class.getName());
    /**
     * Performance logger; only the start and end of body writing are logged to it.
     */
    private Logger perf_cat = Hierarchy.getDefaultHierarchy().getLoggerFor("perf." + PogoSOAPAttachmentResponder.class.getName());

    /**
     * Empty header set used when the context holds none, so later header calls need no null
     * checks; it is shared by all instances, and the removeHeader calls in respondImpl run on it
     * too.
     */
    private static final InternetHeaders nullInternetHeaders = new InternetHeaders();

    protected CCSDataResult m_Data = null;
    protected String m_OutputBuffer = null;
    protected Transport m_Transport = null;
    /**
     * Handed unchanged to CCSOutputter, which decides its effect.
     */
    protected boolean m_balanced = false;

    public void setTransport(Transport transport) {
        m_Transport = transport;
    }

    /**
     * Also replaces any earlier transport with the one carried by the data, so setTransport must
     * come after this to override it; data must be non-null.
     */
    public void setData(CCSDataResult data)
    {
        m_Data = data;
        m_Transport = m_Data.getTransport();
    }
    
    public CCSDataResult getData()
    {
        return m_Data;
    }
    
    public void setBuffer(String buffer,Transport transport) {
        m_OutputBuffer = buffer;
        m_Transport = transport;
    }
    
    public void setBalanced(boolean balanced) {
        m_balanced = balanced;
    }

    public String getBuffer() {
        return m_OutputBuffer;
    }

    /**
     * Respond to an incoming request with a message.
     * @param res the HttpServletResponse to respond on
     * @param msgContext the MessageContext to respond with
     * @param varBase a property that should appear before any property name supplied
     *        to this method, ie "response0."
     * @return true if this component did handle the request and the next
     *         responder in the chain should not be invoked.
     */
    public boolean respondImpl(
        HttpServletResponse res,
        MessageContext msgContext,
        String varBase)
        throws IOException
    {
        Object logID = CCSLogger.getInstance().startTimer(0, "execute", "CCSResponser:respondImpl - handling of request", null);
        // Falls back to 500 when no status was stored, so a missing status together with a missing
        // envelope counts as a failure.
        int status = msgContext.getIntProperty( varBase + ".status_code", HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        SOAPEnvelope env = (SOAPEnvelope)msgContext.getProperty( varBase + ".envelope" );
        // A 304 needs no envelope because it has no body; any other status without an envelope
        // records a fault and returns false, so later responders in the chain still run.
        if( status != HttpServletResponse.SC_NOT_MODIFIED && env == null )
        {
            cat.error( "No response was generated." );

            // set a fault unless an earlier responder already did
            if( null == msgContext.getFault() )
            {
                msgContext.setFault( new Fault( "NO_RESPONSE" ) );
            }

            CCSLogger.getInstance().stopTimer(logID);
            return false;
        }

        
        InternetHeaders headers = (InternetHeaders)msgContext.getProperty( varBase + ".headers" );
        if( headers == null )
            headers = nullInternetHeaders;

        Iterator attachments = (Iterator)msgContext.getProperty( varBase + ".attachments" );

        // if there are byteRange attachments, just tossout the envelope.
        if( msgContext.getIntProperty( "byteRanges", 0 ) > 0 && attachments != null )
            env = null;

        // An empty iterator stands in so closeAttachmentStreams can loop without a null check.
        if( attachments == null )
            attachments = Collections.EMPTY_LIST.iterator();
        
        
        msgContext.getStrProperty( varBase + ".boundary" );

        res.setStatus(status);

        // Stripped before copying so stored length, type, encoding, server and cookie values never
        // reach the response; the content type is set later from the outputter.
        headers.removeHeader("Content-Length");
        headers.removeHeader("Content-Type");
        headers.removeHeader("Transfer-Encoding");
        headers.removeHeader("Server");
        headers.removeHeader("Set-Cookie");
        MimeHeaderUtil.copyHeaders(headers, res);
        String[] sETag = headers.getHeader("ETag");
        if (sETag != null && sETag.length > 0 && sETag[0] != null)
        {
        	if (cat.isDebugEnabled())
        		cat.debug("Using Etag value: " + sETag[0]);
                
        	// Overwrites the ETag copied above with the form returned by quoteETagValue.
        	res.setHeader("ETag", quoteETagValue(sETag[0]));
        }

		if( status == HttpServletResponse.SC_NOT_MODIFIED )
		{
	        // Zero length plus a flush sends the 304 with an empty body, and the request counts as
	        // handled.
	        res.setContentLength( 0 );
	        OutputStream outputStream = res.getOutputStream();
	        outputStream.flush();
	        CCSLogger.getInstance().stopTimer(logID);
	        return true;
		}

        ServletOutputStream out = res.getOutputStream();

        if(logID instanceof LogPerfIndication)
    		((LogPerfIndication)logID).setLogData("CCSResponser:respondImpl - handling of request\n outputBuffer: \n"+m_OutputBuffer);

        CCSOutputter outputter = new CCSOutputter( env, m_Data, out, m_Transport, m_OutputBuffer, m_balanced );
       
        // Only the first Location value is used.
        String[] loc = headers.getHeader( "Location" );
        if( loc != null && loc.length > 0 )
        {
            outputter.setLocation( loc[0] );
        }
        
        String contentType = outputter.getContentType();
        res.setContentType( contentType );
        
        // The download filename comes from the last segment of path_info: "/reports/sales" splits
        // to ["", "reports", "sales"], giving filename=sales.xlsx. A blank last segment, or "/"
        // (which splits to an empty array), falls back to "output".
        if( "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(contentType) )
        {
        	String path = msgContext.getStrProperty( "path_info" );
        	String[] splits = path.split("/");
        	String output = null;
        	if( splits != null && splits.length > 0 )
        	{
        		output = splits[splits.length -1];
        	}
        	if( Utilities.isNullOrBlank(output))
        	{
        		output = "output";
        	}
       		res.addHeader( "Content-disposition", "attachment; filename=" + output + ".xlsx" );
        }
        
        perf_cat.info("Started writing SOAP Message...");
        //////////////////////////WRITE TO OUTPUTSTREAM//////////////////////////////
        try
        {
        	// On IOException the error and stack trace are logged, the timer stopped and the
        	// attachments closed before rethrowing, so the caller still sees the failure.
        	outputter.write();
        	out.flush();
        }
        catch( IOException e )
        {
        	CCSLogger.getInstance().logRuntimeErrorMessage( e.getMessage(), "CCSResponder.respondImpl() failed.", null, null, java.util.Arrays.toString( e.getStackTrace() ) );
        	CCSLogger.getInstance().stopTimer(logID);
        	closeAttachmentStreams( null, attachments );
            throw e;
        }
        /////////////////////////////////////////////////////////////////////////////
        perf_cat.info("Finished writing SOAP Message...");
        CCSLogger.getInstance().stopTimer(logID);
        closeAttachmentStreams( null, attachments );
        return true;
    }

    /**
     * Closes the optional stream, then drains the iterator and closes each element. Close failures
     * are ignored so one bad stream does not stop the rest. Every element must be an InputStream
     * or the cast throws, and the iterator is used up afterward.
     */
    void closeAttachmentStreams( InputStream is, Iterator attachments )
    {
        if( is != null )
            try { is.close(); } catch( IOException okToIgnore ) {}
        while( attachments.hasNext() )
        {
            InputStream istream = (InputStream)attachments.next();
            try { istream.close(); } catch( IOException okToIgnore ) {}
        }
    }
}
