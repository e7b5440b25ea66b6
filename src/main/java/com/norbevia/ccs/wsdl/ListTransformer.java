/*
 * Builds the schema for a list report: each spec column becomes one element, the columns form a
 * row type, and the top type holds an optional header, style refs, column titles, either nested
 * groups or the plain row, and an optional footer. transform must run first, because it sets
 * columns, which transformRowCells, findColOffset and getColumn read, also when
 * ListGroupTransformer calls back into transformListSection. nameHash numbers child names within
 * one multi-item cell and is cleared after each, while typeNameHash lives as long as the instance.
 */
package com.norbevia.ccs.wsdl;

import com.norbevia.ccs.formats.CCSFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 *  This class handles the generation of a list type from a list spec.
 * 
 */
public class ListTransformer extends SpecTransformer
{
	/**
	 * transformListSection treats 0 as header and any other value as footer.
	 */
	static public final int HEADER_TYPE = 0;
	static public final int FOOTER_TYPE = 1;

	List<ListColumn> columns; // valid after call to transform
	Hashtable<String, Integer> nameHash = new Hashtable<String, Integer>();
	/**
	 * Counts how often each generated item complexType name has been used, so that each cell type
	 * gets its own name.
	 */
	Hashtable<String, Integer> typeNameHash = new Hashtable<String, Integer>();

	public ListTransformer(WSDLTransform wsdl)
	{
		super( wsdl );
	}

	@Override
	public Element transform(Element list)
	{
		String reportName = getId( list );
		// Kept in the field so that header, footer and group rows can name their cells after these
		// columns.
		columns = getColumnsFromSpec( list, reportName ); // sample row (with
															// each column being
															// maxOccur=1)

		// Generate a sample row XSD element type with each column typed based
		// on the column contents
		Element sampleRowElement = createRow( columns, reportName );

		List listTopTypeContent = new ArrayList();

		// column titles
		m_wsdl.addLDXType( "Cell" );
		Element columnTitles = createSequenceElement( "columnTitle", "Cell" );
		columnTitles.addAttribute( "minOccurs", "0" );
		columnTitles.addAttribute( "maxOccurs", "unbounded" );
		// style
		m_wsdl.addLDXType( "style" );
		Element style = DocumentHelper.createElement( new QName( "element", WSDLTransform.XS_NAMESPACE ) );
		style.addAttribute( "ref", "style" );
		style.addAttribute( "minOccurs", "0" );
		style.addAttribute( "maxOccurs", "unbounded" );

		// listHeader
		Element listHeaderElement = transformListSection( list, reportName, "", HEADER_TYPE );

		// listFooter
		Element listFooterElement = transformListSection( list, reportName, "", FOOTER_TYPE );

		// Now assemble all the elements that should be at the top level
		if( listHeaderElement != null )
		{
			listTopTypeContent.add( listHeaderElement );
		}
		listTopTypeContent.add( style );
		listTopTypeContent.add( columnTitles );

		// When the spec has list groups, the row sits inside the innermost group instead of at the
		// top level.
		if( !addListGroups( listTopTypeContent, list, sampleRowElement, reportName ) )
		{
			listTopTypeContent.add( sampleRowElement );
		}

		if( listFooterElement != null )
		{
			listTopTypeContent.add( listFooterElement );
		}

		// With report Sales this gives type Sales_top_ListGroup, which both the returned element
		// and the port operation refer to.
		Element listTopType = createComplexType( reportName + "_top" + "_ListGroup", listTopTypeContent );

		m_wsdl.addLDXType( "style" );
		m_wsdl.addType( listTopType ); // result includes any nested ListGroup
										// types.
		// Finally create a reference from the WSDL Schema Element to the
		// created complexType for the List
		Element listElement = createSequenceElement( reportName, reportName + "_top" + "_ListGroup" );

		addPortOperation( reportName, "raas:" + reportName + "_top" + "_ListGroup" );

		return listElement;
	}

	private boolean addListGroups(List<Element> listContent, Element parentListSpecElement, Element listRowElement, String reportName)
	{
		// Only the first listGroup becomes the top group; the rest, in document order, become
		// successively deeper levels, and the list is consumed by removal.
		List listGroups = selectNodesWithXPath( "rds:listGroup", parentListSpecElement );

		ListGroupTransformer listGroupTransform = new ListGroupTransformer( m_wsdl, this );

		if( listGroups.size() > 0 )
		{
			Element listGroup = listGroupTransform.transform( (Element)listGroups.remove( 0 ), listRowElement, reportName, listGroups, 0 );
			listGroup.addAttribute( "minOccurs", "0" );
			listGroup.addAttribute( "maxOccurs", "unbounded" );
			listContent.add( listGroup );

			// true tells transform that the row was placed inside the groups.
			return true;
		}
		return false;
	}

