package com.norbevia.ccs.service;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.util.NameValuePair;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds the options of an RDS REST request, read either from form fields or from a query string.
 */
public class RestOptions
{
    protected String m_versionType;
    protected String m_versionName;
    protected String m_versionPath;
    protected String m_burstKey;
    protected String m_burstID;

    CCSFormatter m_formatter;
    protected PromptValue[] m_promptValues;
    protected boolean m_isPaged;
    protected int m_rowLimit;
    protected Filter[] m_Filters;
    protected boolean m_saveOutput;
    protected int m_width;
    protected int m_height;
    String m_fmt;

    public String getM_versionType() {
        return m_versionType;
    }

    public String getM_versionName() {
        return m_versionName;
    }

    public String getM_versionPath() {
        return m_versionPath;
    }

    public String getM_burstKey() {
        return m_burstKey;
    }

    public String getM_burstID() {
        return m_burstID;
    }

    public CCSFormatter getM_formatter() {
        return m_formatter;
    }

    public PromptValue[] getM_promptValues() {
        return m_promptValues;
    }

    public boolean isM_isPaged() {
        return m_isPaged;
    }

    public int getM_rowLimit() {
        return m_rowLimit;
    }

    public Filter[] getM_Filters() {
        return m_Filters;
    }

    public boolean isM_saveOutput() {
        return m_saveOutput;
    }

    public int getM_width() {
        return m_width;
    }

    public int getM_height() {
        return m_height;
    }

    public String getM_fmt() {
        return m_fmt;
    }

    /**
     * A query string is first turned into form fields so that both inputs are parsed by the same
     * code.
     */
    public void extractRESTOptions( String reqOptions ) throws CCSGeneralException
    {
        BIBusEnvelope soapEnv = createEnvelopeForQueryString( reqOptions );
            extractRESTOptions( soapEnv );
    }

    private BIBusEnvelope createEnvelopeForQueryString(String val) {

           BIBusEnvelope envelope = new BIBusEnvelope();
           String[] fields = val.split("&");
          for (int x=0;x<fields.length;x++) {
            // Only the first two parts of a split are used. For "a=b=c" the field "a" gets the
            // value "b".
            String[] fnfv = fields[x].split("=");
            envelope.setFormField(fnfv[0], fnfv.length > 1 ? fnfv[1] : "");
           }
        return envelope;

    }

    public void extractRESTOptions( BIBusEnvelope req ) throws CCSGeneralException
    {
        m_versionType =   req.getFormValue( "version" );
        m_versionName =   req.getFormValue( "versionID" );
        m_versionPath =   req.getFormValue( "versionPath" );
        // Only saveOutput is reset on each call. width, height, rowLimit and paged keep earlier
        // values when their fields are absent.
        m_saveOutput = false;

        if (req.getFormValue("saveOutput") != null) {
		m_saveOutput = Utilities.parseXMLBoolean(req.getFormValue("saveOutput"));
        }

        String formWidth = req.getFormValue( "width" );
        String formHeight = req.getFormValue( "height" );

        if( null != formWidth )
        {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
            // turned into a CCSGeneralException.
            m_width = Integer.parseInt( formWidth );
        }

        if( null != formHeight )
        {
            m_height = Integer.parseInt( formHeight );
        }

        m_fmt = req.getFormValue( "fmt" );
        m_burstID = req.getFormValue( "burstID" );

        String xml_parProp = req.getFormValue( "xmlData" );
        Element promptElem = null;
        // Without xmlData, an empty promptAnswers element still gives the p_ fields a parent.
        if (null != xml_parProp)
        {
            Document parDoc = extractXMLFormData(xml_parProp);
            promptElem = parDoc.getRootElement();
        }
        else
            promptElem = DocumentHelper.createElement("promptAnswers");

        // Simplified p_ prompts are appended after any prompts that came from xmlData.
        processSimplifiedRESTParameters(req, promptElem);

        m_promptValues = SoapParms.getPromptParms( promptElem, "promptValues", true );

        String m_Filters_txt = req.getFormValue( "selection" );
        String xpath = req.getFormValue( "xpath" );
        // An xpath field replaces any selection value.
        if( null != xpath )
        {
            Element filterValueElem = DocumentHelper.createElement("filterValue");
            filterValueElem.setText(xpath);
            m_Filters_txt = "<filters><filter>XPATH<filterType>XPATH</filterType>" + filterValueElem.asXML() + "</filter></filters>";
        }

        if( null != m_Filters_txt )
        {
            m_Filters = extractFilters( m_Filters_txt );
        }


        // check for paging value
        String rowLimit = req.getFormValue( "rowLimit" );
        if( null != rowLimit )
        {
            try
            {
                m_rowLimit = Integer.parseInt( rowLimit );
            }
            catch( NumberFormatException e )
            {
                throw new CCSGeneralException( "REQUEST_ERROR", 400 );
            }
        }

        String paged = req.getFormValue( "paged" );
        if( null != paged )
        {

            // Only "true" (in any case) or "1" turns paging on. Any other value leaves the earlier
            // setting.
            if( paged.equalsIgnoreCase( "true" ) || paged.equals( "1" ) )
            {
                m_isPaged = true;
            }
        }
    }

