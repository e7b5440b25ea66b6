/*
 * Holds one search-prompt request: the text to search for, the prompt ID, the parameter name and
 * three matching flags. The values come either from an envelope's form fields through
 * parseFormFields, or from an XML element through parseSearchXML (short names such as "srchval")
 * or parseXML (long names such as "value"). Both XML methods overwrite all six fields on an
 * existing object. getFormFields turns the stored values into nine form variables keyed by the
 * prompt ID, and getParameterValue gives the parameter with an empty value list.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.FormatEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.Serializable;

import org.dom4j.Element;

public class SearchPromptValue implements Serializable
{
	static final long serialVersionUID = 0;
	protected String m_value;
	protected String m_promptID;
	protected String m_parameterName;
	/**
	 * These defaults match the fallbacks parseFormFields uses: case-insensitive on, both match
	 * flags off.
	 */
	protected boolean m_caseInsensitive = true;
	protected boolean m_matchAll = false;
	protected boolean m_matchAnywhere = false;
	
    /**
     * Each flag falls back to true, false, false when its field is absent. The result is null
     * unless the search value, prompt ID and parameter name are all present, so callers must check
     * for null.
     */
    public static SearchPromptValue parseFormFields(BIBusEnvelope envelope) throws CCSGeneralException
    {
        SearchPromptValue pv = new SearchPromptValue();
        pv.m_value = envelope.getFormValue("srchval");
        pv.m_promptID = envelope.getFormValue("swsID");
        pv.m_parameterName = envelope.getFormValue("pname");
        pv.m_caseInsensitive = Utilities.parseOptionalXMLBoolean(envelope.getFormValue("nocase"), true);
        pv.m_matchAll = Utilities.parseOptionalXMLBoolean(envelope.getFormValue("mtchAll"), false);
        pv.m_matchAnywhere = Utilities.parseOptionalXMLBoolean(envelope.getFormValue("mtchAny"), false);
        if (pv.m_value != null && pv.m_promptID != null && pv.m_parameterName != null)
            return pv;
        return null;
    }

    public void parseSearchXML(Element root) throws CCSGeneralException
    {
        // No presence check is made here, unlike in parseFormFields, so the fields keep whatever
        // the lookups return.
        m_value = SoapParms.getStringParm(root, "srchval", null, false);
        m_promptID = SoapParms.getStringParm(root, "swsID", null, false);
        m_parameterName = SoapParms.getStringParm(root, "pname", null, false);
    	m_caseInsensitive = SoapParms.getBooleanParm(root ,"nocase", true, true);
    	m_matchAll = SoapParms.getBooleanParm(root ,"mtchAll", false, true);
    	m_matchAnywhere = SoapParms.getBooleanParm(root ,"mtchAny", false, true);
    }
    
	public void parseXML(Element root) throws CCSGeneralException {
		m_value = SoapParms.getStringParm(root, "value", null, false);
		m_promptID = SoapParms.getStringParm(root, "id", null, false);
		m_parameterName = SoapParms.getStringParm(root, "parameterName", null, false);
		m_caseInsensitive = SoapParms.getBooleanParm(root ,"caseInsensitive", true, true);
		m_matchAll = SoapParms.getBooleanParm(root ,"matchAll", false, true);
		m_matchAnywhere = SoapParms.getBooleanParm(root ,"matchAnywhere", false, true);
	}

	public FormFieldVar[] getFormFields()
	{
		// Slots 0 to 5 hold fixed names and values, and slots 6 to 8 carry the flags as "true" or
		// "false" strings. Names embed the prompt ID, so ID "p1" gives "_sws_p1_searchValue". A
		// null ID or parameter name becomes the text "null" through string concatenation.
		FormFieldVar[] ret = new FormFieldVar[9];
		ret[0] = createVar("_sws_" + m_promptID + "_searchValue", m_value);
		ret[1] = createVar("_sws_" + m_promptID + "_submit", "true");
		// The parameter's own field is sent with an empty value, so parameter "Country" gives
		// "p_Country" with "".
		ret[2] = createVar("p_" + m_parameterName, "");
		ret[3] = createVar("_searchParameter", m_parameterName);
		ret[4] = createVar("_promptIdBasedNames", "true"); 
		ret[5] = createVar("_promptControl", "search");
		if (m_caseInsensitive)
			ret[6] = createVar("_sws_" + m_promptID + "_caseInsensitive", "true");
		else
			ret[6] = createVar("_sws_" + m_promptID + "_caseInsensitive", "false");
		if (m_matchAll)
			ret[7] = createVar("_sws_" + m_promptID + "_matchAll", "true");
		else
			ret[7] = createVar("_sws_" + m_promptID + "_matchAll", "false");
		if (m_matchAnywhere)
			ret[8] = createVar("_sws_" + m_promptID + "_matchAnywhere", "true");
		else
			ret[8] = createVar("_sws_" + m_promptID + "_matchAnywhere", "false");
		return ret;
	}

	protected FormFieldVar createVar(String name, String value)
	{
		// Every variable built here is marked not_encrypted.
		FormFieldVar var = new FormFieldVar();
		var.setName(name);
		var.setFormat(FormatEnum.not_encrypted);
		var.setValue(value);
		return var;
	}
	
	public ParameterValue getParameterValue()
	{
		// The value array is empty rather than null.
		ParameterValue p = new ParameterValue();
		p.setName(m_parameterName);
		p.setValue(new ParmValueItem[0]);
		return p; 
	}
}
