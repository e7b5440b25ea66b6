package com.norbevia.ccs.service;

import com.norbevia.ccs.exceptions.CCSGeneralException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import jd.xml.util.XmlSource;
import jd.xml.xslt.Stylesheet;
import jd.xml.xslt.XsltException;
import jd.xml.xslt.XsltResult;
import jd.xml.xslt.parser.XsltParseException;
import jd.xml.xslt.result.SaxResultBuilder;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.SAXException;

/**
 * Wraps one stylesheet, compiled at construction and reused by every convert call on this
 * instance.
 */
public class Transform {
	private Stylesheet m_CachedSheet;
	// The constructor's parameters, which the sheet gets back after a call with parameters of its own
	private String[] m_ParmNames;
	private String[] m_ParmValues;

	// Constructor for non-parameterized uses
	public Transform(InputStream in) {
		XmlSource pg;
		// A load or parse failure is only logged; the constructor still returns normally.
		try {
			m_CachedSheet = new Stylesheet();
			pg = new XmlSource(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), in, true);
			m_CachedSheet.setup( pg );
		} catch (IOException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace( new PrintWriter( stringOut ));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		} catch (SAXException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace( new PrintWriter( stringOut ));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		} catch (XsltParseException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace(new PrintWriter(stringOut));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		}
	}

	// Constructor for parameterized uses
	public Transform(InputStream in, String[] parmNames, String[] parmValues) {
		XmlSource pg;
		try {
			m_CachedSheet = new Stylesheet();
			pg = new XmlSource(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), in, true);
			m_CachedSheet.setup( pg );
		} catch (IOException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace( new PrintWriter( stringOut ));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		} catch (SAXException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace( new PrintWriter( stringOut ));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		} catch (XsltParseException e) {
			StringWriter stringOut = new StringWriter();
			e.printStackTrace(new PrintWriter(stringOut));
			CCSLogger.getInstance().logRuntimeErrorMessage(CCLMessage.getResMessage("INITTRANSERROR", Locale.getDefault()), "", null, null, stringOut.toString());
		}
		// parmValues must hold at least as many entries as parmNames. The parameters are applied
		// to the compiled sheet after setup.
		m_ParmNames = parmNames;
		m_ParmValues = parmValues;
		if(null!=parmNames)
			for(int i = 0; i < parmNames.length; i++){
				m_CachedSheet.setParameter(parmNames[i], parmValues[i]);
			}
	}

	/**
	 * Performs XML transformation on the given stream and adds the result to the given element
	 * @param in
	 * @param addTo
	 * @throws CCSGeneralException
	 */
	public void convertToCCS(InputStream in, Element addTo) throws CCSGeneralException, com.norbevia.ccs.exceptions.CCSGovernorException{
		convertToCCS(in, addTo, null, null);
	}

	public synchronized void convertToCCS(InputStream in, Element addTo, String[] parmNames, String[] parmValues) throws CCSGeneralException, com.norbevia.ccs.exceptions.CCSGovernorException{
		XmlSource inX = new XmlSource("", in, true);
		SAXContentHandler saxHandler = new SAXContentHandler();
		SaxResultBuilder saxBuilder = new SaxResultBuilder(null, saxHandler);
		XsltResult result = new XsltResult(saxBuilder);
		// Parameters go on the cached sheet for this call only: the calls on this instance run one
		// at a time, and the sheet gets back the constructor's parameters afterwards.
		if(null!=parmNames)
			for(int i = 0; i < parmNames.length; i++){
				m_CachedSheet.setParameter(parmNames[i], parmValues[i]);
			}
		try{
		m_CachedSheet.transform(inX,result );
		}
		catch(XsltException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(IOException e) {
			// CCSGovernorException extends IOException, so it reaches this catch. It is rethrown
			// unchanged so callers can tell it apart from a TRANS_ERROR 500.
			if(e instanceof com.norbevia.ccs.exceptions.CCSGovernorException)
				throw (com.norbevia.ccs.exceptions.CCSGovernorException)e;
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(SAXException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		// The stream is closed whether or not the transform succeeds. A close failure is ignored.
		finally{
			try{ in.close(); }catch(IOException e){}
			if(null!=parmNames)
				resetParameters();
		}
		// Only the root element of the result is appended, so output from several transforms can
		// be gathered under one parent.
		addTo.add(saxHandler.getDocument().getRootElement());
	}

	/**
	 * string version
	 * @param in
	 * @param addTo
	 * @throws CCSGeneralException
	 */
	public void convertToCCS(String in, Element addTo) throws CCSGeneralException{
		convertToCCS(in, addTo, null, null);
	}

	/**
	 * Performs XML transformation on the given document and returns the document
	 * Use this version if you don't need to combine many transforms into a bigger doc
	 * @param in
	 * @return Document						Transformed document
	 * @throws CCSGeneralException
	 */
	public synchronized Document convert(InputStream in) throws CCSGeneralException
	{
		XmlSource inX = new XmlSource("", in, true);
		SAXContentHandler saxHandler = new SAXContentHandler();
		SaxResultBuilder saxBuilder = new SaxResultBuilder(null, saxHandler);
		XsltResult result = new XsltResult(saxBuilder);
		try
		{
			m_CachedSheet.transform(inX, result);
			// The stream is closed here on success, where a close failure becomes TRANS_ERROR.
			// When the transform fails it is closed in finally.
			in.close();
			return saxHandler.getDocument();
		} catch (XsltException e) {
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		} catch(IOException e) {
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		} catch(SAXException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		} finally {
			try{ in.close(); }catch(IOException e){}
		}
	}

	/**
	 * string version
	 * @param in
	 * @return Element						Root element of the transformed document
	 * @throws CCSGeneralException
	 */
	public synchronized Element convert(String in) throws CCSGeneralException{
		// The string is wrapped in a StringReader, so nothing needs closing here.
		XmlSource inX = new XmlSource("", new StringReader(in), true, null);
		SAXContentHandler saxHandler = new SAXContentHandler();
		SaxResultBuilder saxBuilder = new SaxResultBuilder(null, saxHandler);
		XsltResult result = new XsltResult(saxBuilder);
		try{
			m_CachedSheet.transform(inX,result );
			}
		catch(XsltException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(IOException e) {
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(SAXException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		return saxHandler.getDocument().getRootElement();

	}

	public synchronized void convertToCCS(String in, Element addTo, String[] parmNames, String[] parmValues) throws CCSGeneralException{
		XmlSource inX = new XmlSource("", new StringReader(in), true, null);
		SAXContentHandler saxHandler = new SAXContentHandler();
		SaxResultBuilder saxBuilder = new SaxResultBuilder(null, saxHandler);
		XsltResult result = new XsltResult(saxBuilder);
		if(null!=parmNames)
			for(int i = 0; i < parmNames.length; i++){
				m_CachedSheet.setParameter(parmNames[i], parmValues[i]);
			}
		try{
			m_CachedSheet.transform(inX,result );
			}
		catch(XsltException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(IOException e) {
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		catch(SAXException e){
			throw(new CCSGeneralException("TRANS_ERROR",e,javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		finally{
			if(null!=parmNames)
				resetParameters();
		}
		addTo.add(saxHandler.getDocument().getRootElement());
	}

	// Gives the cached sheet back the constructor's parameters alone
	private void resetParameters() {
		m_CachedSheet.clearParameters();
		if(null!=m_ParmNames)
			for(int i = 0; i < m_ParmNames.length; i++){
				m_CachedSheet.setParameter(m_ParmNames[i], m_ParmValues[i]);
			}
	}
}
