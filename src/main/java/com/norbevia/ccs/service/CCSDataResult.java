package com.norbevia.ccs.service;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.conversion.ldxv1.LDXV2ToV1Converter;
import com.norbevia.ccs.conversion.ldxv2.LDXV3ToV2Converter;
import com.norbevia.ccs.conversion.upgrade.ldxv3.LDXV2ToV3Converter;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.filter.ContextFilter;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.filter.XPathFilter;
import com.norbevia.ccs.filter.appenders.AppenderList;
import com.norbevia.ccs.filter.ldx.LDXFilterHandler;
import com.norbevia.ccs.formats.APostProcessor;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.transports.Transport;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;
import com.ibm.norbevia.ccs.internal.utility.Constants;
import com.ibm.norbevia.ccs.internal.utility.Constants.Compatibility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class CCSDataResult.
 */
public class CCSDataResult {
	
	/** The m_ filters. */
	protected Filter[] m_Filters;

	/** The m_ content. */
	protected ContentProvider m_Content;

	/** The m_ transport. */
	protected Transport m_Transport;

	/** The m_ row limit. */
	protected int m_RowLimit = 0;
	
	/** The m_ non ldx. */
	protected boolean m_NonLDX;

	/** The m_is csv. */
	private boolean m_isCSV;

	/** The m_ format. */
	protected CCSFormatter m_Format;

	/** The connector. */
	public Norbevia8Connector connect;
	
	/** The conv. */
	public Conversation conv;

	/** The m_ _ requires downgrade. */
	protected boolean m_RequiresDowngrade = false;
	
	/** The m_ compatability. */
	protected Constants.Compatibility m_Compatability = Constants.Compatibility.C8_4_1;
	
	/** The m_ appenders. */
	protected AppenderList m_appenders;
		
	/** The m_secondary commands. */
	protected ArrayList<String> m_secondaryCommands = null;
	
	/** The m_simple namespace. */
	protected String m_simpleNamespace = null;

	/** The m_ upgrade compatability. */
	protected Compatibility m_UpgradeCompatability = null;
	
	/** The m_charset. */
	private String m_charset = null; 
	
	/** The Constant m_UTFcharsets. */
	private static final List<String> m_UTFcharsets = Arrays.asList("UTF-16BE", "UTF-16LE", "UTF-32BE", "UTF-32LE"); 
	

	/** 
	 * Sets the content provider.
	 *
	 * @param content the new content provider
	 */
	public void setContentProvider(ContentProvider content) { m_Content = content;}
	
	/** 
	 * Sets the transport.
	 *
	 * @param transport the new transport
	 */
	public void setTransport(Transport transport) { m_Transport = transport;}

	/**
	 * Sets the filter data.
	 *
	 * @param filters the filters
	 */
	public void setFilters(Filter[] filters) 
	{
		m_Filters = filters;
	}
	
	/**
	 * Set the row limit.
	 *
	 * @param rowLimit the rowLimit
	 */
	public void setRowLimit(int rowLimit) 
	{
		m_RowLimit = rowLimit;
	}
	
	/**
	 * Sets the not ldx stream.
	 */
	public void setNotLDXStream() {m_NonLDX=true;}	
	
	
	/**
	 * Marks the content as CSV.
	 */
	public void setIsCSV() { m_isCSV = true; }
	
	/**
	 * Sets the downgrade.
	 *
	 * @param compat the new downgrade
	 */
	public void setDowngrade(Compatibility compat) 
	{ 
		// C10_3 means no downgrade and leaves the current settings as they are. A later C10_3 call
		// does not clear a downgrade set earlier.
		if (compat != Compatibility.C10_3) 
		{
			m_RequiresDowngrade=true;
			m_Compatability = compat;
		}
	}
	
	/**
	 * Sets the upgrade.
	 *
	 * @param compatability the new upgrade
	 */
	public void setUpgrade(Compatibility compatability) 
	{ 
		// Any call enables the upgrade path. The target is C10_3 whatever value is passed.
		m_UpgradeCompatability = Compatibility.C10_3;
	}	
	
