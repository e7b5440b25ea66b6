/*
 * Maps spec element names to the transformers that turn them into WSDL schema content, all sharing
 * one WSDLTransform. Fixed names are registered at construction; other names starting with M are
 * resolved lazily against the layout data schema and cached when found.
 */
package com.norbevia.ccs.wsdl;

import java.util.Hashtable;

public class TransformationTable {
    private Hashtable m_table;
    private WSDLTransform m_wsdl;
    
    public TransformationTable(WSDLTransform wsdl) {
    	m_wsdl = wsdl;
    	setupTable();
    }
    
    private void setupTable() {
        m_table = new Hashtable();

		m_table.put("page", new PageTransformer(m_wsdl));
		m_table.put("pageGroup", new PageGroupTransformer(m_wsdl));
		m_table.put("body", new PageSectionTransformer(m_wsdl, "Body"));
		m_table.put("header", new PageSectionTransformer(m_wsdl, "Header"));
		m_table.put("footer", new PageSectionTransformer(m_wsdl, "Footer"));
		m_table.put("MRepeaterTable", new RepeaterTableTransformer(m_wsdl));
		m_table.put("MListFrame", new ListTransformer(m_wsdl));
		m_table.put("MCrossTab", new CrossTabTransformer(m_wsdl));
    }
    /**
     * Lookup order: a fixed or cached entry first, then, for names starting with M, a schema type
     * named by the rest; any other name yields null.
     */
    public SpecTransformer getTransformer(String name) {
        SpecTransformer ret;
        ret = (SpecTransformer) m_table.get(name);
    	if (ret != null) {
    		return ret;
    	}
    	// If spec element starts with M, try to find a LDX type
    	if (name.charAt(0) == 'M') {
    		return getSimpleTransformer(name);
    	}
    	return null;
    }
    /**
     * For MFoo the type Foo is copied by addLDXType; only a found type is cached, so a miss is
     * retried on every lookup.
     */
    private SpecTransformer getSimpleTransformer(String name) {
        // only add if its a layout data type
        String type = name.substring(1);
        if (m_wsdl.addLDXType(type)) {
        	SimpleTypeTransformer stt = new SimpleTypeTransformer(m_wsdl, type); 
        	m_table.put(name, stt);
        	return stt;
        } else {
        	return null;
        }
    }
}
