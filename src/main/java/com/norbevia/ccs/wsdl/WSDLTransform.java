/*
 * Builds the WSDL document for one report service from a template and a layout data schema.
 * Construction loads the template and appends the service element. It renames the port type,
 * binding and partner link after the service, then points the template's raas namespace at this
 * service's own. Only then are the transformation table and schema set up. Transformers then
 * append to the same document through addType, addPort, addBindingOperation and addMessages.
 * addLDXType copies named schema types together with every type they reference, each once, and
 * getResult returns the document as built so far.
 */
package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.service.ConfigMgr;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

public class WSDLTransform {
	/**
	 * The WSDL being built; every add method changes it in place.
	 */
	Document m_result;
	TransformationTable m_transformationTable;
	/**
	 * Root of the layout data schema, used only as a source of types to copy.
	 */
	Element m_ldxRoot;
	/**
	 * Names already copied, without any raas: prefix; stops addLDXType from adding a type twice or
	 * looping on types that refer to each other.
	 */
	HashSet m_addedTypes;
	HashSet m_addedRefs;
	/**
	 * URI given to the raas and y prefixes, the root targetNamespace and the generated schema's
	 * default namespace.
	 */
	String raasNamespaceTarget;
	
	public static final org.dom4j.Namespace WSDL_NAMESPACE = new org.dom4j.Namespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
	public static final org.dom4j.Namespace PLNK_NAMESPACE = new org.dom4j.Namespace("plnk", "http://schemas.xmlsoap.org/ws/2003/05/partner-link/");
	public static final org.dom4j.Namespace XS_NAMESPACE = new org.dom4j.Namespace("xs", "http://www.w3.org/2001/XMLSchema");
	public static final org.dom4j.Namespace SOAP_NAMESPACE = new org.dom4j.Namespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		
	/**
	 * Uses the configured template and layout schema with the default service name and namespace.
	 */
	public WSDLTransform(Document xDoc, String address) {
		this(xDoc, address, ConfigMgr.getInstance().getFileStream("/xslt/raas/wsdltemplate.xml"), null);
	}
	public WSDLTransform(Document xDoc, String address, String serviceName) {
		this(xDoc, address, ConfigMgr.getInstance().getFileStream("/xslt/raas/wsdltemplate.xml"), serviceName);
	}
	public WSDLTransform(Document xDoc, String address, InputStream templateFile, String serviceName) {
		this(xDoc, address, templateFile, ConfigMgr.getInstance().getFileStream("/wsdl/layoutDataXML.xsd"), serviceName);
	}
	/**
	 * Order matters: the document must exist before namespaces are rewritten, and the schema root
	 * and added-types set must be ready before the first addLDXType call copies BooleanValue.
	 */
	public WSDLTransform(Document xDoc, String address, InputStream templateFile, InputStream ldxSchemaFile, String serviceName) {
		// Set the target namespace for this report service
		// if no service name is specified, "NorbeviaReportService" is used as the default in addService
		if (serviceName == null) {
			// Without a service name the template's default raas namespace is kept; with one, say
			// Sales, the name takes the place of the final 1 segment, so each service gets its own
			// namespace.
			raasNamespaceTarget = "http://developer.norbevia.com/schemas/raas/1";
		} else {
			raasNamespaceTarget = "http://developer.norbevia.com/schemas/raas/" + serviceName;
		}
		
		// Make the inital WSDL document
		m_result = createResultRoot(address, templateFile, serviceName);
		addRaasNamespaces();
		
		m_transformationTable = new TransformationTable(this);
		importLDX(ldxSchemaFile);
		m_addedTypes = new HashSet();
		addLDXType("BooleanValue");
	}
	public static Document createResultRoot(String address, InputStream templateFile, String serviceName) {
		Document ret;
		ret = loadWSDLTemplate(templateFile);
		addService(ret.getRootElement(), address, serviceName);
		
		return ret;
	}
	
	// Replaces the default raas namespace of the template with the
	//  namespace for this instance of the report service
	private void addRaasNamespaces() {
		Element root = m_result.getRootElement();
		Namespace wsdlNsOld = root.getNamespaceForPrefix("raas");
		Namespace swsdlNsOld = root.getNamespaceForPrefix("y");
		// Both prefixes are redeclared with the new URI so y: and raas: names written by the add
		// methods resolve to this service.
		root.remove(wsdlNsOld);
		root.remove(swsdlNsOld);
		root.add(new Namespace("raas",
					raasNamespaceTarget));
		root.add(new Namespace("y",
					raasNamespaceTarget));
		root.attribute("targetNamespace").setValue(raasNamespaceTarget);
		// Replace the default namespace of the schema that receives the generated types
		Element schema = (Element)root.selectSingleNode("/wsdl:definitions/wsdl:types/xs:schema[2]");
		schema.remove(schema.getNamespaceForPrefix(""));
		schema.add(new Namespace("", raasNamespaceTarget));
		// Any element whose namespace or targetNamespace still names the default raas namespace is
		// repointed; other values stay.
		for (Element ns: (List<Element>)m_result.getRootElement().selectNodes("//*[@namespace]")) {
			if ((ns.attributeValue("namespace").equals("http://developer.norbevia.com/schemas/raas/1")))
				ns.attribute("namespace").setValue(raasNamespaceTarget);
		}
		for (Element ns: (List<Element>)m_result.getRootElement().selectNodes("//*[@targetNamespace]")) {
			if ((ns.attributeValue("targetNamespace").equals("http://developer.norbevia.com/schemas/raas/1")))
				ns.attribute("targetNamespace").setValue(raasNamespaceTarget);
		}
	}
	
