package com.norbevia.ccs.annotations;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataItem;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.utility.Utilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

//
// Class ContextSelection.  Provides the XML needed to create a CCS selection context which associates
//   the annotation to an object in UI.
//  
public class ContextSelection {

	//Create annotations version
	private static final String CREATEANNOTATIONS_VERSION = "2";
	
	// Namespace.
	private static final Namespace NS_BUS = Namespace.get ("bus", "http://developer.norbevia.com/schemas/bibus/3/");

	// QNames.
	private static final QName NAME_QN = DocumentHelper.createQName ("name", NS_BUS);
	private static final QName VALUE_QN = DocumentHelper.createQName ("value", NS_BUS);
	private static final QName USE_QN = DocumentHelper.createQName ("use", NS_BUS);
	private static final QName DISPLAY_QN = DocumentHelper.createQName ("display",
			NS_BUS);

	//Context selection XML 
	private String selectionXml = "";
	
	// Local class variables.
	private String m_parentStoreId; // Saved package in which annotation are created into
	private String m_secondaryStoreId; // Secondary parent in the case of added annotations in report views.
	private String m_parameterValues; //Saved Parameter values	
	private String m_sliderDetails; //Save slider details
	private String m_filterDetails; //Save filters details
	private String m_text; //Annotation text
	
	
	
	
	/**
	 * Constructor.  Builds the selection context XML to send during
	 * the annotation creation process.
	 * 
	 * param list - ContextList from which the context items are looked up.
	 * param map - MetadataMap from which the query name, level names, etc are used to annotate context items.
	 * param m_text - The text of the annotation created.
	 * param m_context - The context serial string which works to identify the annotations location.
	 * 
	 */
	public ContextSelection(ContextList list, 
							MetadataMap map, 
							String m_text, 
							String m_context, 
							String layoutElementId,
							String parentStoreID,
							String secondaryStoreID,
							String parameterValues,
							String sliderDetails,
							String filterDetails)
	{
		String[] levelArray = null;
		String[] memberArray = null;
		String levelName = "";
		// The segment's position picks the element name: the first "::" segment is measure, then
		// row, column and section. A context with more than four segments, empty ones included,
		// runs past this array and throws.
		String[] levelElementNames = {"measure", "row", "column", "section"};
		String charSplitItem = "::";
		String charSplitSubItem = ":";
		
		m_parentStoreId = parentStoreID;
		m_secondaryStoreId = secondaryStoreID;
		this.m_text = m_text;
		m_parameterValues = parameterValues;	
		m_sliderDetails = sliderDetails;
		m_filterDetails = filterDetails;
		
		
		//Document XML structure creation begins
		Document doc = DocumentHelper.createDocument();
		Element elem = doc.addElement("selections");
		// The xsi and SOAP-ENC prefixes are not declared in this fragment. They only resolve once
		// it is embedded in a message that declares them.
		elem.addAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		elem.addAttribute("SOAP-ENC:arrayType", "bus:parameterValue[]");
		elem.addAttribute("xsi:type", "SOAP-ENC:Array");
	
		// Both locales are fixed to en-us whatever the caller's locale is.
		elem.addAttribute("contentLocale", "en-us");
		elem.addAttribute("expressionLocale", "en-us");
				
		Element query = elem.addElement("query");		
		Element selection = query.addElement("selection");
		Element levels = null;
		Element item = null;
		Element levelItem = null;
		Element layoutElementIdItem = null;
		String queryName = "";
		boolean isFirst = true;
		
		// A null context yields a selection with only the layout element id and an empty query
		// name. split("::") keeps leading empty segments but drops trailing ones, so "::Camping"
		// gives ["", "Camping"] and Camping is written as a row.
		if (m_context != null) {
			//Assume if there is more than one context make an array
			levelArray = m_context.split(charSplitItem);
			

			for (int index = 0; index < levelArray.length; index++) {

				//Skip empty array elements
				if (!levelArray[index].equals("")) {
									
					//The annotations context list reads Metrics before other items to order, but 
					// we do have single dims Ex. Product Line.  If this is the case set the level name 
					// appropriately so we read.
					if (levelArray.length == 1) {
						// This is considered a single dim, so steal dim value
						// from the levelarray[2] position
						levelName = levelElementNames[2];
					}
					else {
						levelName = levelElementNames[index];
					}
			
					levels = selection.addElement(levelName + "s");
					// Assume sub items in the sublist within the main item
					memberArray = levelArray[index].split(charSplitSubItem);
					// Within a segment, single colons separate members. Each member becomes one
					// level element, and its order restarts at 0 for every segment.
					for (int subItemIndex = 0; subItemIndex < memberArray.length; subItemIndex++) {
						
						
						levelItem = levels.addElement(levelName);
						levelItem.addAttribute("order", "" + subItemIndex);
						// The item is used below without a null check, so every member id must be
						// present in the list.
						ContextItem cItem = list.getContextItem(memberArray[subItemIndex]);						
						
						// The name sent for the item is the first non-blank of: lun "l", member
						// "m", qmid "i", rdi "r", then hun "h".
						String l = null;						
						
						//Null the variable defined as months.getLun returns "null" for the 
						// Sales (Market) Hierarchical dim.
						if (Utilities.isNullOrBlank(l)) 
						{
							// The literal text "null" from getLun counts as no level, the same as
							// blank.
							if (!Utilities.isNullOrBlank(cItem.getLun()) && !cItem.getLun().equals("null")) 
							{
								l = map.getMetadataItem(cItem.getLun()).getValue("l");								
							}
						}
						
						MetadataItem mufItem = map.getMetadataItem(cItem.getMun());
						String m = "";
						
						if (mufItem != null)
						{
							m = mufItem.getValue("m");
						}
						
						
						if (Utilities.isNullOrBlank(l))
						{
							l = m;
						}		
						
					
						//Null out the QmID variable.  If not, anothersales dimension in Time direction will 
						// cause an NPE as their are two qmid items causing an NPE with the current function.
						String qmID = "";
						qmID = cItem.getQmid();
						MetadataItem i = null;
						
						if (!Utilities.isNullOrBlank(qmID) && !"null".equals(qmID))
						{	
							i = map.getMetadataItem(qmID);			
							
							if (Utilities.isNullOrBlank(l))
							{
								l = i.getValue("i");
							}
						}
						
						// The rdi item is read below for dtype, usage and display without a null
						// check, so every context item needs an rdi present in the map.
						MetadataItem r = map.getMetadataItem(cItem.getRdi());
						if (Utilities.isNullOrBlank(l)) 						
						{							
							l = r.getValue("r");							
						}
						
						
						String h = null;
						
						if (Utilities.isNullOrBlank(l)) 
						{
							if (!Utilities.isNullOrBlank(cItem.getHun()) && !cItem.getHun().equals("null")) 
							{
								h = map.getMetadataItem(cItem.getHun()).getValue("h");
								l = h;							
							}
						}
						
						
						// Adding some attributes
						String q = map.getMetadataItem(cItem.getQuery()).getValue("q");	
						
						// The query element is named after the first item's query. Later items
						// carry their own query only in their qry attribute.
						if (Utilities.isNullOrBlank(queryName)) 
						{
							queryName = q;
						}
						
						
						levelItem.addAttribute("qry", q);
						
						// The member value replaces the use value when present
						String use = cItem.getUse();						
						if (mufItem != null)
						{
							m = mufItem.getValue("m");
						}
						if (!Utilities.isNullOrBlank(m)) 
						{
							use = m;
						}
											
						
						String dType = r.getValue("dtype");
						String uData = r.getValue("usage");
						
						// A missing usage is treated as "0", which makes a non-measure item
						// selectAll=false.
						if (uData == null) 
						{
							uData = "0";
						}
						
						levelItem.addAttribute("dtype", dType);
						levelItem.addAttribute("usage", uData);
						
						// The parameter value selection "simpleParmValue" depends on the "usage" value
						// in the rdi item: measures and usage 2 set selectAll = true, usage 0 and 1 set
						// selectAll = false, usage 3 depends on the dtype, any other usage sets selectAll = true.
						String selectAll = "true";
						// A row with usage 3 and dtype "25" gets false. Usage 3 with dtype "2", or
						// usage "5", keeps true.
						if (levelName.equals("measure") || uData.equals("2")) 
						{
							selectAll = "true";
						} 
						else 
						{
							if (uData.equals("0") || uData.equals("1")
									|| uData.equals("2")) 
							{
								selectAll = "false";
							} 
							else if (uData.equals("3")) 
							{
								// These are the dTypes that need selectAll=false
								if (dType.equals("1") || dType.equals("25")
										|| dType.equals("26")
										|| dType.equals("27")
										|| dType.equals("28")
										|| dType.equals("29")
										|| dType.equals("30")
										|| dType.equals("31")
										|| dType.equals("32")
										|| dType.equals("34")
										|| dType.equals("35")
										|| dType.equals("36")
										|| dType.equals("43")
										|| dType.equals("45")
										|| dType.equals("55")
										|| dType.equals("56")) 
								{
									selectAll = "false";
								}
							}
						}
						
						levelItem.addElement("selectAll").addText(selectAll);
						
						// The last element in the string should always represent the selection made i.e.: "Jun,2004"
						item = levelItem.addElement("item");
						item.addAttribute("xsi:type", "bus:parameterValue");
						
						Element nameElement = item.addElement(NAME_QN);
						nameElement.addAttribute("xsi:type", "xs:string");
						nameElement.addText(l);
												
						Element array = item.addElement(VALUE_QN);
						array.addAttribute("xsi:type", "SOAP-ENC:Array");
						array.addAttribute("SOAP-ENC:arrayType","bus:parmValueItem[]");

						Element simpleParmValueItem = array.addElement("item");
						simpleParmValueItem.addAttribute("xsi:type","bus:simpleParmValueItem");
						
						Element useElement = simpleParmValueItem.addElement(USE_QN);
						useElement.addAttribute("xsi:type", "xs:string");
						useElement.addText(use);

						Element displayElement = simpleParmValueItem.addElement(DISPLAY_QN);
						displayElement.addAttribute("xsi:type", "xs:string");
						//*******************************************************************
						// This logic is based on the premise that selectAll=true 
						// should have a r value, not a cf value.
						//*******************************************************************
						if (selectAll.equals("true")) 
						{
							// The display does not follow the use element. True shows the rdi "r"
							// value; false shows the item's raw use, even when a member value
							// replaced use.
							displayElement.addText(r.getValue("r"));
						}
						else 
						{
							displayElement.addText(cItem.getUse());
						}
						// isFirst spans all segments, so only the very first level element in the
						// document is marked selection="true".
						if (isFirst) 
						{
							isFirst = false;
							levelItem.addAttribute("selection","true");
						}
					}
				}
			}
			
		}
		
		// These are added after the loop, so layoutElementId follows all level groups and
		// burst-context follows selection.
		query.addAttribute("name", queryName);		
		layoutElementIdItem = selection.addElement("layoutElementId");		
		layoutElementIdItem.addText(layoutElementId);
		query.addElement("burst-context");		
				
		// Only the root element is serialized, with no XML declaration, so it can be placed
		// verbatim inside ans:context.
		selectionXml = elem.asXML();
	}
	