	private Element createRow(List<ListColumn> columns, String reportName)
	{
		List sequenceElements = new ArrayList();
		Iterator it = columns.iterator();
		while( it.hasNext() )
		{
			ListColumn column = (ListColumn)it.next();
			// Columns with no content items have a null item and are left out of the row type.
			if( column.item != null )
			{
				column.item.addAttribute( "minOccurs", "0" );
				sequenceElements.add( column.item );
			}
		}

		// With report Sales the row type is Sales_row, and the element row of that type may repeat
		// any number of times.
		Element rowComplexType = createComplexType( reportName + "_row", sequenceElements );
		m_wsdl.addType( rowComplexType );
		Element rowElement = createSequenceElement( "row", "" + reportName + "_row" );
		rowElement.addAttribute( "minOccurs", "0" );
		rowElement.addAttribute( "maxOccurs", "unbounded" );
		return rowElement;
	}

	public List<ListColumn> getColumnsFromSpec(Element list, String reportName)
	{
		List columnList = new ArrayList();

		List<Element> columns = selectNodesWithXPath( "rds:columns/rds:column", list );
		Iterator columnItr = columns.iterator();
		while( columnItr.hasNext() )
		{
			Element column = (Element)columnItr.next();
			// Only the first title of a column is used; a column without one makes get(0) throw
			// IndexOutOfBoundsException.
			String name = CCSFormatter.encodeNameForTag( ( (Element)selectNodesWithXPath( "rds:title", column ).get( 0 ) ).getText() );
			Element resultElement = processContents( reportName,
					name, transformChildrenWithXPath( "rds:contents/rds:item/*", column, true ) );
			columnList.add( new ListColumn( name, resultElement ) );
		}
		return columnList;
	}

	// NOTE: result will be a complexType or an ElementRef or null
	private Element processContents(String reportName, String name, List items)
	{
		Element resultElement;
		// One item is used directly and renamed to the column name; none gives null; several are
		// wrapped in a new complexType.
		if( items.size() == 1 )
		{
			resultElement = (Element)items.get( 0 );
			resultElement.addAttribute( "name", name );
		}
		else if( items.size() == 0 )
		{
			return null;
		}
		else
		{
			// Renamed the attributes
			Iterator it = items.iterator();
			while( it.hasNext() )
			{
				Element child = (Element)it.next();
				// Each child is named after its type plus a counter: two children of type X become
				// X1 and X2.
				child.addAttribute( "name", getNextName( child.attributeValue( "type" ) ) );
			}

			String typeName = reportName + "_" + name + "_" + "Type";
			Integer typeCount = typeNameHash.get( typeName );
			// Repeated type names get a suffix: for Sales and Total the first call gives
			// Sales_Total_Type, the second Sales_Total_Type2, the third Sales_Total_Type3.
			typeNameHash.put( typeName, typeCount == null ? 1 : typeCount + 1 );
			if( typeCount != null )
			{
				typeName = typeName + ( typeCount + 1 );
			}
			Element itemComplexType = createComplexType( typeName, items );
			m_wsdl.addType( itemComplexType );
			resultElement = createSequenceElement( name, typeName );
			// Clearing here restarts the child counters for the next multi-item cell.
			nameHash.clear(); // should be ok to clear just here.
		}
		return resultElement;
	}

