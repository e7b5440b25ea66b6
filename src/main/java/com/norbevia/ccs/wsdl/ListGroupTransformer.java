/*
 * Builds the nested schema types for a list report's groups: each call handles one group level and
 * recurses for the next, consuming the shared groups list from its front. The owning
 * ListTransformer supplies header and footer types, so its columns must already be set.
 */
package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.formats.CCSFormatter;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 *  This class handles the generation of grouping type from a list spec.
 * 
 */
public class ListGroupTransformer extends SpecTransformer
{
	private ListTransformer list;

	public ListGroupTransformer(WSDLTransform wsdl, ListTransformer parent)
	{
		super( wsdl );
		list = parent;
	}

	public Element transform(Element listGroup, Element listRow, String reportName, List groups, int level)
	{
		String strItemName = CCSFormatter.encodeNameForTag( listGroup.elementText( "key" ) );
		// The encoded group key lets the header and footer cells start at the column of that name.
		Element listHeader = list.transformListSection( listGroup, reportName, strItemName, ListTransformer.HEADER_TYPE );
		Element listFooter = list.transformListSection( listGroup, reportName, strItemName, ListTransformer.FOOTER_TYPE );

		List listGroupContent = new ArrayList();

		Element groupValueRef = createSequenceElement( strItemName, "raas:StringValue" );
		groupValueRef.addAttribute( "minOccurs", "0" );
		listGroupContent.add( groupValueRef );

		if( listHeader != null )
		{
			listGroupContent.add( listHeader );
		}

		ListGroupTransformer tmpGroupTranform = new ListGroupTransformer( m_wsdl, list );

		if( groups.size() > 0 )
		{
			// For groups Region then City, the caller passes Region and [City]; this call removes
			// City and recurses with an empty list, so the innermost level holds the row.
			Element grp = tmpGroupTranform.transform( (Element)groups.remove( 0 ), listRow, reportName, groups, level + 1 );
			grp.addAttribute( "minOccurs", "0" );
			grp.addAttribute( "maxOccurs", "unbounded" );
			listGroupContent.add( grp );
		}
		else
		{
			// A deep copy without a parent, since a dom4j element can belong to only one parent.
			listGroupContent.add( listRow.createCopy() );
		}

		if( listFooter != null )
		{
			listGroupContent.add( listFooter );
		}

		Element listGroupType = createComplexType( reportName + "_" + strItemName + "_" + "ListGroup", listGroupContent );

		m_wsdl.addType( listGroupType );

		Element listGroupRef = createSequenceElement( strItemName, "raas:" + reportName + "_" + strItemName + "_" + "ListGroup" );

		return listGroupRef;
	}
}
