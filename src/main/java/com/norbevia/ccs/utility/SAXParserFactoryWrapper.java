/*
 * Keeps one namespace-aware SAXParserFactory, configured once when the class loads, and hands out
 * a new SAXParser from it on each getParser call.
 */
package com.norbevia.ccs.utility;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SAXParserFactoryWrapper 
{
    private static final SAXParserFactory factory = SAXParserFactory.newInstance();
    static
    {
        factory.setNamespaceAware(true);
    }

    private SAXParserFactoryWrapper()
    {}

    public static SAXParser getParser() throws ParserConfigurationException, SAXException 
    {
        return factory.newSAXParser();
    }
}