	/**
	 * Sets the simple namespace.
	 *
	 * @param simpleNamespace the new simple namespace
	 */
	public void setSimpleNamespace(String simpleNamespace)
	{
		m_simpleNamespace = simpleNamespace;
	}

	
	/**
	 * Sets the CSV Charset
	 * @param charset
	 */
	public void setCharset(String charset)
	{
		m_charset = charset;
	}
		
	/** 
	 * Sets the secondary commands.
	 *
	 * @param commandList the new secondary commands
	 */
	public void setSecondaryCommands(ArrayList<String> commandList)
	{
		m_secondaryCommands = commandList;
	}
	
	/** 
	 * Creates a result for non-LDX content.
	 *
	 * @param transport the transport
	 * @param content the content
	 */
	public CCSDataResult(Transport transport, ContentProvider content)
	{
		// This constructor marks content as non-LDX with no filters, so writeResultToStream copies
		// it through unchanged.
		m_Transport = transport;
		m_Content = content;
		m_Filters = null;
		m_RowLimit = 0;
		m_NonLDX = true;
		m_appenders = new AppenderList();
	}
		
	/**
	 * Alternate constructor.
	 *
	 * @param transport the transport
	 * @param content the content
	 * @param filters the filters
	 * @param rowLimit the row limit
	 * @param format the format
	 */
	public CCSDataResult(Transport transport, ContentProvider content, Filter[] filters, int rowLimit, CCSFormatter format)
	{
		this(transport, content, filters, rowLimit, format, new AppenderList());
	}

