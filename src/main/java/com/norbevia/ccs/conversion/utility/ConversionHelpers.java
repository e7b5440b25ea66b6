/*
 * Downgrades v3 LDX content for an older compatibility level. It runs a SAX parse whose handler is
 * an LDXV3ToV2Converter writing into an in-memory buffer, then returns a stream over that buffer.
 */
package com.norbevia.ccs.conversion.utility;

import com.norbevia.ccs.conversion.ldxv2.LDXV3ToV2Converter;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConversionHelpers
{
	
	public ConversionHelpers() {}
	
	
	public static InputStream downgradeV3LDX(InputStream ldxStream, Constants.Compatibility compatLevel)
	throws ParserConfigurationException, SAXException, IOException
	{
		// Only the C10_1 level triggers conversion. For any other level the given stream is
		// returned as is, without being read.
		if(compatLevel == Constants.Compatibility.C10_1)
		{
			// Convert to C10.1 V2.0 LDX format
			ByteArrayOutputStream conversionOutStream = new ByteArrayOutputStream();

			LDXV3ToV2Converter v3toV2Converter = new LDXV3ToV2Converter(compatLevel);
			v3toV2Converter.setOutStream(conversionOutStream);
			
			SAXParser parser = SAXParserFactoryWrapper.getParser();
			
			InputSource ldxContent = new InputSource(ldxStream);
			
			// The parse consumes the whole input before returning, so the returned stream holds
			// the complete converted output in memory.
			parser.parse(ldxContent,v3toV2Converter);
			
			return new ByteArrayInputStream(conversionOutStream.toByteArray());
		}
		else
		{
			return ldxStream;	
		}		
	}
}