	/**
	 * The full request body is rebuilt on each call; only the selection XML is fixed at
	 * construction.
	 */
	public String xmlValue()
	{
		return this.createAnnotationRequestBody();
	}
	
	/**
	 * 
	 * Builds the body for the createAnnotation SOAP message.
	 * 
	 * @return the createAnnotation request body
	 */
	public String createAnnotationRequestBody()
	{
		String annotationSendRequest = "<ans:createAnnotation xmlns:ans=\"http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService\"><ans:annotation>";
		
		//Send an empty name, followed by the description and parent.
		annotationSendRequest += "<ans:name/>";
		// escapeXml turns null into the text "null", so a null text or parent id is sent as that
		// word.
		annotationSendRequest += "<ans:description>" + escapeXml(m_text) + "</ans:description>";
		annotationSendRequest += "<ans:parentId>" + escapeXml(m_parentStoreId) + "</ans:parentId>";
		
		// If we have two parent instances send the second here...
		if (m_secondaryStoreId != null) {
			annotationSendRequest += "<ans:secondaryParentId>" + escapeXml(m_secondaryStoreId) + "</ans:secondaryParentId>";
		}
		
			
		//Build the tags.
		// The created array needs to set <ans:tag/> nametags, followed by <ans:value/> in the CDATA section.
		String tagString = "";
		
		//Set parameterValues
		tagString += createTag("parameterValues", m_parameterValues);					
		
		//Set sliderDetails
		tagString += createTag("sliderDetails", m_sliderDetails);
		
		tagString += createTag("filterDetails", m_filterDetails);		
		
		//Add the version information.
		tagString += createTag("version", CREATEANNOTATIONS_VERSION);

		
		// The version tag is always added, so this is always true and ans:tags is always sent.
		if (!tagString.equals(""))
		{
			annotationSendRequest += "<ans:tags>";
			annotationSendRequest += tagString;
			annotationSendRequest += "</ans:tags>";
		}
		
		
		// selectionXml is already XML and goes in unescaped.
		annotationSendRequest += "<ans:context>" + selectionXml + "</ans:context>";
		annotationSendRequest += "</ans:annotation></ans:createAnnotation>";
		
		return annotationSendRequest;
	}
	
	/**
	 * Creates individual ANS Tags for use in the create annotation function
	 * 
	 * @param name the tag name
	 * @param value the tag value, or null for no tag
	 */
	private String createTag(String name, String value)
	{
		// Null skips the tag entirely; an empty string still produces a tag with an empty value.
		if (value == null)
		{
			return "";
		}
		String tag = "<ans:tag>";		
		// The name is not escaped; only fixed tag names are passed in.
		tag += "<ans:name>" + name + "</ans:name>";		
		// A CDATA section cannot contain "]]>", so each one is split across two sections. For
		// example, "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which reads back as "a]]>b".
		tag += "<ans:value><![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]></ans:value>";
		tag += "</ans:tag>";
		return tag;
	} 
	
	/**
	 * Escapes a value for use as XML character data.
	 * 
	 * @param value the value to escape
	 */
	private static String escapeXml(String value)
	{
		// String.valueOf turns null into "null" rather than throwing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// Quotes are escaped as well, so the output also fits in an attribute value.
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
