/*
 * Builds the XML Schema type for a crosstab report spec and registers it, with a port operation,
 * on the shared WSDLTransform. transform lays out the crosstab type as a sequence of style refs,
 * an optional corner, one dimension element per member or spacer of each top-level crosstab node,
 * and a table of rows. Nodes are walked depth first: nested nodes become dimension elements first,
 * and these are appended inside every member and spacer dimension type of the enclosing node.
 * m_spacerNames is reset on each transform call and shared by all nodes of that crosstab.
 */
package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.raas.NameGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * This class is used to generate a column schema from a crosstab report spec.
 * 
 */

public class CrossTabTransformer extends SpecTransformer
{
	// Spacer names of the crosstab being transformed; one generator for all its nodes keeps the
	// spacer dimension type names unique in the schema.
	private NameGenerator m_spacerNames;

	public CrossTabTransformer(WSDLTransform wsdl)
	{
		super(wsdl);
	}

	/**
	 * Registers the shared types that the generated crosstab schema refers to by name; transform
	 * calls it before any element uses them.
	 */
	private void importLDXTypes()
	{
		m_wsdl.addLDXType( "style" );
		m_wsdl.addLDXType( "TextFrame" );
		m_wsdl.addLDXType( "DimensionRowOrColumn" );
		m_wsdl.addLDXType( "Cell" );
		m_wsdl.addLDXType( "Row" );
		m_wsdl.addLDXType( "IntegerValue" );
	}

	@Override
	public Element transform(Element crosstab)
	{
		importLDXTypes();
		// A fresh generator per crosstab, so spacer numbering restarts for each transform call on
		// this instance.
		m_spacerNames = new NameGenerator();

		String reportName = getId( crosstab );

		List elements = new ArrayList();

		// create style type
		Element styleType = DocumentHelper.createElement( new QName( "element", WSDLTransform.XS_NAMESPACE ) );
		// A ref to the shared style element rather than a named element; it may appear any number
		// of times, including none.
		styleType.addAttribute( "ref", "style" );
		styleType.addAttribute( "minOccurs", "0" );
		styleType.addAttribute( "maxOccurs", "unbounded" );
		elements.add( styleType );
		// corner
		elements.add( processCorner( crosstab ) );
		// rows and cols
		elements.addAll( processRowsAndColumns( crosstab, reportName ) );
		// table
		elements.add( createTableElement( reportName ) );
		// Elements appear in this order: style refs, corner, dimensions, table. If getId returns
		// Sales, the type is named Sales_CrossTabType and the returned element is named Sales.
		Element crosstabType = createComplexType( reportName + "_CrossTabType", elements );
		m_wsdl.addType( crosstabType );
		Element crosstabElement = createSequenceElement( reportName, reportName + "_CrossTabType" );
		// The operation names the type with the raas: prefix, while the returned element refers to
		// it unprefixed.
		addPortOperation( reportName, "raas:" + reportName + "_CrossTabType" );

		return crosstabElement;
	}

	private Element processCorner(Element crosstab)
	{
		// The corner is always declared as an optional TextFrame; the crosstab spec itself is not
		// read here.
		Element corner = createSequenceElement( "corner", "TextFrame" );
		corner.addAttribute( "minOccurs", "0" );
		return corner;
	}

	private List processRowsAndColumns(Element crosstabSpec, String parentName)
	{
		List results = new ArrayList();

		// Matches crosstabNode elements one level below any child of the spec; deeper nodes under
		// rds:nestedNodes are reached through processNode's recursion.
		List crosstabNodes = selectNodesWithXPath( "*/rds:crosstabNode", crosstabSpec );

		Iterator it = crosstabNodes.iterator();
		while( it.hasNext() )
		{
			Element crosstabNode = (Element)it.next();
			results.addAll( processNode( crosstabNode, parentName ) );
		}
		return results;
	}

