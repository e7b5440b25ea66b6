/*
 * Streams a response in one of two forms, chosen once in the constructor: a multipart MIME message
 * holding an optional SOAP part and a data part, or a single body. For the single body, a SOAP
 * envelope has the data result spliced in at a marker, and REST output is written as is. write()
 * hands off to the chosen Outputter, then flushes the shared buffered outStream. The inner writers
 * share the outer instance's state: the stream, the data result or prepared buffer, the transport,
 * the Location header and a MIME boundary that is created once. Call setLocation before write()
 * for the Location header to appear.
 */
package com.norbevia.ccs.service;

import com.norbevia.ccs.transports.SOAPTransport;
import com.norbevia.ccs.transports.Transport;
import com.norbevia.pogo.bibus.CryptoFacility;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.SOAPXMLSource;
import com.norbevia.pogo.util.Check;
import com.norbevia.pogo.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 *  This class takes in a SOAPEnvelope and a CCSDataResult and then pipes the output stream
 *  from the CCSDataResult into the correct place in the SOAPEnvelope and then flushes it out
 *  to the supplied OutputStream 
 *
 */
public class CCSOutputter {

	/**
	 * The data result written as the body; a non-null m_Buffer takes precedence over it in REST
	 * output.
	 */
	protected CCSDataResult m_Result = null;
	protected String m_Buffer = null;
	protected Transport m_Transport = null;
	protected final static String START_CDATA = "<![CDATA[";
	protected final static String END_CDATA = "]]>";
	
	/**
	 * Created lazily by getMimeBoundary and then kept, so the Content-Type header and the
	 * delimiters in the body use the same value.
	 */
	private String mimeBoundary;
	private String mimeStartPartContentID = null;

	private static final String CONTENT_TYPE = "Content-Type: ";
	private static final String CONTENT_LENGTH = "Content-Length: ";
	private static final String LOCATION = "Location:";
	private static final String UTF8 = "utf-8";
	private static final String TEXT_XML = "text/xml";
	private static final String TEXT_XML_CONTENT_TYPE =  TEXT_XML + "; charset="+ UTF8;
	private static final String MULTI_PART_RELATED_TEXT_XML = "multipart/related; type=\"" + TEXT_XML + "\"";
	private static final String MULTI_PART_CONTENT_TYPE  = MULTI_PART_RELATED_TEXT_XML + "; boundary=\"";
	private static final String MULTI_PART_CONTENT_TYPE_P1 = MULTI_PART_RELATED_TEXT_XML + "; start=\"";
	private static final String MULTI_PART_CONTENT_TYPE_P2 = "; boundary=\"";
	private static final String MULTI_PART_BYTERANGES_CONTENT_TYPE = "multipart/byteranges; boundary=";
	private static final String MULTI_PART_BYTERANGES_CONTENT_TYPE_P1 = "multipart/byteranges; start=";
	private static final String MULTI_PART_BYTERANGES_CONTENT_TYPE_P2 = "; boundary=";
	private static final byte[] baCONTENT_TYPE_TEXTXML =  (CONTENT_TYPE + TEXT_XML_CONTENT_TYPE + "\r\n").getBytes();
	private static final byte[] baCONTENTID_SP =  "Content-ID: ".getBytes();
    private static final byte[] CRLF = "\r\n".getBytes();

	/**
	 * When true, the serialized SOAP part is replaced by its signed bytes before its
	 * Content-Length is computed.
	 */
	private boolean doTrustedRequest = false;
	
	private String locationHeader = null;
	
    private static final Logger cat = Hierarchy.getDefaultHierarchy().getLoggerFor(CCSOutputter.class.getName());

	private SOAPXMLSource anEnvelope;
	/**
	 * Iterator of InputStream attachments; write() closes any still unread if writing fails.
	 */
	private Iterator soapAttachments;

	private OutputStream outStream;
	/**
	 * Set once in the constructor; getContentType, canResend and write all depend on which
	 * subclass it is.
	 */
	private Outputter myOutputter;
	private String serviceID;

	public void setLocation(String loc)
	{
		locationHeader = loc;
	}

