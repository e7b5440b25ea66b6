/*
 * Turns annotation service SOAP responses into annotation records and matches each record's data
 * item references against the current report contexts. parseAnnotations walks every ans:annotation
 * element with dom4j XPath. It flattens the measure, row, column and section selections into one
 * reference table per annotation, and reads the id, times, owner, description and tags. A
 * ReverseContextMap built from the contexts, metadata and parsed annotations then lets
 * processAnnotationContext replace each reference by a context number and compose the annotation's
 * name. Annotations whose references cannot all be matched are dropped, and the rest are returned
 * as a list or serialized as a JSON array.
 */
package com.norbevia.ccs.annotations;

import com.norbevia.ccs.context.ContextIterator;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleNamespaceContext;

public class AnnotationConnector {
	/**
	 * Indices into the per-type slots that processAnnotationContext fills; they also fix the order
	 * of parts in the composed name: measures, rows, columns, then sections.
	 */
	public static final int MEASURE = 0;
	public static final int ROW = 1;
	public static final int COLUMN = 2;
	public static final int SECTION = 3;


	/**
	 * Fetches the raw response through the session and logs it against the session's store ids.
	 * Returns the JSON built by getAnnotationMapInJSON, which is the literal string "empty" when
	 * the response holds no annotation elements.
	 */
	public String getAnnotations(ContextIterator contexts, MetadataMap metaDataMap, AnnotationSession session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		Document response = session.getAnnotationServiceResponse();
		String respXML = response.asXML();
		CCSLogger.getInstance().logSystemResponse(respXML, "ans:readAnnotationByParentIdResponse: " + session.parentStoreId, session.secondaryStoreId);
		List<Annotation> annotations = parseAnnotations(response);
		return getAnnotationMapInJSON(metaDataMap, contexts, annotations);
	}


	/**
	 * Returns the first ans:annotations container under the SOAP body, or null when the response
	 * has none; the annotations inside it are not parsed.
	 */
	public Element getAnnotationSpecs(AnnotationSession session) throws CCSGeneralException, CCSAuthenticationException {
		Document response = session.getAnnotationServiceResponse();
		Element root = response.getRootElement();
		List<Element> annNodes = selectElementsWithXPath("//SOAP-ENV:Envelope/SOAP-ENV:Body/ans:readAnnotationByParentIdResponse/ans:annotations", root);
		if (annNodes.size() == 0) {
			// no annotations matching the target id exist
			return null;
		}
		return annNodes.get(0);
	}