	private List processNode(Element node, String parentName)
	{
		List results = new ArrayList();
		List nestedTypes = new ArrayList();

		// Nested nodes are processed before this node's members, because each member and spacer
		// dimension type embeds their dimension elements.
		List crosstabNodes = selectNodesWithXPath( "rds:nestedNodes/rds:crosstabNode", node );
		Iterator it = crosstabNodes.iterator();
		while( it.hasNext() )
		{
			Element crosstabNode = (Element)it.next();
			// Nested nodes get the same parentName, the report name, not the enclosing member's
			// name, so type names are report_tag_DimensionType at every depth.
			nestedTypes.addAll( processNode( crosstabNode, parentName ) );
		}

		List members = selectNodesWithXPath( "rds:members/rds:member", node );
		it = members.iterator();
		while( it.hasNext() )
		{
			Element member = (Element)it.next();
			results.add( processMember( member, nestedTypes, parentName ) );
		}

		// Spacers come after all members of the node, whatever their order in the spec.
		List spacers = selectNodesWithXPath( "rds:members/rds:spacer", node );
		it = spacers.iterator();
		// The crosstab's generator, so spacers of different nodes get different names.
		NameGenerator ng = m_spacerNames;
		while( it.hasNext() )
		{
			Element spacer = (Element)it.next();
			results.add( processSpacer( spacer, nestedTypes, parentName, ng ) );
		}
		return results;
	}

	private Element processMember(Element member, List nestedTypes, String parentName)
	{
		List titles = selectNodesWithXPath( "rds:title", member );
		// Only the first title is used; a member with no rds:title makes get(0) throw
		// IndexOutOfBoundsException.
		Element title = (Element)titles.get( 0 );
		String tagName = CCSFormatter.encodeNameForTag( title.getText() );
		// For report Sales and an encoded title Region this declares type
		// Sales_Region_DimensionType and returns an element named Region of that type.
		Element sequence = createDimensionElement( nestedTypes, tagName, parentName + "_" + tagName + "_DimensionType" );
		sequence.addAttribute( "minOccurs", "0" );
		sequence.addAttribute( "maxOccurs", "unbounded" );
		return sequence;
	}

	private Element processSpacer(Element spacer, List nestedTypes, String parentName, NameGenerator ng)
	{
		// Takes the third child element of each content item; only the first match is used, and no
		// match makes get(0) throw.
		List items = selectNodesWithXPath( "rds:contents/rds:item/*[3]", spacer );
		Element child = (Element)items.get( 0 );
		// Drops the first character of that element's name and passes the rest to the
		// crosstab-wide generator to get the tag name.
		String tagName = ng.getNextName( child.getName().substring( 1 ) );

		Element sequence = createDimensionElement( nestedTypes, tagName, parentName + "_" + tagName + "_DimensionType" );
		sequence.addAttribute( "minOccurs", "0" );
		sequence.addAttribute( "maxOccurs", "unbounded" );
		return sequence;
	}

	/**
	 * Every dimension type holds name (Cell), start and size (IntegerValue), followed by the
	 * nested dimension elements; the type is registered on the WSDL and an element referring to it
	 * is returned.
	 */
	private Element createDimensionElement(List nestedTypes, String tagName, String dimTypeName)
	{
		List dimContent = new ArrayList();
		dimContent.add( createSequenceElement( "name", "Cell" ) );
		dimContent.add( createSequenceElement( "start", "IntegerValue" ) );
		dimContent.add( createSequenceElement( "size", "IntegerValue" ) );

		dimContent.addAll( nestedTypes );
		Element dimension = createComplexType( dimTypeName, dimContent );
		m_wsdl.addType( dimension );

		return createSequenceElement( tagName, dimTypeName );
	}

	// ************** <table> ************

	public Element createTableElement(String crosstabName)
	{
		Element table = DocumentHelper.createElement( new QName( "element", WSDLTransform.XS_NAMESPACE ) );
		table.addAttribute( "name", "table" );
		table.addAttribute( "minOccurs", "0" );

		// The row list sits in an anonymous complexType inside the optional table element, so no
		// named type is registered for it.
		Element complexType = table.addElement( new QName( "complexType", WSDLTransform.XS_NAMESPACE ) );
		Element complexSequence = complexType.addElement( new QName( "sequence", WSDLTransform.XS_NAMESPACE ) );

		Element sequence = complexSequence.addElement( new QName( "element", WSDLTransform.XS_NAMESPACE ) );
		sequence.addAttribute( "name", "row" );
		sequence.addAttribute( "type", "Row" );
		sequence.addAttribute( "minOccurs", "0" );
		sequence.addAttribute( "maxOccurs", "unbounded" );

		return table;
	}
}
