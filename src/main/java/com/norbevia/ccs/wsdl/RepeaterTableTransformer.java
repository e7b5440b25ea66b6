/*
 * Builds the schema for a repeater table as three nested named types: report_CellType holds the
 * elements transformed from the spec's items, report_RowType holds any number of cell elements,
 * and report_RepeaterTableType holds any number of row elements. The outer type gets a port
 * operation, and the returned element is named after the report.
 */
package com.norbevia.ccs.wsdl;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * This class is used to generate a repeater table from a repeater table spec.
 *
 */

public class RepeaterTableTransformer extends SpecTransformer
{

	public RepeaterTableTransformer(WSDLTransform wsdl)
	{
		super(wsdl);
	}

	@Override
	public Element transform(Element spec)
	{
		String reportName = getId( spec );

		List cellElements = transformChildrenWithXPath( "rds:item/*", spec, false );

		List cellRowElements = new ArrayList();

		// create <cell>
		Element CellComplexType = createComplexType( reportName + "_" + "CellType", cellElements );
		m_wsdl.addType( CellComplexType );
		Element CellElement = createSequenceElement( "cell", reportName + "_" + "CellType" );
		CellElement.addAttribute( "minOccurs", "0" );
		CellElement.addAttribute( "maxOccurs", "unbounded" );
		cellRowElements.add( CellElement );

		// create <row>
		List crosstabTopContent = new ArrayList();
		// Each type is built and registered before the next one refers to it; for report Sales the
		// order is Sales_CellType, Sales_RowType, Sales_RepeaterTableType.
		Element crosstabTopType = createComplexType( reportName + "_" + "RowType", cellRowElements );
		m_wsdl.addType( crosstabTopType );
		Element rowElement = createSequenceElement( "row", "" + reportName + "_" + "RowType" );
		rowElement.addAttribute( "minOccurs", "0" );
		rowElement.addAttribute( "maxOccurs", "unbounded" );
		crosstabTopContent.add( rowElement );

		// create top RepeaterTable type
		Element crosstabTopElement = createComplexType( reportName + "_" + "RepeaterTableType", crosstabTopContent );
		m_wsdl.addType( crosstabTopElement );

		addPortOperation( reportName, "raas:" + reportName + "_" + "RepeaterTableType" );

		// create top element
		Element repeaterElement = createSequenceElement( reportName, reportName + "_" + "RepeaterTableType" );

		return repeaterElement;
	}
}