	/**
	 * Alternate constructor.
	 *
	 * @param transport the transport
	 * @param content the content
	 * @param filters the filters
	 * @param rowLimit the row limit
	 * @param format the format
	 * @param appenders the appenders
	 */
	public CCSDataResult(Transport transport, ContentProvider content, Filter[] filters, int rowLimit, CCSFormatter format, AppenderList appenders)
	{
		m_Transport = transport;
		m_Content = content;
		m_Filters = filters;
		m_RowLimit = rowLimit;		
		// Content given to this constructor is treated as LDX and goes through processLDX.
		m_NonLDX = false;
		m_Format = format;		
		m_appenders = appenders;
	}
	
	
	/**
	 * Gets the transport.
	 *
	 * @return the transport
	 */
	public Transport getTransport()
	{ 
		return m_Transport; 
	}
	
	
	/**
	 * Write result to stream.
	 *
	 * @param dispatcherOutStream the dispatcher out stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeResultToStream(OutputStream dispatcherOutStream) throws IOException
	{
		// Errors of type CCSGeneralException are logged here and not rethrown, while an
		// IOException reaches the caller. In both cases the finally block deletes the attachment
		// and stops the timer.
		Object timer = CCSLogger.getInstance().startTimer(0, "execute"
				, "CCSDataResult:writeResultToStream - post-processing/transformation, output to dispatcher", null);
		try
		{
			// The preprocessor must see every stream before any output is written, so this runs
			// before the content streams are fetched for copying or filtering.
			preprocess();

			InputStream[] streams = m_Content.getInputStreams();
			for (int i = 0; i < streams.length; i++)
			{
				InputStream inputStream = streams[i];
				long contentSizeLimit = ConfigMgr.getInstance().getDataLimit();

				// CSV content goes to handleCSV as given. Only the non-CSV branches wrap the
				// stream with the configured data limit.
				if(m_isCSV)
				{
					handleCSV(dispatcherOutStream, inputStream);
				}
				else if( m_NonLDX )
				{
					inputStream = new GovernedInputStream(null, contentSizeLimit, inputStream);
					copyStreamToOutput(dispatcherOutStream, inputStream);
				}
				else
				{
					inputStream = new GovernedInputStream(null, contentSizeLimit, inputStream);
					processLDX(dispatcherOutStream, inputStream );
				}
				
				inputStream.close();
			}
		} 
		catch (CCSGeneralException ce) 
		{ 
			CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null,
				ce.getSourceTrace()); 
			ce.printStackTrace();
		} finally
		{
			ManagedAttachment filteredAttachment = m_Content.getAttachment();
			if ( filteredAttachment != null )
			{
				filteredAttachment.delete();
			}
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
		
	
	/**
	 * Process ldx.
	 *
	 * @param dispatcherOutStream the dispatcher out stream
	 * @param contentStream the content stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void processLDX(OutputStream dispatcherOutStream,  InputStream contentStream) throws IOException
	{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute"
				, "CCSDataResult:processLDX - post-processing/transformation, output to dispatcher", null);
		if ( m_Format != null )
		{
			if ( m_Format.getConversation() == null )
			{
				m_Format.setConversation(conv);
			}
			if ( m_Format.getConnector() == null )
			{
				m_Format.setConnector(connect);
			}
		}	
		// Fast path when there is no formatter and no version conversion. The filter handler
		// parses on the calling thread and writes straight to the dispatcher stream. Parse errors
		// are logged, not thrown.
		if ( (m_Format == null || m_Format == null) && ! m_RequiresDowngrade && m_UpgradeCompatability == null )
		{
			PipedInputStream pipeInput = null;
			ContentHandler filterHandler = getFilterHandler(dispatcherOutStream, "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310");
			
            try
            {
			      SAXParserFactoryWrapper.getParser().parse(new InputSource(contentStream), (DefaultHandler)filterHandler);
            }
            catch(ParserConfigurationException pe)
            {
 				CCSGeneralException ce = new CCSGeneralException("PARSE_STREAM_ERROR", pe, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());	
            }
            catch(SAXException se)
            {
				CCSGeneralException ce = new CCSGeneralException("PARSE_STREAM_ERROR", se, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());	
            }
			return;
		}
		
        //If we're upgrading
		PipedOutputStream upgradePipeOut = null;
		ProcessingThread upgradeThread = null;
		if ( m_UpgradeCompatability != null )
		{
			upgradePipeOut = new PipedOutputStream();
			LDXV2ToV3Converter converter = new LDXV2ToV3Converter(m_UpgradeCompatability);
			converter.setOutStream(upgradePipeOut);
			upgradeThread = new ProcessingThread(converter, contentStream);
		}
		
		//if we are downgrading, convert to the 10.1 format in its own thread
		PipedOutputStream downgrade11PipeOut = null;
		// A piped stream blocks the writer once its buffer fills until a reader drains it. That is
		// why every stage runs in its own ProcessingThread instead of on the caller's thread.
		ProcessingThread downgrade11Thread = null;
		if ( m_RequiresDowngrade )
		{
			downgrade11PipeOut = new PipedOutputStream();
			LDXV3ToV2Converter converter = new LDXV3ToV2Converter(Compatibility.C10_1);
			converter.setOutStream(downgrade11PipeOut);
			downgrade11Thread = new ProcessingThread(converter, upgradePipeOut != null ? new PipedInputStream(upgradePipeOut) : contentStream);
		}
		 
		//if the target is other than 10.1, convert further to the requested format in another thread
		PipedOutputStream downgrade10PipeOut = null;
		ProcessingThread downgrade10Thread = null;
		// The second downgrade runs only for targets other than C10_1. It always reads the C10_1
		// output, because m_RequiresDowngrade also created that stage.
		if ( m_RequiresDowngrade && m_Compatability != Compatibility.C10_1)
		{
			downgrade10PipeOut = new PipedOutputStream();
			LDXV2ToV1Converter converter = new LDXV2ToV1Converter(m_Compatability);
			converter.setOutStream(downgrade10PipeOut);
			downgrade10Thread = new ProcessingThread(converter, downgrade11PipeOut != null ? new PipedInputStream(downgrade11PipeOut) : contentStream);
		}

		// The filter reads from the last conversion stage that exists. With no conversion it reads
		// the content stream itself.
		InputStream parseInStream = downgrade10PipeOut != null ? 
				new PipedInputStream(downgrade10PipeOut) : downgrade11PipeOut != null ? 
						new PipedInputStream(downgrade11PipeOut) : upgradePipeOut != null ? 
							new PipedInputStream(upgradePipeOut) : contentStream;
		ContentHandler filterHandler = null;
		PipedOutputStream formatOutStream = null; 
		// With a formatter, filter output goes into a pipe that feeds the formatter. Without one,
		// it goes straight to the dispatcher.
		OutputStream filterOutStream = m_Format != null ? (formatOutStream = new PipedOutputStream()) : dispatcherOutStream;
		// A simple namespace overrides the choice. Otherwise no downgrade uses the same namespace
		// as the fast path, a C8_4_OEM downgrade uses the content-model schema, and other
		// downgrades use the older layout-data namespace.
		if ( m_simpleNamespace != null )
		{
			 filterHandler =  getFilterHandler(filterOutStream, m_simpleNamespace);
		}else if (! m_RequiresDowngrade)
		{
			filterHandler =  getFilterHandler(filterOutStream, "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310");
		}
		else if (this.m_Compatability == Constants.Compatibility.C8_4_OEM)
		{
		    filterHandler =  getFilterHandler(filterOutStream, "http://developer.norbevia.com/schemas/rds/contentmodel/1");
		} 
		else 
		{
		    filterHandler =  getFilterHandler(filterOutStream, "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");
		}
		ProcessingThread parseThread = new ProcessingThread(filterHandler, parseInStream);
		PipedInputStream formatInStream = null;
		ProcessingThread formatThread = null;
		PipedOutputStream postInputStream = null;
		PipedInputStream postProcessorInStream = null;

		if ( m_Format != null )
		{
			formatInStream = new PipedInputStream(formatOutStream);
			if ( m_Format.getPostProcessor() != null )
			{
				postInputStream = new PipedOutputStream();
				postProcessorInStream = new PipedInputStream(postInputStream);
				m_Format.setOutStream(postInputStream);
			} else
			{
				m_Format.setOutStream(dispatcherOutStream);
			}
			formatThread = new ProcessingThread(m_Format, formatInStream);
		}

		// All pipes are connected before any thread starts, so no stage writes into an unconnected
		// pipe. Threads start in pipeline order.
		if (upgradeThread != null )
		{
			upgradeThread.start();
		}	
		if (downgrade11Thread != null )
		{
			downgrade11Thread.start();
		}	
		if (downgrade10Thread != null )
		{
			downgrade10Thread.start();
		}	
		
		parseThread.start();

		if ( formatThread != null )
		{
			formatThread.start();
		}

		// The post-processor runs on the calling thread and reads the formatter's pipe to its end.
		// That keeps this method from returning until output is complete.
		if ( m_Format != null && m_Format.getPostProcessor() != null )
		{
			APostProcessor postProcessor = m_Format.getPostProcessor();
			postProcessor.setInputStream(postProcessorInStream);
			postProcessor.setOutputStream(dispatcherOutStream);
			postProcessor.process(m_Format.getWidth(), m_Format.getHeight(), m_Format.getSOAPEncode(), m_Format.getConversation());
			dispatcherOutStream.flush();
		} else
		{
			// Without a post-processor, the caller polls the last stage every 100 ms. This way the
			// input stream is not closed, and the attachment is not deleted, while output is still
			// being written. An interrupt is only printed, and polling goes on.
			Thread finalThread = formatThread != null ? formatThread : parseThread;
			while( finalThread.isAlive() )
			{
				try { Thread.sleep(100); } catch(InterruptedException ie) { ie.printStackTrace(); }
			}
		}
		
		CCSLogger.getInstance().stopTimer(timer);
	
	}
	
	
	/**
	 * Builds the filter handler.
	 *
	 * @param dispatcherOutStream the dispatcher out stream
	 * @param namespace the layout data namespace
	 * @return the content handler
	 */
	private ContentHandler getFilterHandler(OutputStream dispatcherOutStream, String namespace) 
	{
		// The type of the first filter chooses the builder, and the whole array is passed to it.
		// Any other case, including null or empty filters, falls back to LDXFilterHandler.
		if ( m_Filters != null && m_Filters.length > 0 && m_Filters.length > 0 )
		{
			if ( m_Filters[0] instanceof ContextFilter )
			{
				return ((ContextFilter)m_Filters[0]).buildFilterHandler(m_Filters, dispatcherOutStream, false, m_RowLimit, m_Content.getVersionBase(), namespace);
			}
			else if ( m_Filters[0] instanceof XPathFilter )
			{
				return ((XPathFilter)m_Filters[0]).buildFilterHandler(m_Filters, dispatcherOutStream, false, m_RowLimit, m_Content.getVersionBase(), namespace);	
			}
		}
		LDXFilterHandler filterHandler = new LDXFilterHandler(namespace);
		filterHandler.setupFilters(m_Filters);
		filterHandler.setOutStream(dispatcherOutStream);
		filterHandler.setRowLimit(m_RowLimit);
		filterHandler.setVersionBase( m_Content.getVersionBase() );
		filterHandler.setAppenders(m_appenders);
		// Secondary commands are never set on the handler when the target is C8_4_OEM.
		if ( this.m_Compatability != Constants.Compatibility.C8_4_OEM )
		{
			filterHandler.setSecondaryCommands(this.m_secondaryCommands);			
		}
		filterHandler.setConversation( conv );
		return filterHandler;
	}

	
	/**
	 * Gets the connector.
	 *
	 * @return the connector
	 */
	public Norbevia8Connector getConnector()
	{
		return connect;
	}

	
	/**
	 * Gets the conversation.
	 *
	 * @return the conversation
	 */
	public Conversation getConversation()
	{
		return conv;
	}

	
	/**
	 * Sets the conversation.
	 *
	 * @param conn the conn
	 * @param conv the conv
	 */
	public void setConversation(Norbevia8Connector conn, Conversation conv)
	{
		this.connect = conn;
		this.conv = conv;
	}

	
	/**
	 * Preprocess.
	 */
	private void preprocess() 
	{
		try
		{
			if ( m_Format == null ) return;
			CCSFormatter preprocessor = m_Format.getPreProcessor();
			if ( preprocessor != null )
			{
				InputStream[] streams = m_Content.getInputStreams();
				SAXParser parser = SAXParserFactoryWrapper.getParser();
				for (int i=0; i < streams.length; i++) 
				{
					// Every stream is parsed with the same parser instance, one after another.
					parser.parse(new InputSource(streams[i]), preprocessor);
				}
				
			}
		} catch (Exception ex)
		{
			CCSGeneralException ce = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());
			ex.printStackTrace();
		}
	}

	
	/**
	 * Handles CSV
	 * 
	 * @param dispatcherOutStream
	 * @param contentStream
	 * @throws IOException
	 */
	private void handleCSV(OutputStream dispatcherOutStream,  InputStream contentStream) throws IOException
	{
		//If a charset is specified in the request, we're assuming we need to convert from that source charset
		//to UTF-8 here without inspecting the data.  If a charset isn't provided, then we just spit back the
		//result as-is
		if (m_charset != null && (!("UTF-8").equalsIgnoreCase(m_charset)))
		{
			convertToUTF8AndCopyToOutput(dispatcherOutStream, contentStream);
		}
		else
		{
			copyStreamToOutput(dispatcherOutStream, contentStream);
		}			
	}
	
	
	
	/**
	 * Copy stream to output.
	 *
	 * @param dispatcherOutStream the dispatcher out stream
	 * @param contentStream the content stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void copyStreamToOutput(OutputStream dispatcherOutStream,  InputStream contentStream) throws IOException
	{		
		byte pData[] = new byte[4096];
		int doneIt = 0;
		BufferedInputStream bufferedStream = new BufferedInputStream(contentStream);
		BufferedOutputStream outStream = new BufferedOutputStream(dispatcherOutStream);
		while ((doneIt = bufferedStream.read(pData, 0, 4096 )) != -1) 
		{
			outStream.write(pData, 0, doneIt);
		}
		// Flushing pushes the last partial block out of the BufferedOutputStream. The dispatcher
		// stream is left open for the caller.
		outStream.flush();
	}

	
	/**
	 * Converts source stream from non utf-8 charset to utf-8
	 * @param dispatcherOutStream
	 * @param contentStream
	 * @throws IOException
	 */
	private void convertToUTF8AndCopyToOutput(OutputStream dispatcherOutStream,  InputStream contentStream) throws IOException
	{		
		int doneIt = 0;
		char cData[] = new char[4096];
		InputStreamReader reader = null;
		BOMInputStream bomInputStream = null;
		InputStream inStream = contentStream;		
		BufferedOutputStream outStream = new BufferedOutputStream(dispatcherOutStream);
		// contains is case-sensitive, so only these exact names strip a byte order mark. For
		// example, "utf-16le" or plain "UTF-16" keeps any BOM in the input.
		if (m_charset != null && m_UTFcharsets.contains(m_charset))
		{
			//Use a Byte Order Mark input stream to adjust for the appropriate UTF byte
			//order integrity marker so that we don't also encounter this and write the
			//utf-8 marker later...
			bomInputStream = new BOMInputStream(contentStream, false,
					ByteOrderMark.UTF_8,
					ByteOrderMark.UTF_16BE,
					ByteOrderMark.UTF_16LE,
					ByteOrderMark.UTF_32BE,
					ByteOrderMark.UTF_32LE);			
			inStream = bomInputStream;
		}
		try
		{
			// An unsupported charset name is logged and then rethrown to writeResultToStream.
			reader = new InputStreamReader(inStream, m_charset);			
		}
		catch(UnsupportedEncodingException uee)
		{
			CCSGeneralException ce = new CCSGeneralException("PARSE_STREAM_ERROR", uee, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());
			uee.printStackTrace();
			throw uee;
		}
		BufferedReader bufferedReader = new BufferedReader(reader);
		
		while ((doneIt = bufferedReader.read(cData, 0, 4096)) != -1) 
		{
			// Each chunk of up to 4096 chars is re-encoded on its own. For example, 4096 chars of
			// two-byte UTF-16 text can become up to 12288 UTF-8 bytes.
			byte[] bytes = new String(cData, 0, doneIt).getBytes("UTF-8");
			outStream.write(bytes, 0, bytes.length);
		}		
		// Only the buffer is flushed. The dispatcher stream stays open because the caller owns it.
		outStream.flush();
	}

	
	
	/**
	 * The Class ProcessingThread.
	 */
	public class ProcessingThread extends Thread
	{
		
		/** The m_ sax handler. */
		ContentHandler m_SAXHandler; 
		
		/** The m_ input. */
		InputStream m_Input;
		
		/**
		 * Instantiates a new processing thread.
		 *
		 * @param handler the handler
		 * @param input the input
		 */
		ProcessingThread(ContentHandler handler, InputStream input)
		{
			m_Input = input;
			m_SAXHandler = handler;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			try 
			{
				// The handler must be a DefaultHandler, or this cast fails. Any parse or cast
				// failure is logged, and the thread ends without signalling the other stages.
				SAXParserFactoryWrapper.getParser().parse(new InputSource(m_Input), (DefaultHandler)m_SAXHandler);
			}  
		   catch (Exception ex)
		   {
				CCSGeneralException ce = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ce.getServerLocaleMessage(), null, null, null, ce.getSourceTrace());	
				ex.printStackTrace();
		   }
		}
		
	}
}
