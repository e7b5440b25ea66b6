package com.norbevia.ccs.service;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSGovernorException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Buffered input stream that counts the bytes read and fails once more than
 * the governor limit has been read.
 */
public class GovernedInputStream extends BufferedInputStream {

	/** The number of bytes currently read. */
	private long lTotalBytesRead = 0;

	/** The governor limit */
	private long lGovernorLimit = 0;
	
	/** The ReportID for use in logging */
	private String sReportID = null;
	

	/**
	 * Constructs a new GovernedInputStream with zero total bytes and the
	 * specified limit.
	 * 
	 * @param sReportID - used for logging purposes
	 * @param lLimit - the maximum allowable bytes
	 * @param clientStream - the client stream used to access the content being received.
	 */
	public GovernedInputStream(String sReportID, long lLimit, InputStream clientStream) {
		super(clientStream);
		lGovernorLimit = lLimit;
		this.sReportID = sReportID;
	}
	
	/**
	 * Constructs a new GovernedInputStream with the specified initial total bytes and limit.
	 * 
	 * @param sReportID - used for logging purposes
	 * @param lLimit - the maximum allowable bytes
	 * @param lInitialBytes - the initial count of bytes already processed. 
	 * @param clientStream - the client stream used to access the content being received.
	 */
	public GovernedInputStream(String sReportID, long lLimit, long lInitialBytes, InputStream clientStream) {
		super(clientStream);
		// Bytes already processed count against the limit. A limit of 1000 with 900 initial bytes
		// leaves 100 for this stream.
		lTotalBytesRead = lInitialBytes;
		lGovernorLimit = lLimit;
		this.sReportID = sReportID;
	}

	/**
	 * Checks the limit of the stream, exceptions means the stream will be compromized
	 * and unusable
	 * 
	 * @throws CCSGovernorException if lLimit is exceeded
	 */
	private void CheckBytesAvailable() throws CCSGovernorException
	{
		// The check is strictly greater, so exactly the limit is allowed. With a limit of 100, the
		// read that reaches 100 passes and one that reaches 101 throws. The bytes of that read are
		// already in the caller's buffer. The general exception is built only for logging; the
		// governor exception is what is thrown.
		if (lTotalBytesRead > lGovernorLimit) {
			ContentProvider.logGovernorErrorDetails(null, null, null);
			CCSGovernorException govE = new CCSGovernorException("GOVERNOR_ERROR", new String[] {sReportID});
			CCSGeneralException e = new CCSGeneralException("GOVERNOR_ERROR", govE, HttpServletResponse.SC_BAD_REQUEST);
			CCSLogger.getInstance().logRuntimeErrorMessage(e.getServerLocaleMessage(),"com.norbevia.ccs.service.GovernedInputStream.read()", null, null, e.getSourceTrace());
			throw govE;
		}
	}

	/**
	 * Read a single byte from the inputStream.
	 * 
	 * @return the byte read or -1 if the end of the stream has been
	 *         reached.
	 * 
	 * @throws IOException - if the stream is not open or an I/O error occurs.
	 * @throws CCSGovernorException - if lLimit is exceeded
	 */
	public int read() throws IOException
	{
		int nRead = super.read();
		// End of stream (-1) is not counted.
		if (nRead != -1) {
			lTotalBytesRead++;
			CheckBytesAvailable();
		}
		
		return nRead;
	}
	
	/**
	 * Read at most length bytes from the input stream and store it starting at
	 * the given offset. This method will not attempt to gather all len bytes
	 * before returning.
	 * 
	 * @param inbuffer
	 *            - the array in which to store the bytes read.
	 * 
	 * @param offset
	 *            - the offset in inbuffer in which to store the bytes read.
	 * 
	 * @param length
	 *            - the maximum number of bytes to store in inbuffer.
	 * 
	 * @return the number of bytes read or -1 if the end of the stream has been
	 *         reached.
	 * 
	 * @throws IOException
	 *             - if the stream is not open or an I/O error occurs.
	 * 
	 * @throws CCSGovernorException - if lLimit is exceeded
	 */

	public int read(byte inbuffer[], int offset, int length) throws IOException
	{
		int BytesRead = super.read(inbuffer, offset, length);
		if (BytesRead != -1)
		{
			lTotalBytesRead += BytesRead;
			CheckBytesAvailable();
		}
		return BytesRead;
	}

	/**
	 * Reads at most inbuffer.length bytes from the input stream and stores them
	 * in the byte array inbuffer. This method does not attempt to gather all of
	 * inbuffer.length bytes before returning.
	 * 
	 * @param inbuffer
	 *            - array of bytes to store read data.
	 * 
	 * @return the number of bytes read or -1 if the end of the stream has been
	 *         reached.
	 * 
	 * @throws IOException
	 *             - if the stream is not open or an I/O error occurs.
	 * 
	 * @throws CCSGovernorException - if lLimit is exceeded
	 */
	public int read(byte inbuffer[]) throws IOException
	{
		// the three-argument super call does not route back through the counting override
		int BytesRead = super.read(inbuffer, 0, inbuffer.length);
		if (BytesRead != -1)
		{
			lTotalBytesRead += BytesRead;
			CheckBytesAvailable();		
		}
		return BytesRead;
	}

	/**
	 * Reset the input stream to the last marked position and restarts the
	 * byte count.
	 * 
	 * @throws IOException
	 *             - if no mark has been set or the mark is no longer valid
	 */
	public synchronized void reset() throws IOException
	{
		super.reset();
		// The count drops to zero, not to its value at the mark, and any initial byte count is
		// lost.
		lTotalBytesRead = 0;
	}

	/**
	 * This includes the initial byte count until a reset.
	 */
	public long getTotalRead()
	{
		return lTotalBytesRead;
	}	
}
