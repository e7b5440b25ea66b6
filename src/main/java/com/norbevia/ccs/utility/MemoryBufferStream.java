package com.norbevia.ccs.utility;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MemoryBufferStream extends ByteArrayOutputStream
{
    /**
     * Returns the stream as a string.
     * 
     * @return Returns the stream as a string.
     */
    public String getBuffer()
    {
        String ret = "";
        try
        {
            // Decodes the bytes as UTF-8, falling back to the platform default charset only if
            // UTF-8 is unsupported.
            ret = toString("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            ret = toString();
        }

        return ret;
    }

    /**
     * Returns the stream as an Element object.
     * 
     * @return The root element of the parsed stream, or null if it cannot be parsed.
     */
    public Element getXML()
    {
        try
        {
            SAXReader saxReader = new SAXReader();

            // Ignore any external DTDs
            try
            {
                // Each feature is set in its own try block so that a parser lacking one feature
                // still gets the others. However, if the first entity feature fails, the second
                // one is skipped.
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception e)
            {
            } // May happen if we talk to someone who doesn't support it

            // Do not resolve external entities
            try
            {
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
            }

            StringReader sr = new StringReader(this.toString("UTF-8"));
            Document document = saxReader.read(sr);

            return document.getRootElement();            
        }
        catch (Exception ex)
        {
            // A parse failure is logged with code 400 and null is returned, so callers must check
            // for null.
            CCSGeneralException pe = new CCSGeneralException("PARSE_STREAM_ERROR", ex, 400);
            CCSLogger.getInstance().logRuntimeErrorMessage(pe.getServerLocaleMessage(), null, null, null, pe.getSourceTrace());
        }
        return null;
    }
}