    /**
     * Each form field named p_X becomes a promptValues element. For example, p_Year=2004 adds name
     * "Year" with a SimplePValue whose useValue is "2004" and whose inclusive flag is "1". Fields
     * without the prefix are ignored.
     */
    protected void processSimplifiedRESTParameters(BIBusEnvelope req, Element promptElem)
    {
        List pValues = req.getFormFieldValues();
        Iterator iter = pValues.iterator();

        while (iter.hasNext())
        {
            NameValuePair fieldValue = (NameValuePair)iter.next();
            String pName = fieldValue.getName();

            if( pName.startsWith("p_") )
            {
                String parm = pName.substring(2);
                String pVal = fieldValue.getValue();

                Element coreElem = promptElem.addElement("promptValues");
                Element coreChild = coreElem.addElement("name");
                coreChild.setText(parm);

                coreChild = coreElem.addElement("values");
                coreChild = coreChild.addElement("item");
                coreChild = coreChild.addElement("SimplePValue");
                Element coreVal = coreChild.addElement("inclusive");
                coreVal.setText("1");
                coreVal = coreChild.addElement("useValue");
                coreVal.setText(pVal);
            }
        }
    }

    // *************************************************************************************************************
    //    method for handling of form field documents
    // *************************************************************************************************************
    protected Document extractXMLFormData(String data) throws CCSGeneralException
    {
        try
        {
            if (null == data)
               return null;

            SAXReader reader = new SAXReader();
            // external entities in request data are never resolved
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return reader.read(new InputSource(new StringReader(data)));
        }
        catch (DocumentException e)
        {
            throw new CCSGeneralException("REQUEST_ERROR", e, 400);
        }
    }

    // parse the selection parameter
    private Filter[] extractFilters( String reqFilters ) throws CCSGeneralException
    {
        Document document;
        try
        {
            // Null or empty selection text gives null filters.
            if (Utilities.isNullOrEmpty(reqFilters))
                return null;
            // Text starting with "<filters" is parsed as XML. Otherwise it is a semicolon list of
            // names, each decoded into an OBJECT_ID filter, so "a;b" yields two filters.
            if (reqFilters.startsWith("<filters"))
            {
                document = Utilities.parseText(reqFilters);
                List filterElements = document.getRootElement().elements();
                return SoapParms.buildFilterArray(filterElements);
            }
            else
            {
                String[] filterElements = reqFilters.split(";");
                Filter m_Filters[] = new Filter[filterElements.length];
                for (int i = 0; i < filterElements.length; i++)
                {
                    m_Filters[i] = new Filter(CCSFormatter.decodeName(filterElements[i]), "OBJECT_ID");
                }
                return m_Filters;
            }
        }
        catch (DocumentException e)
        {
            // Malformed filter XML is reported as REQUEST_ERROR with status 400.
            throw new CCSGeneralException( "REQUEST_ERROR", 400);
        }
    }
}