	/**
	 * Any read failure becomes an unchecked IllegalStateException, so construction fails rather
	 * than yielding a partial document.
	 */
	private static Document loadWSDLTemplate(InputStream templateFile) {
		Document wsdl;
		try {
			wsdl = (new SAXReader()).read(templateFile);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load the WSDL template", e);
		}
		
		return wsdl;
	}
	/**
	 * A null serviceName falls back to a built-in default. Service and port are called
	 * <name>_Service, the port uses the template's fixed binding name and the given SOAP address,
	 * and the update calls rename the port type and point binding and partner link at it.
	 */
	private static void addService(Element wsdl, String address, String serviceName) {
		if (serviceName == null) serviceName = "NorbeviaReportService";
		Element service = wsdl.addElement(new org.dom4j.QName("service", WSDL_NAMESPACE));
		service.addAttribute("name", serviceName + "_Service");
		Element port = service.addElement(new org.dom4j.QName("port", WSDL_NAMESPACE));
		port.addAttribute("binding", "y:NorbeviaReportServiceBinding");
		port.addAttribute("name", serviceName + "_Service");
		Element location = port.addElement(new org.dom4j.QName("address", SOAP_NAMESPACE));
		location.addAttribute("location", address);
		updatePartnerLink(wsdl, serviceName);
		updatePortType(wsdl, serviceName);
		updateReportServiceBinding(wsdl, serviceName);
	}
	/**
	 * Assumes the template root holds partnerLinkType/role/portType; element() returns null for a
	 * missing step.
	 */
	private static void updatePartnerLink(Element wsdl, String serviceName) {
		wsdl	.element(new org.dom4j.QName("partnerLinkType", PLNK_NAMESPACE))
			.element(new org.dom4j.QName("role", PLNK_NAMESPACE))
			.element(new org.dom4j.QName("portType", PLNK_NAMESPACE))
			.attribute("name").setValue("y:" + serviceName);
	}
	private static void updatePortType(Element wsdl, String serviceName) {
		wsdl.element(new org.dom4j.QName("portType", WSDL_NAMESPACE))
		    .attribute("name").setValue(serviceName);
	}
	private static void updateReportServiceBinding(Element wsdl, String serviceName) {
		wsdl.element(new org.dom4j.QName("binding", WSDL_NAMESPACE))
		    .attribute("type").setValue("y:" + serviceName);
	}
	public Document getResult() {
		return m_result;
	}
	public TransformationTable getTransformationTable() {
		return m_transformationTable;
	}
	/**
	 * Appends the element as given, without copying, to the schema whose default namespace
	 * addRaasNamespaces set.
	 */
	public void addType(Element type) {
		((Element)m_result.selectSingleNode("/wsdl:definitions/wsdl:types/xs:schema[2]")).add(type);
	}
	/**
	 * Messages are named <outputName>In and <outputName>Out, as addMessages creates them for the
	 * same base; every operation lists the same three faults.
	 */
	public void addPort(String messageBase, String outputName) {
		Element portType = (Element)m_result.selectSingleNode("/wsdl:definitions/wsdl:portType");
		Element port = portType.addElement(new org.dom4j.QName("operation", WSDL_NAMESPACE));
		port.addAttribute("name", messageBase);
		Element input = port.addElement(new org.dom4j.QName("input", WSDL_NAMESPACE));
		input.addAttribute("message", "y:" + outputName + "In");
		Element output = port.addElement(new org.dom4j.QName("output", WSDL_NAMESPACE));
		output.addAttribute("message", "y:" + outputName + "Out");
		addPortFault(port, "CCSGeneralFault");
		addPortFault(port, "CCSPromptFault");
		addPortFault(port, "CCSAuthenticationFault");
	}
	private void addPortFault(Element port, String name) {
		Element fault = port.addElement(new org.dom4j.QName("fault", WSDL_NAMESPACE));
		fault.addAttribute("name", name);
		fault.addAttribute("message", "y:" + name + "Out");
	}
	/**
	 * The binding operation matches the port operation by messageBase alone; input and output both
	 * use literal bodies and the bibus part of BiBusHeader.
	 */
	public void addBindingOperation(String messageBase, String outputName) {
		Element binding = (Element)m_result.selectSingleNode("/wsdl:definitions/wsdl:binding");
		Element operation = binding.addElement(new org.dom4j.QName("operation", WSDL_NAMESPACE));
		operation.addAttribute("name", messageBase);
		Element soapOperation = operation.addElement(new org.dom4j.QName("operation", SOAP_NAMESPACE));
		soapOperation.addAttribute("soapAction", "http://developer.norbevia.com/schemas/rds/2");
		Element input = operation.addElement(new org.dom4j.QName("input", WSDL_NAMESPACE));
		Element header = input.addElement(new org.dom4j.QName("header", SOAP_NAMESPACE));
		header.addAttribute("message", "y:BiBusHeader");
		header.addAttribute("part", "bibus");
		header.addAttribute("use", "literal");
		Element body = input.addElement(new org.dom4j.QName("body", SOAP_NAMESPACE));
		body.addAttribute("use", "literal");
		Element output = operation.addElement(new org.dom4j.QName("output", WSDL_NAMESPACE));
		header = output.addElement(new org.dom4j.QName("header", SOAP_NAMESPACE));
		header.addAttribute("message", "y:BiBusHeader");
		header.addAttribute("part", "bibus");
		header.addAttribute("use", "literal");
		body = output.addElement(new org.dom4j.QName("body", SOAP_NAMESPACE));
		body.addAttribute("use", "literal");
		addFault(operation, "CCSGeneralFault");
		addFault(operation, "CCSPromptFault");
		addFault(operation, "CCSAuthenticationFault");
	}
	private void addFault(Element operation, String name) {
		Element fault = operation.addElement(new org.dom4j.QName("fault", WSDL_NAMESPACE));
		fault.addAttribute("name", name);
		Element soapFault = fault.addElement(new org.dom4j.QName("fault", SOAP_NAMESPACE));
		soapFault.addAttribute("name", name);
	}
	/**
	 * For base Get_Sales this adds Get_SalesIn with part request of element raas:Get_SalesRequest
	 * and Get_SalesOut with part response of raas:Get_SalesResponse; callers must declare those
	 * elements through addType.
	 */
	public void addMessages(String messageBase) {
		Element message = m_result.getRootElement().addElement(new org.dom4j.QName("message", WSDL_NAMESPACE));
		message.addAttribute("name", messageBase + "In");
		Element part = message.addElement(new org.dom4j.QName("part", WSDL_NAMESPACE));
		part.addAttribute("name", "request");
		part.addAttribute("element", "raas:" + messageBase + "Request");
		message = m_result.getRootElement().addElement(new org.dom4j.QName("message", WSDL_NAMESPACE));
		message.addAttribute("name", messageBase + "Out");
		part = message.addElement(new org.dom4j.QName("part", WSDL_NAMESPACE));
		part.addAttribute("name", "response");
		part.addAttribute("element", "raas:" + messageBase + "Response");
	}
	private void importLDX(InputStream ldxFile) {
		try {
			m_ldxRoot = (new SAXReader()).read(ldxFile).getRootElement();
		} catch (DocumentException e) {
			throw new IllegalStateException("Could not parse the layout data schema", e);
		}
	}
	/**
	 * Returns true if the type was added earlier or is found and copied now, false if no top-level
	 * component has that name. A raas: prefix is stripped first; others such as xs: stay, so
	 * built-in types are not found and yield false.
	 */
	public boolean addLDXType(String sTypeName) {
		if (sTypeName.length() > 4 && sTypeName.substring(0, 5).equals("raas:")) {
			sTypeName = sTypeName.substring(5);
		}
		
		if (m_addedTypes.contains(sTypeName)) {
			return true;
		}
		String xPathExpr = "/xs:schema/*[@name = '" + sTypeName + "']";
		Element newType = (Element)m_ldxRoot.selectSingleNode(xPathExpr);
		if (newType == null) {
			return false;
		} else {
			addType(newType.createCopy());
			// Recorded before processChildren recurses, so a type referring back to itself or to
			// one still in progress stops here instead of recursing forever.
			m_addedTypes.add(sTypeName);
			processChildren(newType);
			return true;
		}
	}
	/**
	 * Follows the type's own type attribute and every descendant element's type and ref, so all
	 * transitively referenced types end up in the WSDL.
	 */
	private void processChildren(Element newType) {
		String typeName;
		
		typeName = newType.attributeValue("type");
		if (typeName != null) {
			addLDXType(typeName);
		}
		List childTypes = newType.selectNodes(".//xs:element[@type]");
		for (Element e: (List<Element>)childTypes) {
			typeName = e.attributeValue("type");
			if (typeName != null) {
				addLDXType(typeName);
			}
		}
		childTypes = newType.selectNodes(".//xs:element[@ref]");
		for (Element e: (List<Element>)childTypes) {
			typeName = e.attributeValue("ref");
			if (typeName != null) {
				addLDXType(typeName);
			}
		}
	}	
}
