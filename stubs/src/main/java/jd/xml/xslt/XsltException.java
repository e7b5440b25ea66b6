/* Stand-in for the XSLT engine's transformation error. */
package jd.xml.xslt;

public class XsltException extends Exception
{
    public XsltException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
