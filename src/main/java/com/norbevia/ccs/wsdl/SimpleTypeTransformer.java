package com.norbevia.ccs.wsdl;

import org.dom4j.Element;

/**
 * This class is used to generate a schema from a spec type that has already been defined.
 *
 */

public class SimpleTypeTransformer extends SpecTransformer
{
	private String m_type;

	public SimpleTypeTransformer(WSDLTransform wsdl, String type)
	{
		super(wsdl);
		m_type = type;
	}

	@Override
	public Element transform(Element spec)
	{
		String reportName = getId( spec );
		
		// No new type is registered here, so m_type must already name a type the WSDL knows.
		addPortOperation( reportName, "raas:" + m_type ); 
		Element xsdElement = createSequenceElement( reportName, m_type ); 		
		return xsdElement;		
	}
}
