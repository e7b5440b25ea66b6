package com.norbevia.ccs.wsdl;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Class used to generate a page section from a page spec.
 */

public class PageSectionTransformer extends SpecTransformer
{
	/**
	 * Names the type and, in lower case, the element. For example, "PageHeader" with report
	 * "Sales" gives element "pageheader" and type "Sales_PageHeaderType".
	 */
	String m_type;

	public PageSectionTransformer(WSDLTransform wsdl, String type)
	{
		super(wsdl);
		m_type = type;
	}

	@Override
	public Element transform(Element pageHeaderSpec)
	{
		// The report id comes from the parent of the section spec.
		String reportName = getId( pageHeaderSpec.getParent() );

		// process the sequence of elements
		List children = transformChildrenWithXPath( "rds:item/*", pageHeaderSpec, false );

		// drop children that have no name
		Iterator it = children.iterator();
		// Only children that carry a name attribute go into the section type.
		while( it.hasNext() )
		{
			Element child = (Element)it.next();
			if( child.attributeValue( "name" ) == null )
			{
				it.remove();
			}
		}

		Element pageHeaderTopType = createComplexType( reportName + "_" + m_type + "Type", children );
		m_wsdl.addType( pageHeaderTopType );
		Element pageHeaderElement = createSequenceElement( m_type.toLowerCase(), reportName + "_" + m_type + "Type" );

		return pageHeaderElement;
	}
}