	/**
	 * doMIME picks the multipart writer; otherwise the simple writer, which may still write SOAP
	 * or REST depending on the transport type.
	 */
	public CCSOutputter(
							SOAPXMLSource theEnvelope, 
							CCSDataResult aDataResult, 
							OutputStream os, 
							Transport transport,
							String aBuffer,
							boolean doMIME) 
									{
		anEnvelope = theEnvelope;
		m_Result = aDataResult;

		setOutputStream(os);
		if (doMIME) {
			myOutputter = new MultipartOutputter();
		}
		else {
			myOutputter = new SimpleOutputter();
		}
		m_Buffer = aBuffer;
		m_Transport = transport;
	}

	/**
	 * Wraps the stream in an 8192-byte buffer; every write goes through this wrapper until write()
	 * flushes it.
	 */
	public void setOutputStream(OutputStream os) {
		if (os != null)
			outStream = new BufferedOutputStream(os, 8192);
		else
			outStream = null;
	}

	public void write() throws IOException {
		Check.notNull(outStream);
		try {			
			myOutputter.write();
			outStream.flush();
	
		} catch (IOException e) {
			// Only the streams the iterator has not yet returned are closed here; exceptions from
			// close are ignored so the original IOException is the one rethrown.
			if (soapAttachments != null) {
				while (soapAttachments.hasNext()) {
					InputStream is = (InputStream)soapAttachments.next();
					try {
						is.close();
					} catch (IOException in) {
					}
				}
			}
			throw e;
		}
	}

	public String getContentType() {
		return myOutputter.getContentType();
	}

	public boolean canResend() {
		return myOutputter.canResend();
	}
	/**
	 * Because the value is cached, getContentType and write agree whichever is called first.
	 */
	private String getMimeBoundary() {
		if (mimeBoundary == null)
			mimeBoundary = StringUtils.getUniqueValue();
		return mimeBoundary;
	}
	
	/**
	 * Write the REST output to the output stream
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private void writeRESTOutput() throws UnsupportedEncodingException, IOException {
		// A prepared buffer takes priority over the data result; a redirect has neither. The
		// writers are flushed and not closed, because closing them would close outStream.
		if (m_Buffer != null) {
			BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));
			myWriter.write(m_Buffer.toString());
			myWriter.flush();
		} else if (m_Result != null) {
			BufferedOutputStream bos = new BufferedOutputStream(outStream, 8096);
			m_Result.writeResultToStream(bos);
			bos.flush();
		}
	}
	
	private abstract class Outputter {
		protected abstract void write() throws IOException;
		protected abstract String getContentType();
		
		/**
		 * Any failure is logged and turned into a plain IOException, so callers only handle
		 * IOException; the original exception is not attached.
		 */
		protected byte[] signTrustedRequest(byte[] env) throws IOException {
			byte[] retVal = null;
			

			try {
				retVal = CryptoFacility.signRequest(    	
						env, serviceID);
				
			}catch(Exception e) {
				cat.error( "Exception signing trusted request: " ,  e );
				throw new IOException("Exception signing trusted request");
			}
			
			return retVal;
		}

