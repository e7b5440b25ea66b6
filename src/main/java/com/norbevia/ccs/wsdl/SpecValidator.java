package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.exceptions.CCSGeneralException;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Checks the structural limits of a report spec. The result of the last successful check is kept
 * in m_isValid.
 */
public class SpecValidator {
    private boolean m_isValid = false;

    /**
     * Return true if the spec is valid
     * 
     * @return true if the last validated spec was valid
     */
    public boolean isValid()
    {
        return m_isValid;
    }

    /**
     * Ask the spec validator to validate a spec
     *
     * Marks this validator as valid if the spec is valid
     *  
     * @param xmlSpec the XML document to validate
     * 
     * @throws CCSGeneralException if the spec cannot be parsed
     */
    public void validateSpec(String xmlSpec) throws CCSGeneralException {
        try {
            // External general and parameter entities and external DTD loading are turned off, so
            // parsing reads only the given string. An unsupported feature throws SAXException,
            // which is caught below.
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(xmlSpec));
            Element root = doc.getRootElement();
            m_isValid = validateSpec(root);
        } catch (DocumentException e) {
            throw new CCSGeneralException("METADATA_ERROR", HttpURLConnection.HTTP_INTERNAL_ERROR);
        } catch (SAXException e) {
            throw new CCSGeneralException("METADATA_ERROR", HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
    }

    /**
     * Validate a report spec
     *  
     * @param root The spec to validate
     * @return true if valid, false if not
     */
    public static boolean validateSpec(Element root) {
        // The paths are absolute, so they are evaluated from the document root whatever element is
        // passed. The first failing rule returns false.
        List result;

        // validate
        result = root.selectNodes("/report/layouts/layout//list[ancestor::list]");
        if (result.isEmpty() != true) {
            return false;
        }
        result = root.selectNodes("/report/layouts/layout//crosstab[ancestor::list]");
        if (result.isEmpty() != true) {
            return false;
        }
        result = root.selectNodes("/report/layouts/layout//repeater[ancestor::list]");
        if (result.isEmpty() != true) {
            return false;
        }
        result = root.selectNodes("/report/layouts/layout//repeaterTable[ancestor::list]");
        if (result.isEmpty() != true) {
            return false;
        }
        result = root.selectNodes("/report/layouts/layout//crosstab");

        if (!validateCrosstabs(result)) {
            return false;
        }
        
        result = root.selectNodes("/report/layouts/layout/reportPages/pageSet");
        if (!validatePageSets(result)) {
        		return false;
        }
                
        return true;
    }

    /**
     * Validate a list of crosstabs
     *  
     * @param result The list of crosstabs to validate
     * @return true if valid, false if not
     */
    public static boolean validateCrosstabs(List<Element> result) {
        Element crosstab;
        Element cols;
        Element rows;

        for (int i = 0; i < result.size(); i++) {
            crosstab = result.get(i);
            // An edge that is missing is accepted by validateCrosstabDimensions.
            cols = (Element)crosstab.selectSingleNode("crosstabColumns");
            if (!validateCrosstabDimensions(cols)) {
                return false;
            }
            rows = (Element)crosstab.selectSingleNode("crosstabRows");
            if (!validateCrosstabDimensions(rows)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validate a crosstab edge
     *  
     * @param edge The crosstab edge to validate
     * @return true if valid, false if not
     */
    public static boolean validateCrosstabDimensions(Element edge) {
        if (null == edge) {
        	return true;
        }
        List nodes = edge.selectNodes(".//crosstabNodeMember");
        HashSet namesUsed = new HashSet();
        Element node;
        Iterator it = nodes.iterator();

        while (it.hasNext()) {
            node = (Element)it.next();
            String dataitem = node.attributeValue("refDataItem");
            Node label = node.selectSingleNode("contents/textItem/dataSource/staticValue");
            if (label != null) {
                dataitem = label.getText();
            }
            if (namesUsed.contains(dataitem)) {
                return false;
            }
            namesUsed.add(dataitem);
        }
        return true;
    }
    /**
     * Validate pageSets
     * PageSets can carry only one pageGroup
     * 
     * @param pageSets
     * @return true if valid, false otherwise
     */
    public static boolean validatePageSets(List<Element> pageSets) {
    	Element pageSet;
    	Iterator iter;
    	XPath countPageGroups;
    	Number pageGroupCount;
    	
    	if (pageSets == null || pageSets.size() <=0) return true;
    	iter = pageSets.iterator();
    	
    	while (iter.hasNext()) {
    		pageSet = (Element)iter.next();
    		countPageGroups = pageSet.createXPath("count(.//pageGroup)");
    		pageGroupCount = countPageGroups.numberValueOf(pageSet);
    		if (pageGroupCount.shortValue() > 1) {
    			// page Set contains more than one page group
    			return false;
    		}
    	}
    
    	return true;
    }
}
