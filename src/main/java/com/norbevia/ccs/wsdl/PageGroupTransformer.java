/*
 * Builds the schema type for a page group spec: two StringValue elements, di and dv, followed by
 * the elements transformed from every child of the spec, registered as report_PageGroupType with a
 * port operation.
 */
package com.norbevia.ccs.wsdl;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Class used to generate a page grouping from a report spec.
 * 
 */
public class PageGroupTransformer extends SpecTransformer
{

	public PageGroupTransformer(WSDLTransform wsdl)
	{
		super(wsdl);
	}

	@Override
	public Element transform(Element spec)
	{
		String reportName = getId( spec );

		// Registered before di and dv refer to it.
		m_wsdl.addLDXType( "StringValue" );

		List contentElements = new ArrayList();
		Element pageDi = createSequenceElement( "di", "raas:StringValue" );
		Element pageDv = createSequenceElement( "dv", "raas:StringValue" );
		contentElements.add( pageDi );
		contentElements.add( pageDv );
		contentElements.addAll( transformChildrenWithXPath( "*", spec, false ) );
		Element pageTopType = createComplexType( reportName + "_PageGroupType", contentElements );
		m_wsdl.addType( pageTopType );

		addPortOperation( reportName, "raas:" + reportName + "_PageGroupType" );

		Element pageGroupElement = createSequenceElement( reportName, reportName + "_PageGroupType" );
		// The returned element may occur any number of times, including none.
		pageGroupElement.addAttribute( "minOccurs", "0" );
		pageGroupElement.addAttribute( "maxOccurs", "unbounded" );

		return pageGroupElement;
	}
}