	/**
	 * Same matching as getAnnotationMapInJSON, but keeps the Annotation objects; an empty input
	 * yields an empty list rather than "empty".
	 */
	public static List<Annotation> getAnnotationMapAsList(MetadataMap metaDataMap, ContextIterator contexts, List<Annotation> annotations) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		List<Annotation> realAnns = new ArrayList<Annotation>();
		// The map is built once from all annotations and reused for every lookup in the loop.
		ReverseContextMap reverseContextMap = new ReverseContextMap(contexts, metaDataMap, annotations);
		for (Annotation annotation : annotations) {
			Annotation ann = processAnnotationContext(annotation, reverseContextMap);
			if (ann == null)
				// Couldn't match at least one context in the annotation
				continue;
			realAnns.add(ann);
		}
		return realAnns;
	}


	public static String getAnnotationMapInJSON(MetadataMap metaDataMap, ContextIterator contexts, List<Annotation> annotations) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		JSONArray jsonAnn = new JSONArray();
		// Checked before the map is built, so no ReverseContextMap is created for an empty
		// response.
		if (annotations.size() == 0) {
			// NO annotations matching the target id exist
			return "empty";
		}
		ReverseContextMap reverseContextMap = new ReverseContextMap(contexts, metaDataMap, annotations);
		for (Annotation annotation : annotations) {
			Annotation ann = processAnnotationContext(annotation, reverseContextMap);
			if (ann == null)
				// Couldn't match at least one DI in the annotation
				continue;
			try {
				OrderedJSONObject annotationJSON = new OrderedJSONObject();
				// An annotation without selections gets an empty name from
				// processAnnotationContext, so its JSON has no "ctx" key.
				if (!"".equals(ann.name)) {
					annotationJSON.put("ctx", ann.name);
				}
				if (ann.dataItem != null) {
					annotationJSON.put("rdi", ann.dataItem);
				}
				// Short keys: "ann" carries the annotation id, "ct"/"ctf" the raw and formatted
				// creation time, "lmt"/"lmtf" the modification time, and "fd", "pv" and "sd" the
				// tag values.
				annotationJSON.put("ann", ann.value);

				if (ann.layoutElementId != null) {
					annotationJSON.put("layoutElementId", ann.layoutElementId);
				}
				annotationJSON.put("desc", ann.description);
				annotationJSON.put("ct", ann.creationTime);
				annotationJSON.put("ctf", ann.creationTimeFormatted);
				annotationJSON.put("owner", ann.defaultName);
				annotationJSON.put("ownerSearchPath", ann.ownerSearchPath);
				// Optional fields, can be null
				if (ann.filterDetails != null) annotationJSON.put("fd", ann.filterDetails);
				if (ann.parameterValues != null) annotationJSON.put("pv", ann.parameterValues);
				if (ann.sliderDetails != null) annotationJSON.put("sd", ann.sliderDetails);
				if (ann.lastModificationTime != null) annotationJSON.put("lmt", ann.lastModificationTime);
				if (ann.lastModificationTime != null) annotationJSON.put("lmtf", ann.lastModificationTimeFormatted);
				if (ann.version != null) annotationJSON.put("version", ann.version);

				jsonAnn.add(annotationJSON);
			} catch (Exception e) {
				// Any failure while building an entry is logged and rethrown as a
				// CCSGeneralException with code ANNOTATION_ERROR and status 500, which ends the
				// whole call rather than skipping that entry.
				CCSGeneralException ccsE = new CCSGeneralException("ANNOTATION_ERROR", e, 500);
				CCSLogger.getInstance().logRuntimeErrorMessage(ccsE.getLocalizedMessage(), "ann", "ann", "ann", ccsE.getSourceTrace());
				throw ccsE;
			}
		}
		return jsonAnn.toString();
	}


	/**
	 * Get the CCS version of the DIs out of an Annotation
	 * 
	 * @param annotation
	 * @param reverseContextMap
	 * @return the annotation with its name set, or null if a DI could not be matched
	 */
	public static Annotation processAnnotationContext(Annotation annotation, ReverseContextMap reverseContextMap) {
		// The name is rebuilt from scratch on each call by appending to per-type slots; it ends
		// empty when dilist is empty.
		annotation.name = "";
		String diSort = "";
		String[] dis = { "", "", "", "" };// Measures, Rows, Columns, Sections
		String[][] dilist = annotation.dilist;
		for (int index = 0; index < dilist.length; ++index) {
			// Column 3 holds the select-all flag; "true" in any letter case, or "1", counts.
			String selectall = dilist[index][3];
			boolean selectAll = ("true".equalsIgnoreCase(selectall) || "1".equals(selectall));

			// A reference with its own query name in column 4 is looked up in that query;
			// otherwise the annotation's query is used.
			String queryName = annotation.query;
			if (null != dilist[index][4]) {
				queryName = dilist[index][4];
			}
			String ccsdi = reverseContextMap.getContextNumber(queryName, dilist[index][0], dilist[index][1]);
			// A select-all reference never fails the match; its context number is replaced by "*"
			// whatever the lookup returned.
			if (!selectAll && null == ccsdi) {
				// Couldn't match at least one DI in the annotation, return
				return null;
			}
			if (selectAll) {
				ccsdi = "*";
			}

			// Group the DI by its type
			diSort = dilist[index][2];
			int typeIndex = getTypeIndex(diSort);

			// References of the same type are joined with ":", so two rows mapped to 1 and 2 give
			// "1:2".
			if (!dis[typeIndex].equals("")) dis[typeIndex] += ":";
			dis[typeIndex] += ccsdi;
		}
		// With a measure present, the name is measures::rows::columns, with ::sections added only
		// when sections exist. For example, measure 3, row 1 and a select-all column give
		// "3::1::*". Without a measure, only the column part is used, so rows and sections are
		// dropped and the name may be empty.
		if (!dis[MEASURE].equals("")) {
			annotation.name = dis[MEASURE] + "::" + dis[ROW] + "::" + dis[COLUMN];
			if (!dis[SECTION].equals("")) {
				annotation.name += "::";
				annotation.name += dis[SECTION];
			}
		} else {
			annotation.name = dis[COLUMN];
		}
		return annotation;
	}


	/**
	 * Any type other than column, measure or section, including an unknown one, is treated as a
	 * row.
	 */
	private static int getTypeIndex(String diSort) {
		int typeIndex = ROW;
		if (diSort.equals("column")) {
			typeIndex = COLUMN;
		} else if (diSort.equals("measure")) {
			typeIndex = MEASURE;
		} else if (diSort.equals("section")) {
			typeIndex = SECTION;
		}
		return typeIndex;
	}


	public List<Annotation> parseAnnotations(Document response) throws CCSGeneralException {
		List<Annotation> retval = new ArrayList<Annotation>();
		// Only annotations inside a readAnnotationByParentIdResponse body are read; a reply of
		// another shape gives an empty list.
		String xpath = "//SOAP-ENV:Envelope/SOAP-ENV:Body/ans:readAnnotationByParentIdResponse/ans:annotations/" + "ans:annotation";
		List<Element> annNodes = selectElementsWithXPath(xpath, response.getRootElement());
		for (Element annNode : annNodes) {
			Annotation ann = new Annotation();
			List<Element> contextNodes = selectElementsWithXPath("./ans:context/selections", annNode);
			// Annotations without a selections element get an empty reference table and keep null
			// dataItem, query and layoutElementId.
			if (contextNodes.size() > 0) {
				String[][] measures = processAnnotation(annNode, "./ans:context/selections/query/selection/measures/measure");
				String[][] rows = processAnnotation(annNode, "./ans:context/selections/query/selection/rows/row");
				String[][] cols = processAnnotation(annNode, "./ans:context/selections/query/selection/columns/column");
				String[][] sections = processAnnotation(annNode, "./ans:context/selections/query/selection/sections/section");
				// References are concatenated by type in the order measures, rows, columns,
				// sections, matching the slot order used by processAnnotationContext.
				int count = measures.length + rows.length + cols.length + sections.length;
				int ix = 0;
				String[][] alldis = new String[count][];
				for (int diindex = 0; diindex < measures.length; ++diindex) {
					alldis[ix++] = measures[diindex];
				}
				for (int diindex = 0; diindex < rows.length; ++diindex) {
					alldis[ix++] = rows[diindex];
				}
				for (int diindex = 0; diindex < cols.length; ++diindex) {
					alldis[ix++] = cols[diindex];
				}
				for (int diindex = 0; diindex < sections.length; ++diindex) {
					alldis[ix++] = sections[diindex];
				}
				if (alldis.length > 0) {
					// The first reference's name becomes dataItem, which is the first measure when
					// one exists; it is emitted as "rdi".
					ann.dataItem = alldis[0][0];
				}
				Element layoutElementNode = selectElementsWithXPath("./ans:context/selections/query/selection/layoutElementId", annNode).get(0);
				// A layout element with no text is stored as "*".
				if (layoutElementNode.getText() == null) {
					ann.layoutElementId = "*";
				} else {
					ann.layoutElementId = layoutElementNode.getText();
				}

				// The query name is read by plain child navigation, not XPath, from the first
				// context/selections/query path.
				ann.query = annNode.element("context").element("selections").element("query").attributeValue("name");
				ann.dilist = alldis;
			} else {
				ann.dilist = new String[0][];
			}
			String annval = annNode.element("id").getText();
			ann.value = annval;

			ann.creationTime = annNode.elementText("creationTime");
			ann.creationTimeFormatted = annNode.elementText("creationTimeFormatted");

			Element owner = annNode.element("owner");

			if (owner != null) {
				Element cmRef = owner.element("CMRef");

				if (cmRef != null) {
					ann.defaultName = cmRef.elementText("defaultName");
					ann.ownerSearchPath = cmRef.elementText("searchPath");
				}
			}

			ann.description = annNode.elementText("description");

			// Tags fill parameterValues, filterDetails, sliderDetails and version; other tag names
			// are ignored.
			ann.populateTags(annNode.element("tags"));

			ann.lastModificationTime = annNode.elementText("lastModificationTime");
			ann.lastModificationTimeFormatted = annNode.elementText("lastModificationTimeFormatted");

			retval.add(ann);
		}
		return retval;
	}


	/**
	 * Turns an annotation xml chunk into a 2d array of data item references.
	 *
	 * Returned format: return[order][0] = item name, return[order][1] = item value, return[order][2] = measure, column, row or section, return[order][3] = select all, return[order][4] = query name
	 *
	 * @param annNode
	 * @param xpath
	 *
	 * @return
	 */
	private String[][] processAnnotation(Element annNode, String xpath) {
		// Each result row has five columns: item name, used value, element name (measure, row,
		// column or section), normalized select-all flag, and query name.
		List<Element> diNodes = selectElementsWithXPath(xpath, annNode);
		String[][] dis = new String[diNodes.size()][];

		int order = 0;
		for (Element node : diNodes) {
			String attval = node.attributeValue("order");
			if (attval != null) {
				// Entries are placed by their order attribute, not by document order.
				order = Integer.parseInt(attval);
			}
			dis[order] = new String[5];
			Element item = node.element("item");
			Element name = item.element("name");

			String selectAll = "false";
			// The value is the use text of the nested value item; it is null when that element has
			// no use child.
			String value = item.element("value").element("item").elementText("use");
			Element selectallelt = node.element("selectAll");
			if (selectallelt != null) {
				selectAll = selectallelt.getText();
			}
			if ("true".equals(selectAll) || "1".equals(selectAll)) {
				selectAll = "true";
			} else {
				// A missing or non-numeric usage attribute ends in the catch and leaves usage at
				// 0, which keeps select-all false.
				int usage = 0;
				try {
					attval = node.attribute("usage").getText();
					if (attval != null) {
						usage = Integer.parseInt(attval);
					}
				} catch (Exception e) {
					usage = 0;
				}
				// Usage 2 always selects all
				if (usage == 2) {
					selectAll = "true";
				}
				// Usage 3 selects all only for a blank or numeric value
				if (usage == 3) {
					if (Utilities.isNullOrBlank(value)) {
						selectAll = "true";
					} else {
						try {
							// For example, a value of "42.5" or a blank value selects all, while
							// "East" leaves the flag false.
							Double.parseDouble(value);
							selectAll = "true";
						}
						catch (NumberFormatException ignored) {
							selectAll = "false";
						}
					}
				}
			}

			dis[order][0] = name.getText();
			dis[order][1] = value;
			dis[order][2] = node.getName();
			dis[order][3] = selectAll;
			// This column is null when the node has no qry attribute, which makes
			// processAnnotationContext fall back to the annotation's query.
			dis[order][4] = node.attributeValue("qry");
		}
		return dis;
	}


	/**
	 * Binds the two prefixes used by the paths in this package, ans and SOAP-ENV, and evaluates
	 * the expression relative to the given element. A fresh namespace context is created on each
	 * call.
	 */
	public static List<Element> selectElementsWithXPath(String xpath, Element root) {
		SimpleNamespaceContext namespaces = new SimpleNamespaceContext();
		namespaces.addNamespace("ans", "http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService");
		namespaces.addNamespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

		XPath contextPath = root.createXPath(xpath);
		contextPath.setNamespaceContext(namespaces);
		List<Element> selectedNodes = contextPath.selectNodes(root);
		return selectedNodes;
	}

	/**
	 * Mutable record filled by parseAnnotations and populateTags, given its name by
	 * processAnnotationContext, and read by getAnnotationMapInJSON.
	 */
	public static class Annotation {
		public String name;
		public String dataItem;
		public String query;
		public String value;
		public String layoutElementId;
		public String description;
		public String creationTimeFormatted;
		public String defaultName;
		public String creationTime;
		/**
		 * Rows in the format produced by processAnnotation, ordered measures, rows, columns,
		 * sections.
		 */
		public String[][] dilist;
		public String parameterValues;
		public String sliderDetails;
		public String filterDetails;
		public String lastModificationTime;
		public String lastModificationTimeFormatted;
		public String ownerSearchPath;
		/**
		 * Stays "1" unless a version tag supplies another value.
		 */
		public String version = "1";


		public void populateTags(Element tagsElement) {
			if (tagsElement != null) {

				// If a tag name repeats, the last matching tag wins.
				Iterator it = tagsElement.elementIterator("tag");
				while (it.hasNext()) {
					Element tagElement = (Element) it.next();
					if ("parameterValues".equals(tagElement.elementText("name"))) {
						this.parameterValues = tagElement.elementText("value");
					} else if ("filterDetails".equals(tagElement.elementText("name"))) {
						this.filterDetails = tagElement.elementText("value");
					} else if ("sliderDetails".equals(tagElement.elementText("name"))) {
						this.sliderDetails = tagElement.elementText("value");
					} else if ("version".equals(tagElement.elementText("name"))) {
						this.version = tagElement.elementText("value");
					}
				}
			}
		}

	}
}
