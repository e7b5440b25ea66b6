/*
 * Streams a thumbnail response back to the client when Pogo calls respondImpl. It reads the
 * status, envelope and headers from the message context under the given prefix, copies the
 * remaining headers and adds caching headers, then copies the stream given to setStream into the
 * servlet output. setFailed decides between a no-cache response and one cached for a day. Both
 * setters must be called before respondImpl runs, and for any status other than 304 the stream
 * must be set before the copy loop reads it.
 */
package com.ibm.norbevia.ccs.internal.thumbnailservice;

import com.norbevia.p2pd.httptools.MimeHeaderUtil;
import com.norbevia.pogo.impl.PogoResponder;
import com.norbevia.pogo.impl.PogoSOAPAttachmentResponder;
import com.norbevia.pogo.impl.PogoSOAPMessageResponder;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/** Thumbnail responder class. The callback from Pogo calls this to to stream the response back
 *	to the calling client.
 * 
 *
 */
public class ThumbnailResponder extends PogoResponder
{

	/**
	 * Shared empty header set, used when the context holds no headers; the removeHeader calls
	 * below also run against it.
	 */
	private static final InternetHeaders nullInternetHeaders = new InternetHeaders();

	static final Logger cat = Hierarchy.getDefaultHierarchy().getLoggerFor(PogoSOAPMessageResponder.class.getName());
	private Logger perf_cat = Hierarchy.getDefaultHierarchy().getLoggerFor("perf." + PogoSOAPAttachmentResponder.class.getName());

	private InputStream src = null;
	private boolean failed;
	
	public void setStream(InputStream thesource) 
	{
		src = thesource;
	}
	
	public ThumbnailResponder()
	{
		super();
		src = null;
		failed = false;
	}
	
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	protected boolean respondImpl(HttpServletResponse hsr, MessageContext mc, String prop_prefix) throws IOException
	{

		
		// Falls back to 500 when no status is stored under the prefix.
		int status_code = mc.getIntProperty(prop_prefix + ".status_code", HttpURLConnection.HTTP_INTERNAL_ERROR);
		
		SOAPEnvelope envelope = (SOAPEnvelope)mc.getProperty(prop_prefix + ".envelope");
		// A 304 may arrive without an envelope, but any other status needs one. Otherwise a
		// NO_RESPONSE fault is set, unless a fault is already present, and false reports that
		// nothing was written.
		if (status_code != HttpURLConnection.HTTP_NOT_MODIFIED && envelope == null)
		{
			cat.error("No response was generated.");
			if(null == mc.getFault()) 
			{
				mc.setFault(new Fault("NO_RESPONSE"));
			}
			return false; 
		}
		
		InternetHeaders headers = (InternetHeaders)mc.getProperty(prop_prefix + ".headers");
		if (headers == null)
		{
			headers = ThumbnailResponder.nullInternetHeaders;
		}
		Iterator attachments = (Iterator)mc.getProperty(prop_prefix + ".attachments");
		boolean byte_ranges = false;
		
		int nByteRanges = mc.getIntProperty("byteRanges", 0);
		
		if (nByteRanges > 0 && attachments != null)
		{
			byte_ranges = true;
			attachments = null;
		}
		if (attachments == null)
			 attachments = Collections.EMPTY_LIST.iterator();
		
		String boundary = mc.getStrProperty(prop_prefix + ".boundary");
		/* boundary is not used */
		
		hsr.setStatus(status_code);

		// Upstream length, encoding, server and cookie headers are stripped before copying,
		// because the body written here may be a different stream, such as the default icon.
		headers.removeHeader("Content-Length");
		headers.removeHeader("Transfer-Encoding");
		headers.removeHeader("Server");
		headers.removeHeader("Set-Cookie"); 
		
		MimeHeaderUtil.copyHeaders(headers, hsr);
		// Runs after the copy so that setHeader replaces any Cache-Control or Expires value copied
		// from upstream.
		addCacheDirectives(hsr);
		
		
		String etags[];
		etags = headers.getHeader("ETag");
		if(etags != null && etags.length > 0 && etags[0] != null)
		{
			if(cat.isDebugEnabled())
			{
				cat.debug("Using Etag value: " + etags[0]);
			}
			// Only the first ETag value is used, and it is passed through quoteETagValue before
			// being set.
			hsr.setHeader("ETag", quoteETagValue(etags[0]));
		}
		
		// A 304 carries no body, so on this path the stream from setStream is neither read nor
		// closed.
		if (status_code == HttpServletResponse.SC_NOT_MODIFIED)
		{
			hsr.setContentLength(0);
			hsr.getOutputStream().flush();
			return true;
		}
		
		int bufSize = 4096;
		final int byteLen = bufSize;
		// The copy loop moves at most 4096 bytes per read and ends only when read returns -1.
		final byte bytes[] = new byte[byteLen];
		int read, offset = 0;
		
		ServletOutputStream os = hsr.getOutputStream();
		
		
		try {
			do {
				read = src.read(bytes);
				if(read != -1)
				{
					os.write(bytes, 0, read);
				}
			} while(read != -1);
			os.flush();
		} finally {
			// The source is closed even when a write throws; the servlet output stream is left to
			// the container.
			src.close();
		}
		
		return true;

	}
	
	private void addCacheDirectives(HttpServletResponse response) {

		// A failed response, which carries the default icon, is marked no-cache so clients ask
		// again later rather than keeping the fallback image.
		if(failed) {
			response.setHeader("Cache-Control", "no-cache");
		} else {
			// 86400 seconds is one day; Expires is the current time plus 86,400,000 ms, formatted
			// as an HTTP date in GMT with the US locale.
			long cacheTimeSecs = 86400;
			// Add the Cache-Control and Expires header

			StringBuffer cacheControlDirectives = new StringBuffer(""); //$NON-NLS-1$

			cacheControlDirectives.append("max-age="); //$NON-NLS-1$
			cacheControlDirectives.append(String.valueOf(cacheTimeSecs));
			response.setHeader("Cache-Control", cacheControlDirectives.toString()); //$NON-NLS-1$

			Calendar expiryDate = Calendar.getInstance();

			Date now = new Date(Calendar.getInstance().getTimeInMillis()
					+ (cacheTimeSecs * 1000));

			expiryDate.setTime(now);

			SimpleDateFormat simpleFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US); //$NON-NLS-1$
			simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$

			String date = simpleFormat.format(expiryDate.getTime());

			response.setHeader("Expires", date); //$NON-NLS-1$
		}
	}	

}
