/* Stand-in for the application firewall's error handler: detailed errors only for a user whose capabilities allow them. */
package com.norbevia.caf;

import java.util.Iterator;

import org.dom4j.Element;

import com.norbevia.caf.common.CAFException;
import com.norbevia.pogo.pdk.BIBusEnvelope;

public class CAFSecureErrorHandler
{
    public static boolean canReceiveDetailedErrors(BIBusEnvelope envelope) throws CAFException
    {
        Element cache = envelope.getUserCapabilitiesCache();
        for (Iterator i = cache.elementIterator(); i.hasNext();)
        {
            Element list = (Element) i.next();
            for (Iterator j = list.elementIterator(); j.hasNext();)
            {
                if ("canReceiveDetailedErrors".equals(((Element) j.next()).getTextTrim()))
                    return true;
            }
        }
        return false;
    }
}
