package com.norbevia.ccs.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * This class is used to generate a column schema from a generic report spec.
 * 
 */
public class GenericSpecTransformer extends SpecTransformer
{

	public GenericSpecTransformer(WSDLTransform wsdl)
	{
		super(wsdl);
	}

	@Override
	public Element transform(Element spec)
	{
		// GetReportResponseType refers to ResultType, which is built below.
		addReportResponseType();

		List<Element> choiceElements = new ArrayList<Element>();

		// This will create 2 choices, one for LDX and one for query
		//
		// Document
		m_wsdl.addLDXType( "Document" );
		// ResultType is a choice, so a result holds either a document or a filterResultSet.
		choiceElements.add( createSequenceElement( "document", "Document" ) );

		// FilterResultSet
		m_wsdl.addLDXType( "FilterResultSet" ); 
		choiceElements.add( createSequenceElement( "filterResultSet", "FilterResultSet" ) ); 

		m_wsdl.addLDXType( "BiDirectionEnum" );

		Element choiceType = createChoiceType( "ResultType", choiceElements );
		m_wsdl.addType( choiceType );

		Element resultElement = createSequenceElement( "result", "ResultType" );

		// Add prompt parameter and response
		//
		createPromptAnswerType( spec );

		return resultElement;
	}

	/**
	 * Builds a named complexType whose xs:choice allows exactly one of the given elements. Each
	 * element must not have a parent yet, because dom4j refuses to add an element that already
	 * belongs to another.
	 */
	protected Element createChoiceType(String choiceId, List choiceElements)
	{
		Element complexType = DocumentHelper.createElement( new QName( "complexType", WSDLTransform.XS_NAMESPACE ) );
		complexType.addAttribute( "name", choiceId );
		Element choice = complexType.addElement( new QName( "choice", WSDLTransform.XS_NAMESPACE ) );

		Iterator it = choiceElements.iterator();
		while( it.hasNext() )
		{
			// NOTE: Actually choice is an occurance indicator, so these
			// elements
			// will get copied to choice, not an array of choices
			choice.add( (Element)it.next() );
		}

		return complexType;
	}

	@Override
	protected void addReportResponseType()
	{
		// Session, results and extension are all optional and appear in this order.
		List reportResponseSequence = new ArrayList();

		Element session = createSequenceElement( "session", "SessionType" );
		session.addAttribute( "minOccurs", "0" );

		Element results = createSequenceElement( "results", "ResultType" );
		results.addAttribute( "minOccurs", "0" );

		// Typed as xs:anyType, so any content is accepted.
		Element extension = createSequenceElement( "extension", "xs:anyType" );
		extension.addAttribute( "minOccurs", "0" );

		reportResponseSequence.add( session );
		reportResponseSequence.add( results );
		reportResponseSequence.add( extension );

		Element reportResponseComplexType = createComplexType( "GetReportResponseType", reportResponseSequence );

		m_wsdl.addType( reportResponseComplexType );
	}
}
