/*
 * Holds one piece of content either in a temporary or attachment file (m_file) or in memory
 * (m_bytes) and hands it back as a stream. It can be built from an Axis attachment part, taking
 * over its backing file or copying its data into memory, optionally under the configured data
 * limit. It can also be built from a byte array, or from an input stream that is spooled to a temp
 * file, or to memory if no file can be opened. getStream reads the file whenever m_file is set;
 * delete and finalize remove that file.
 */
package com.norbevia.ccs.service;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSGeneralException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.axis.attachments.AttachmentPart;

public class ManagedAttachment {
	/**
	 * When non-null this file takes precedence over m_bytes in getStream.
	 */
	File m_file = null;
	byte[] m_bytes = null;
	/**
	 * Kept when the attachment has no Content-Type header; getCharsetFromContentType parses this
	 * value.
	 */
	String m_contentType = "text/xml";
	
	/**
	 * Creates a ManagedAttachment from AxisAttachment.
	 *
	 * @param attachment The Axis Attachment.
	 * @throws CCSGeneralException 
	 */
	public ManagedAttachment(AttachmentPart attachment) throws CCSGeneralException {
		this(attachment, false);
	}
	
	/**
	 * Creates a ManagedAttachment from AxisAttachment with limit checking.
	 *
	 * @param attachment The Axis Attachment.
	 * @param bChecklimit Should we check the limit.
	 * @throws CCSGeneralException 
	 */
	public ManagedAttachment(AttachmentPart attachment, boolean bChecklimit) throws CCSGeneralException {
		String name = attachment.getAttachmentFile();
		String[] contentTypes = attachment.getMimeHeader("Content-Type");
		if (contentTypes != null && contentTypes.length > 0) {
			setContentType(contentTypes[0]);
		}
		
		long dataLimit =  ConfigMgr.getInstance().getDataLimit();
		
		if (name != null) {
			m_file = new File(name);
			// From here the file belongs to this object, so a limit failure deletes it before the
			// exception is rethrown.
			attachment.detachAttachmentFile();
			try {
				checkSize(bChecklimit, true, m_file.length(), dataLimit);
			} catch (CCSGeneralException e) {
				delete();
				throw e;
			} catch (Exception e) {
				CCSGeneralException ccsGeneralException = new CCSGeneralException("FLRESP_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                CCSLogger.getInstance().logRuntimeErrorMessage(ccsGeneralException.getServerLocaleMessage(),null, null, null, ccsGeneralException.getSourceTrace());
			} 
		} else {
			InputStream is = null;
			try {
				is = attachment.getActivationDataHandler().getInputStream();
				ByteArrayOutputStream os = new ByteArrayOutputStream(16384);
				int offset = 0;
				byte[] buffer = new byte[4096];		
				int totalBytesSizeChecked = 0;
				int bytesRead = 0;
				do 
				{
					bytesRead = is.read(buffer);
					if (bytesRead != -1) 
					{
						totalBytesSizeChecked = totalBytesSizeChecked + bytesRead;
						// The limit is checked before the chunk is buffered; with a limit of 10000
						// and 4096-byte reads, the third read brings the total to 12288 and throws
						// while only 8192 bytes are held.
						checkSize(bChecklimit, false, totalBytesSizeChecked, dataLimit);
						os.write(buffer, offset, bytesRead);
					}
				} while (bytesRead != -1);
				
				m_bytes = os.toByteArray();
			} catch (CCSGeneralException e) {
				throw e;	
			} catch (Exception e) {
				// Failures other than the limit are logged and not rethrown, leaving m_bytes null.
				CCSGeneralException ccsGeneralException = new CCSGeneralException("REQUEST_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                CCSLogger.getInstance().logRuntimeErrorMessage(ccsGeneralException.getServerLocaleMessage(),null, null, null, ccsGeneralException.getSourceTrace());
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception ignored) { }
				}
			}
		}
	}

	/**
	 * Creates a ManagedAttachment from a byte array.
	 *
	 * @param bytes The content.
	 */
	public ManagedAttachment(byte[] bytes) {
		m_bytes = bytes;
	}
	
	/**
	 * Creates a ManagedAttachment from an InputStream.
	 *
	 * @param is The stream to read the content from.
	 */
	public ManagedAttachment(InputStream is) {
		OutputStream os;
		try {
			// On success the content goes to disk; if the temp file cannot be created or opened,
			// an in-memory buffer is used instead.
			m_file = File.createTempFile("ccs", null);
			os = new FileOutputStream(m_file);
		} catch (Exception e) {
			os = new ByteArrayOutputStream(16384);			
		}

		try {
			int offset = 0;
			byte[] buffer = new byte[4096];	
			int bytesRead = 0;
			do 
			{
				bytesRead = is.read(buffer);
				if (bytesRead != -1) {
					os.write(buffer, offset, bytesRead);
					os.flush();
				}
			} while (bytesRead != -1);
			
			os.close();
				
			// Only the in-memory fallback fills m_bytes; in the file case m_bytes stays null and
			// reads come from m_file.
			if (os instanceof ByteArrayOutputStream) {
				m_bytes = ((ByteArrayOutputStream)os).toByteArray();
			}
		} catch (Exception e) {
			// A read failure is logged, and the partly written temp file is removed so m_file
			// becomes null.
			CCSGeneralException ccsGeneralException = new CCSGeneralException("REQUEST_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			CCSLogger.getInstance().logRuntimeErrorMessage(ccsGeneralException.getServerLocaleMessage(),null, null, null, ccsGeneralException.getSourceTrace());
			try { os.close(); } catch (Exception ignored) { }
			delete();
		} 
	}
	
	private void checkSize(boolean bChecklimit, boolean isFile, long totalBytes, long limit) throws CCSGeneralException {
		// Only enforced when the caller asked for limit checking; a total equal to the limit still
		// passes.
		if (bChecklimit && (totalBytes > limit))	{
			CCSGeneralException cge = new CCSGeneralException("GOVERNOR_ERROR", HttpServletResponse.SC_BAD_REQUEST);
			// The byte count is logged only for the file case; the streamed case reports 0.
			ContentProvider.logGovernorErrorDetails(isFile ? totalBytes : 0, null, null);
			throw cge;
		}
	}
	
	public void delete() {
		if (m_file != null) {
			m_file.delete();
			m_file = null;
		}
	}
	
	
	/**
	 * Fetches the stream of the content
	 * 
	 * @return An InputStream for reading
	 * @throws CCSGeneralException
	 */
	public InputStream getStream() throws CCSGeneralException {
		try {
			if (m_file != null) {
				return new FileInputStream(m_file);
			}
			return new ByteArrayInputStream(m_bytes);
		} catch (Exception e) {
			throw new CCSGeneralException("SERVER_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	public void setContentType(String type) {
		m_contentType = type;
	}
	
	public String getContentType() {
		return m_contentType;
	}
	
	public String getCharsetFromContentType() {
		String charsetName = null;
		if (m_contentType != null) {
			// Case-insensitive match of charset= with an optional opening quote, capturing up to
			// whitespace, ';' or a quote; "text/xml; charset=\"utf-8\"" yields "UTF-8".
			Pattern p = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
			Matcher m = p.matcher(m_contentType);
			while (m.find()) {
				// Only the first match is used, and null is returned when the type has no charset.
				charsetName = m.group(1).trim().toUpperCase();
				break;
			}	
		}
		
		return charsetName;
	}
	
	
	// Removes the temporary file when the attachment is collected.
	protected void finalize() throws Throwable {
		delete();	
		super.finalize();
	}
}