	public Element transformListSection(Element list, String reportName, String itemName, int listType)
	{
		List listElements;
		String headerOrFooterName = "";
		if( listType == 0 )
		{
			headerOrFooterName = "header";
			listElements = selectNodesWithXPath( "rds:listHeader", list );
		}
		else
		{
			headerOrFooterName = "footer";
			listElements = selectNodesWithXPath( "rds:listFooter", list );
		}

		// Only a spec with exactly one header or footer element is handled; none or several, or a
		// section with no rows, give null.
		if( listElements.size() == 1 )
		{
			Element listSectionElement = (Element)listElements.get( 0 );

			List headerHeader = transformSectionRows( listSectionElement, reportName, itemName, headerOrFooterName );
			if( headerHeader.size() > 0 )
			{

				// For the top-level list itemName is empty, so report Sales gives type
				// Sales__header with a double underscore.
				Element headerComplexType = createComplexType( reportName + "_" + itemName + "_" + headerOrFooterName, headerHeader );
				m_wsdl.addType( headerComplexType );
				Element listHeaderElement = createSequenceElement( headerOrFooterName, reportName + "_" + itemName + "_" + headerOrFooterName );
				listHeaderElement.addAttribute( "minOccurs", "0" );
				m_wsdl.addLDXType( "TextFrame" );
				return listHeaderElement;
			}
		}
		return null;
	}

	// creates the sequence information for the rows contained in a header
	// or footer (row1, row2, ...)
	// note: cells beyond the known columns are named Column1, Column2, etc...
	public List<Element> transformSectionRows(Element headerElement, String reportName, String itemName, String headerType)
	{
		List rowElements = selectNodesWithXPath( "rds:listRow", headerElement );

		List rowList = new ArrayList();

		Iterator it = rowElements.iterator();
		int i = 1;
		while( it.hasNext() )
		{
			Element row = (Element)it.next();
			List rowCells = transformRowCells( row, reportName, itemName );
			// Row types are numbered from 1 in document order, e.g. Sales_Region_footerRow2Type
			// with element row2.
			String rowName = reportName + "_" + itemName + "_" + headerType + "Row" + i + "Type";
			Element rowComplexType = createComplexType( rowName, rowCells );
			m_wsdl.addType( rowComplexType );
			Element headerRow = createSequenceElement( "row" + i, "" + rowName );
			i++;
			headerRow.addAttribute( "minOccurs", "0" );
			rowList.add( headerRow );
		}
		return rowList;
	}

	public List<Element> transformRowCells(Element rowElement, String reportName, String itemName)
	{
		List rowElements = selectNodesWithXPath( "rds:rowCell", rowElement );
		int colSpan = 0;
		int repeaterCol = 0;
		// A group's header cells start at that group's own column; columns must be set by
		// transform before this runs.
		int offset = findColOffset( itemName ); // must be run after the columns
												// have been populated by the
												// main transform.
		List rowCells = new ArrayList();

		Iterator it = rowElements.iterator();
		while( it.hasNext() )
		{
			String cellname;
			Element row = (Element)it.next();
			// colSpan sums the spans seen so far and so points to the column where the next cell
			// starts. With columns A, B, C, offset 0 and spans 2, 1, 1, the cells are named A, C
			// and Column1.
			if( colSpan + offset < columns.size() )
			{
				cellname = columns.get( colSpan + offset ).name;
				// A cell without a colSpan attribute makes parseInt throw NumberFormatException;
				// past the last column the attribute is not read.
				colSpan += Integer.parseInt( row.attributeValue( "colSpan" ) );
			}
			else
			{
				repeaterCol++;
				cellname = "Column" + repeaterCol;
			}
			Element complexCell = processContents( reportName, cellname, transformChildrenWithXPath( "rds:item/*", row, true ) );
			// Cells with no content items are skipped, but they have still advanced colSpan or the
			// Column counter.
			if( complexCell != null )
			{
				rowCells.add( complexCell );
			}
		}
		return rowCells;
	}

	protected int findColOffset(String itemName)
	{
		int offset = 0;

		// A null or empty itemName, or one matching no column, gives offset 0; the first matching
		// column wins.
		if( ( itemName != null ) && ( itemName.length() > 0 ) )
		{
			// a group sequence: look up itemName in the column list
			String encodedName = CCSFormatter.encodeNameForTag( itemName );
			for( int i = 0; i < columns.size(); i++ )
			{
				if( columns.get( i ).name.equals( encodedName ) )
				{
					offset = i;
					break;
				}
			}
		}
		return offset;
	}

	protected String getNextName(String baseName)
	{
		// The first call for a base name returns base1 and stores 2; the next returns base2.
		Integer cur = nameHash.get( baseName );
		if( cur == null )
		{
			cur = new Integer( 1 );
		}
		nameHash.put( baseName, new Integer( cur + 1 ) );
		return baseName + Integer.toString( cur );
	}

	public ListColumn getColumn(int index)
	{
		// Throws if transform has not set columns or the index is out of range.
		return columns.get( index );
	}
}