		boolean canResend() {
			return false;
		}
	}

	/**
	 * Writes out a full mime Multipart message as in the 
	 * <pre>
		MIME-Version: 1.0
		Content-Type: multipart/related; boundary="----=_Part_3_6646601.1222266690092"; type="text/xml"

		------=_Part_3_6646601.1222266690092
		Content-Type: text/xml; charset=UTF-8
		Content-Length: ####

		<SOAP ENVELOPE HERE>
		...
		</SOAP ENVELOPE HERE>

		------=_Part_3_6646601.1222266690092
		XX?Content-Type: {content type of propon}
		XX?Content-Disposition: {attachment; filename=csv.csv}

		Snoopy40
		IBM70
		IBM61
		1803.88
		4109.39
		0.0
		3673.22
		1056.92
		------=_Part_3_6646601.1222266690092--
	 */
	/**
	 * Write the MIME portion of the output
	 *
	 */
	private class MultipartOutputter extends Outputter {

		public String messageContentType = "text/xml; charset=UTF-8";

		/**
		 * Without a start ID and with boundary B this gives: multipart/related; type="text/xml";
		 * boundary="B". With start ID S it gives: multipart/related; type="text/xml"; start="S";
		 * boundary="B".
		 */
		protected String getContentType() {
			String retVal;
			if (mimeStartPartContentID == null) {
				retVal = MULTI_PART_CONTENT_TYPE + getMimeBoundary() + "\"";
			}
			else {
				retVal = MULTI_PART_CONTENT_TYPE_P1 + mimeStartPartContentID + MULTI_PART_CONTENT_TYPE_P2 + getMimeBoundary() + "\"";
				}
			return retVal;
		}

		boolean canResend() {
			return false;
		}		
		
		/**
		 * The order is fixed: the SOAP part if there is an envelope, then the attachment part or
		 * parts, then the closing delimiter. Each delimiter starts with CRLF so it sits on its own
		 * line after the previous body.
		 */
		protected void write() throws IOException {
			try {
				byte[] boundary = ("\r\n--" + getMimeBoundary() + "\r\n").getBytes(UTF8);
				byte[] endOfBoundary = ("\r\n--" + getMimeBoundary() + "--\r\n").getBytes(UTF8);

				if (anEnvelope != null)
					writeSOAPPart(boundary);

				writeAttachments(boundary);

				outStream.write(endOfBoundary);
				outStream.flush();
			} catch (UnsupportedEncodingException e) {
				throw new IOException(e.getLocalizedMessage());
			}
		}

		/**
		 * The part headers are Content-Type, an optional Content-ID, then Content-Length, followed
		 * by a blank line.
		 */
		private void writeSOAPPart(byte[] boundary) throws IOException, UnsupportedEncodingException {
			outStream.write(boundary);

			// write soap part content header			
			outStream.write(baCONTENT_TYPE_TEXTXML);
			if (mimeStartPartContentID != null) {
				outStream.write(baCONTENTID_SP);
				outStream.write(mimeStartPartContentID.getBytes(UTF8));
				outStream.write(CRLF);
			}
			// Calculate the byte length of the output
			ByteArrayOutputStream byteStr = new ByteArrayOutputStream();
			// The envelope is serialized to memory first, because Content-Length must come before
			// the body and signing may change its size.
			anEnvelope.writeAsXML(byteStr);
				
			byte[] toWrite = byteStr.toByteArray();
			if (doTrustedRequest) {
				toWrite = signTrustedRequest(toWrite);
			}

			String cl = CONTENT_LENGTH + Integer.toString(toWrite.length);
			outStream.write(cl.getBytes(UTF8));
			// Second crlf
			outStream.write(CRLF);
			outStream.write(CRLF);
			outStream.write(toWrite);
		}

		/**
		 * Writes a single part whose Content-Type comes from the transport, with an optional
		 * Location line, a blank line, and then the REST body.
		 */
		protected void writeAttachments(byte[] boundary) throws IOException {	
			outStream.write(boundary);

			String ct = CONTENT_TYPE + m_Transport.getContentType() + "\r\n";
			if (locationHeader != null) {
				ct += LOCATION + locationHeader + "\r\n";
			}
			String s = ct + "\r\n";
			// writes extra CRLF
			outStream.write(s.getBytes("UTF-8"));
			writeRESTOutput();
		}
	}

	/**
	 * Used when MIME is off; this is the only writer whose canResend returns true.
	 */
	private class SimpleOutputter extends Outputter {
		protected void write() throws IOException {
			if (m_Transport instanceof SOAPTransport) {
				if (m_Result != null)
				{
					String soapEnv = ((BIBusEnvelope)anEnvelope).getAsString();
					String marker = "<ccsdatamarker/>";
					boolean fCdata = false;
					// The CDATA marker wins when present, and the result is then wrapped in CDATA
					// delimiters so markup in it is not parsed as part of the envelope.
					if (soapEnv.indexOf("<ccscdatamarker/>") != -1)
					{
						marker = "<ccscdatamarker/>";
						fCdata = true;
					}
					// The split works as a regex, but neither marker has special characters. For
					// example, "<a> <ccsdatamarker/> </a>" gives the blocks "<a> " and " </a>",
					// and trim leads to "<a>" + result + "</a>". With no marker, or more than one,
					// the length is not 2 and the envelope is written unchanged.
					String[] blocks = soapEnv.split(marker);
	
					// If there is no <ccsdatamarker/> tag then just ignore
					if ((blocks.length == 2) && (m_Result != null))
					{
						// There are two blocks of envelope text, therefore break in two and write
						outStream.write(blocks[0].trim().getBytes("UTF-8"));		
						if (fCdata)
							outStream.write(START_CDATA.getBytes("UTF-8"));
						m_Result.writeResultToStream(outStream);				
						if (fCdata)
							outStream.write(END_CDATA.getBytes("UTF-8"));
						outStream.write(blocks[1].trim().getBytes("UTF-8"));							
					}
					else
					{
						outStream.write(soapEnv.getBytes("UTF-8"));												
					}
					
					outStream.flush();
				
				}
				else {
					// With no data result, the envelope alone is the response.
					anEnvelope.writeAsXML(outStream);
				}
			}
			else { // REST
				writeRESTOutput();
			}
		}

		protected String getContentType() {
			return m_Transport.getContentType();
		}

		boolean canResend() {
			return true;
		}
		
	}
	
	/**
	 * Write the multipart attachments into the mime message
	 *
	 */
	public class MultipartByterangeOutputter extends MultipartOutputter {
		/**
		 * Same as the parent except the boundary is not quoted: with start ID S and boundary B
		 * this gives multipart/byteranges; start=S; boundary=B.
		 */
		protected String getContentType() {
			String retVal;
			if (mimeStartPartContentID == null) {
				retVal = MULTI_PART_BYTERANGES_CONTENT_TYPE + getMimeBoundary();
			}
			else {
				retVal = MULTI_PART_BYTERANGES_CONTENT_TYPE_P1 + mimeStartPartContentID + MULTI_PART_BYTERANGES_CONTENT_TYPE_P2 + getMimeBoundary();
				}
			return retVal;
		}
		
		/**
		 * Unlike the parent, this writes one part per attachment stream and never calls
		 * writeRESTOutput. Each stream holds its own header block followed by its body; the body
		 * is copied in 8192-byte chunks and the stream is closed on success or on IOException.
		 */
		protected void writeAttachments(byte[] boundary) throws IOException {
			byte[] buf = new byte[8192];
			int attCount = 0;
			while (soapAttachments.hasNext()) {
				int outSize = 0;
				if (cat.isDebugEnabled())
					cat.debug("Writing attachment number " + ++attCount);

				InputStream is = (InputStream) soapAttachments.next();

				try {
					// write boundary
					outStream.write(boundary);
					// Reads header lines up to the blank line, so the stream is then at the start
					// of the body.
					InternetHeaders ih = new InternetHeaders(is);
					// Get rid of headers that Acrobat Reader freaks out on
					removeAcrobatReaderBarfHeaders(ih);
					Enumeration e = ih.getAllHeaderLines();
					while (e.hasMoreElements()) {
						String hl = (String)e.nextElement();
						outStream.write(hl.getBytes());
						outStream.write(CRLF);
					}
					outStream.write(CRLF);
					
				} catch (MessagingException e) {
					// If the headers cannot be parsed, only a blank line is written and the body
					// copy still runs from the stream's current position.
					cat.error("Trouble removing headers from multipart byterange part");
					outStream.write(CRLF);
				} catch (IOException e) {
					is.close();
					throw e;
				}
				try {
					// The copy stops at end of stream (-1) or at a zero-length read.
					int bytesRead = is.read(buf, 0, buf.length);
					while (bytesRead > 0) {
						outStream.write(buf, 0, bytesRead);
						outSize += bytesRead;
						bytesRead = is.read(buf, 0, buf.length);
					}
					is.close();
				} catch (IOException e) {
					is.close();
					throw e;
				}
				if (cat.isDebugEnabled())
					cat.debug("Wrote attachment " + attCount + " of size: " + outSize);
			}
		}
		
		/**
		 * Removes these four headers from each part before the header lines are written back; all
		 * other headers pass through unchanged.
		 */
		private void removeAcrobatReaderBarfHeaders(InternetHeaders ih) {
			ih.removeHeader("Content-Length");
			ih.removeHeader("Content-Transfer-Encoding");
			ih.removeHeader("Content-ID");
			ih.removeHeader("Accept-Ranges");
		}
		
	}
}
