/* Stand-in for the dispatcher's XML source: something that writes itself as XML. */
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SOAPXMLSource
{
    public abstract void writeAsXML(OutputStream out) throws IOException;
}
