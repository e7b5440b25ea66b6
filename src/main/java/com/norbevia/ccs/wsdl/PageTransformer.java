/*
 * Builds a page schema type named report_PageType from the transformed children of the spec,
 * registers it with a port operation, and returns an element named after the report.
 */
package com.norbevia.ccs.wsdl;

import java.util.List;

import org.dom4j.Element;

/**
 * Class used to generate a page XSD from a page spec.
 * 
 */
public class PageTransformer extends SpecTransformer
{

	public PageTransformer(WSDLTransform wsdl)
	{
		super(wsdl);
	}

	@Override
	public Element transform(Element spec)
	{
		String reportName = getId( spec );

		List contentElements = transformChildrenWithXPath( "*", spec, false );
		Element pageTopType = createComplexType( reportName + "_" + "PageType", contentElements );
		m_wsdl.addType( pageTopType );

		addPortOperation( reportName, "raas:" + reportName + "_" + "PageType" );

		Element pageTopElement = createSequenceElement( reportName, reportName + "_" + "PageType" );
		return pageTopElement;
	}

}
