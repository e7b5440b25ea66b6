/*
 * Turns a parsed report document into XML Schema and WSDL pieces and appends them to a shared
 * WSDLTransform. The base transform registers the report response type and passes each child of
 * the document element to the transformer the table gives for its name. It wraps the returned
 * elements, plus a style group, in ReportType, then builds PromptAnswersType from the report's
 * parameters. The element-building, XPath and per-component operation helpers (addPortOperation)
 * are protected or static, so transformers from the table can produce matching types, messages and
 * operations.
 */
package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.formats.CCSFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.jaxen.SimpleNamespaceContext;

public class SpecTransformer {
    /**
     * Every type, message and operation built here is appended to this shared builder, which also
     * holds the table used to find transformers for child elements.
     */
    WSDLTransform m_wsdl;
    /**
     * Namespace of the id child read by getId; QName matching uses the URI and local name, so the
     * prefix does not affect lookup.
     */
    public static final Namespace RDSCM_NAMESPACE = 
        new Namespace("rdsCM", "http://developer.norbevia.com/schemas/rds/contentmodel/1");

    public SpecTransformer(WSDLTransform wsdl) {
        m_wsdl = wsdl;
    }
    /**
     * Returns an xs:element named report of type ReportType without adding it to the schema;
     * ReportType, GetReportResponseType and PromptAnswersType are added as side effects.
     */
    public Element transform(Element report) {
        addReportResponseType();

        // Passing false drops children without an id unless their transformer is a
        // PageSectionTransformer; the absolute path selects from the root of report's document.
        List children = transformChildrenWithXPath("/rds:document/*", report, false);
        
        // The optional, repeatable style group goes last in the ReportType sequence, after all
        // component elements.
        Element styleGroup = createSequenceElement("styleGroup", "StyleGroup");
        styleGroup.addAttribute("minOccurs", "0");
        styleGroup.addAttribute("maxOccurs", "unbounded");
        children.add(styleGroup);
        // ReportType refers to StyleGroup by name, so it and BiDirectionEnum are copied from the
        // layout data schema, each at most once.
        m_wsdl.addLDXType("StyleGroup");
        m_wsdl.addLDXType("BiDirectionEnum");	
        Element reportType = createComplexType("ReportType", children);
        m_wsdl.addType(reportType);
        
        Element reportElement = createSequenceElement("report", "ReportType"); 
        
        // Request types from createRequestType and createFormattedRequestType refer to
        // PromptAnswersType by name.
        createPromptAnswerType(report);
        
        return reportElement;
    }
    /**
     * Each parameter becomes an optional string element, in document order, followed by a
     * repeatable advanced PromptValue and an optional extension; with no parameters only those two
     * remain.
     */
    protected void createPromptAnswerType(Element report) {
        List parameters = selectNodesWithXPath("/rds:document/rds:parameters/*", report);
        Element thisParam;
        ArrayList elementList = new ArrayList();
        
        Iterator paramiter = parameters.iterator();
        while(paramiter.hasNext()) {
            thisParam = (Element)paramiter.next();
            // The cast holds because the trailing * step selects element children only.
            elementList.add(generateParameterList(thisParam));
        }
        
        // add std params...
        Element paramans = createSequenceElement("advanced", "PromptValue");
        paramans.addAttribute("minOccurs", "0");
        paramans.addAttribute("maxOccurs", "unbounded");
        Element extParam = createSequenceElement("extension", "xs:anyType");
        extParam.addAttribute("minOccurs", "0");     
        
        elementList.add(paramans);
        elementList.add(extParam);
        
        Element paramAnswers = createComplexType("PromptAnswersType", elementList);
        m_wsdl.addType(paramAnswers);
    }
    /**
     * Only the rds prefix is bound, so expressions may use rds: and unprefixed names but no other
     * prefix; the raw node list may hold non-element nodes for other expressions.
     */
    public static List selectNodesWithXPath(String xpath, Element element) {
        XPath xpathselector;
        
        SimpleNamespaceContext ctx = new SimpleNamespaceContext();
        ctx.addNamespace("rds", "http://developer.norbevia.com/schemas/rds/types/2");
        xpathselector = element.createXPath(xpath);
        xpathselector.setNamespaceContext(ctx);
        return xpathselector.selectNodes(element);    
    }
    /**
     * Results keep the order of the selected nodes; a node is skipped when it is not an element,
     * has no transformer for its local name, lacks an id while succeedWithouId is false (page
     * sections excepted), or its transformer returns null.
     */
    protected List<Element> transformChildrenWithXPath(String xpath, Element report, boolean succeedWithouId) {
        List objs = selectNodesWithXPath(xpath, report);
        List ret = new ArrayList();
        for (Object obj : objs) {
            if (!(obj instanceof Element)) {
                continue;
            }
            String name;
            Element element = (Element)obj;
            name = element.getName();
            // For names starting with M this lookup may copy a schema type and cache a new
            // SimpleTypeTransformer as a side effect.
            SpecTransformer simple = m_wsdl.getTransformationTable().getTransformer(name);
            if (simple == null) {
            	continue;
            }
            String id = getId(element);
            if ((!succeedWithouId) && (id == null) &&
            	!(simple instanceof PageSectionTransformer)) {
                continue;
            }
            Element reportComponent = simple.transform(element);
            if (reportComponent != null) {
            	ret.add(reportComponent);
            }

        }
        return ret;
    }
    /**
     * Callers add minOccurs/maxOccurs themselves; without them the schema default is exactly one
     * occurrence.
     */
    protected Element createSequenceElement(String name, String type) {
        Element element = DocumentHelper.createElement(new QName("element", WSDLTransform.XS_NAMESPACE));
        element.addAttribute("name", name);
        element.addAttribute("type", type);
        return element;
    }
    /**
     * The list must hold only Elements or the cast fails; an empty list yields an empty sequence.
     */
    protected Element createComplexType(String name, List children) {
        Element element = DocumentHelper.createElement(new QName("complexType", WSDLTransform.XS_NAMESPACE));
        element.addAttribute("name", name);
        Element sequence = element.addElement(new QName("sequence", WSDLTransform.XS_NAMESPACE));
        Element child;
        Iterator i = children.iterator();
        while (i.hasNext()) {
        	child = (Element)i.next();
            sequence.add(child);
        }
        return element;
    }
    /**
     * For name Sales this declares operations get_Sales, getFormatted_Sales and drill_Sales, each
     * with port operation, binding operation and In/Out messages, plus the elements those messages
     * point to (Get_SalesIn refers to raas:Get_SalesRequest, typed Get_SalesRequestType). type is
     * the schema type of the result element in Get_SalesResultsType. A null name adds nothing.
     */
    protected void addPortOperation(String name, String type) {
    	if (name == null) {
    	    return;
    	}
        m_wsdl.addPort("get_" + name, "Get_" + name);
        m_wsdl.addBindingOperation("get_" + name, "get_" + name);
        m_wsdl.addMessages("Get_" + name);
        m_wsdl.addPort("getFormatted_" + name, "GetFormatted_" + name);
        m_wsdl.addBindingOperation("getFormatted_" + name, "GetFormatted_" + name);
        m_wsdl.addMessages("GetFormatted_" + name);
        m_wsdl.addPort("drill_" + name, "Drill_" + name);
        m_wsdl.addBindingOperation("drill_" + name, "Drill_" + name);
        m_wsdl.addMessages("Drill_" + name);
        Element element = createSequenceElement("Get_" + name + "Request", "Get_" + name + "RequestType");
        Element requestType = createRequestType(name);
        m_wsdl.addType(element);
        m_wsdl.addType(requestType);
        element = createSequenceElement("Get_" + name + "Response", "Get_" + name + "ResponseType");
        Element responseType = createResponseType(name);
        m_wsdl.addType(element);
        m_wsdl.addType(responseType);
        Element resultsType = createResultsType(name, type);
        m_wsdl.addType(resultsType);
        element = createSequenceElement("GetFormatted_" + name + "Request", "GetFormatted_" + name + "RequestType");
        Element formattedRequestType = createFormattedRequestType(name);
        m_wsdl.addType(element);
        m_wsdl.addType(formattedRequestType);
        // Formatted responses share GetFormattedReportResponseType and drill requests share
        // DrillRequestType, so only their element declarations are per name; the drill response
        // reuses the get response type.
        element = createSequenceElement("GetFormatted_" + name + "Response", "GetFormattedReportResponseType");
        m_wsdl.addType(element);
        element = createSequenceElement("Drill_" + name + "Request", "DrillRequestType");
        Element drillResponse = createSequenceElement("Drill_" + name + "Response", "Get_" + name + "ResponseType");
        m_wsdl.addType(element);
        m_wsdl.addType(drillResponse);
    }
    /**
     * Version, session and prompt answers are all optional, so an empty request is valid.
     */
    protected Element createRequestType(String element) {
        ArrayList children = new ArrayList();
        Element element2 = createSequenceElement("version", "VersionSelection");
        element2.addAttribute("minOccurs", "0");
        Element element3 = createSequenceElement("session", "SessionType");
        element3.addAttribute("minOccurs", "0");
        Element element4 = createSequenceElement("promptAnswers", "PromptAnswersType");
        element4.addAttribute("minOccurs", "0");
        children.add(element2);
        children.add(element3);
        children.add(element4);
        return createComplexType("Get_" + element + "RequestType", children);
    }
    /**
     * Session and results carry no minOccurs, so both are required in every response; results
     * points at the type from createResultsType.
     */
    protected Element createResponseType(String element) {
        ArrayList children = new ArrayList();
        Element sequence;
        sequence = createSequenceElement("session", "SessionType");
        children.add(sequence);
        sequence = createSequenceElement("results", "Get_" + element + "ResultsType");
        children.add(sequence);
        return createComplexType("Get_" + element + "ResponseType", children);
    }
    /**
     * all names the result element and forms the type name Get_<all>ResultsType; element is its
     * type, so (Sales, SalesType) gives element Sales of type SalesType followed by optional
     * styleGroup entries.
     */
    protected Element createResultsType(String all, String element) {
        ArrayList children = new ArrayList();
        Element sequence;
        sequence = createSequenceElement(all, element);
        children.add(sequence);
        sequence = createSequenceElement("styleGroup", "StyleGroup");
        sequence.addAttribute("minOccurs", "0");
        sequence.addAttribute("maxOccurs", "unbounded");
        children.add(sequence);
        return createComplexType("Get_" + all + "ResultsType", children);
    }
    /**
     * Same as createRequestType plus a required format string between session and promptAnswers;
     * the sequence fixes this order for clients.
     */
    protected Element createFormattedRequestType(String element) {
        ArrayList children = new ArrayList();
        Element element2 = createSequenceElement("version", "VersionSelection");
        element2.addAttribute("minOccurs", "0");
        Element element3 = createSequenceElement("session", "SessionType");
        element3.addAttribute("minOccurs", "0");
        Element element4 = createSequenceElement("promptAnswers", "PromptAnswersType");
        element4.addAttribute("minOccurs", "0");
        children.add(element2);
        children.add(element3);
        children.add(createSequenceElement("format", "xs:string"));
        children.add(element4);
        return createComplexType("GetFormatted_" + element + "RequestType", children);
    }
    /**
     * Returns null when there is no id child or its text is empty, otherwise the text through
     * encodeNameForTag, the same encoding generateParameterList applies.
     */
    public static String getId(Element element) {
        QName qname = new QName("id", RDSCM_NAMESPACE);
        String id = element.elementText(qname);
        if ((id == null) || id.equals("")) {
        	return null;
        } else {
        	return CCSFormatter.encodeNameForTag(id);
        }
    }
    /**
     * The element name comes from the parameter element's own text, not an attribute.
     */
    public Element generateParameterList(Element parameter) {
        String name = parameter.getText();
        Element element = createSequenceElement(CCSFormatter.encodeNameForTag(name), "xs:string");
        element.addAttribute("minOccurs", "0");
        
        return element;
    }    
    /**
     * Declares GetReportResponseType with optional session, report and extension; report refers to
     * ReportType by name, which transform adds afterwards.
     */
    protected void addReportResponseType() {
    	List children = new ArrayList();
    	Element sequence;
        sequence = createSequenceElement("session", "SessionType");
        sequence.addAttribute("minOccurs", "0");
        children.add(sequence);
        sequence = createSequenceElement("report", "ReportType");
        sequence.addAttribute("minOccurs", "0");
        children.add(sequence);
        sequence = createSequenceElement("extension", "xs:anyType");
        sequence.addAttribute("minOccurs", "0");
        children.add(sequence);
        Element ret = createComplexType("GetReportResponseType", children);
        m_wsdl.addType(ret);
    }

}
