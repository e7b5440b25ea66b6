package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import org.dom4j.Element;

/**
 * Report output command that always runs paged. REST requests always include layout, while SOAP
 * requests honour includeLayout, which defaults to true.
 */
public class PagedReportDataCommand extends ReportOutputCommand {

    protected void extractRESTOptions(BIBusEnvelope bBusEnvelope)
            throws CCSGeneralException {
        // Set the paged report flag
        m_isPaged = true;
        // Always include layout for a paged report
        m_includeLayout = true;
        // Extract the options common to report commands
        extractCommonOptions(bBusEnvelope);
    }
    
    /**
     * Extracts common element parameters for the request.
     * 
     * @param bodyData
     *            the element that represents the root of the report operation
     * @throws CCSGeneralException
     */
    @Override
    protected void extractSOAPParms(Element bodyData)
            throws CCSGeneralException {
        // Set the paged report parameter
        m_isPaged = true;
        // Get the include layout flag
        m_includeLayout = SoapParms.getBooleanParm(bodyData, "includeLayout", true, true);
        // The common parameters are read after the paged and layout flags are set.
        extractCommonParms(bodyData);
    }
}
