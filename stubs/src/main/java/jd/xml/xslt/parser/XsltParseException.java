/* Stand-in for the XSLT engine's stylesheet compile error. */
package jd.xml.xslt.parser;

public class XsltParseException extends Exception
{
    public XsltParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
