/*
 * Builds the optional background style groups for one dashboard page from a layout properties
 * element: one for the page itself and one for widget content. Both are computed once in the
 * constructor, and the getters only return them. Values are read from child elements whose names
 * join a prefix ("page" or "widgetContent") with a suffix such as "BackgroundColor". A group is
 * made only when a usable color or image is found, so callers must handle null.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.content.style.ColorStyleProperty;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class DashboardSpecBuilderBackgroundStyleGroups {
	
	private static final String ELEMENTPREFIX_PAGE = "page";
	private static final String ELEMENTPREFIX_WIDGETCONTENT = "widgetContent";
	private static final String ELEMENTSUFFIX_BACKGROUNDCOLOR   = "BackgroundColor";
	private static final String ELEMENTSUFFIX_BACKGROUNDIMAGESHOW = "BackgroundImageShow";
	private static final String ELEMENTSUFFIX_BACKGROUNDIMAGEURL = "BackgroundImageURL";
	private static final String ELEMENTSUFFIX_BACKGROUNDIMAGEPOSITION = "BackgroundImagePosition";
	private static final String ELEMENTSUFFIX_BACKGROUNDIMAGEREPEAT = "BackgroundImageRepeat";
	private static final String ELEMENTVALUE_BACKGROUNDIMAGEURL_NONE = "none";
	private static final String ELEMENTVALUE_BACKGROUNDCOLOR_TRANSPARENT = "transparent";
	
	private Element m_pageBgStyleElem;
	private Element m_widgetContentBgStyleElem;
	/**
	 * Used to number the style names; for example, page 2 gives PS2 and WS2.
	 */
	private final int m_currentPage;
	
	public DashboardSpecBuilderBackgroundStyleGroups(Element layoutElem, int currentPage, CCSSession ccsSession) {
		m_currentPage = currentPage;
		m_pageBgStyleElem = buildBackgroundStyleGroup(layoutElem, ELEMENTPREFIX_PAGE, "PS" , ccsSession);
		m_widgetContentBgStyleElem = buildBackgroundStyleGroup(layoutElem, ELEMENTPREFIX_WIDGETCONTENT, "WS", ccsSession);
	}
	
	private Element buildBackgroundStyleGroup(Element widgetItem, String elementPrefix, String stylePrefix, CCSSession ccsSession) {
		Constants.RequestVersion version = ccsSession != null ? ccsSession.getRequestVersion() : null;
		Element styleGroup = null;
		String pageColor = widgetItem.elementText(elementPrefix + ELEMENTSUFFIX_BACKGROUNDCOLOR);
		// A blank value, or "transparent" after trimming, counts as no color.
		boolean containsBgColor = (!Utilities.isNullOrBlank(pageColor) && !pageColor.trim().equals(ELEMENTVALUE_BACKGROUNDCOLOR_TRANSPARENT)) ;

		String showbackgroundImage = widgetItem.elementText(elementPrefix + ELEMENTSUFFIX_BACKGROUNDIMAGESHOW);
		// A missing or blank show flag means the image is shown; otherwise the trimmed value is
		// parsed as an XML boolean.
		boolean shouldBackgroundImageBeShown = (Utilities.isNullOrBlank(showbackgroundImage) || Utilities.parseXMLBoolean(showbackgroundImage.trim()));
		
		String backgroundImageURL = widgetItem.elementText(elementPrefix + ELEMENTSUFFIX_BACKGROUNDIMAGEURL);
		// An image also needs a URL that is neither blank nor "none" after trimming.
		boolean containsBgImage =  (shouldBackgroundImageBeShown && !Utilities.isNullOrBlank(backgroundImageURL) && !ELEMENTVALUE_BACKGROUNDIMAGEURL_NONE.equals(backgroundImageURL.trim()));
		

		if (containsBgColor || containsBgImage) {
			
			Element pageBackgroundColorStyleProperty = null; // initialize
			String pageStyleName = stylePrefix + m_currentPage;

			// Create new style group
			styleGroup = DocumentHelper.createElement("styleGroup");
			Element nameElem = DocumentHelper.createElement("name");
			nameElem.setText(pageStyleName);
			styleGroup.add(nameElem); 
			
			// sub-element - bgColor
			if (containsBgColor) { 
				QName colorQName = new QName("bgColor");
				// V3 requests use the V3 namespace version, and any other or missing request
				// version uses V2.
				ColorStyleProperty colorSP = new ColorStyleProperty(colorQName, pageColor.trim(), version == Constants.RequestVersion.V3? Constants.NamespaceVersion.V3 : Constants.NamespaceVersion.V2);
				pageBackgroundColorStyleProperty = colorSP.generateXMLElementNoNS();
				// If the color element comes back null, the group keeps only its name and any
				// image parts.
				if (null != pageBackgroundColorStyleProperty) {
					styleGroup.add(pageBackgroundColorStyleProperty);
				}
			}
			
			// sub-elements - bgImageProperties
			if (containsBgImage) { 
				Element pageBackgroundImageURL = DocumentHelper.createElement("bgImageURL");
				pageBackgroundImageURL.setText(backgroundImageURL.trim());
				styleGroup.add(pageBackgroundImageURL);

				String position = widgetItem.elementText(elementPrefix + ELEMENTSUFFIX_BACKGROUNDIMAGEPOSITION);
				boolean containsPosition = !Utilities.isNullOrBlank(position);
				String repeat = widgetItem.elementText(elementPrefix + ELEMENTSUFFIX_BACKGROUNDIMAGEREPEAT);
				boolean containsRepeat = !Utilities.isNullOrBlank(repeat);
				
				// bgImageProperties is written only when position or repeat is set, and each of
				// these values is trimmed.
				if (containsRepeat || containsPosition){
					Element bgImageproperties = styleGroup.addElement("bgImageProperties"); 
					if (containsPosition) {
						bgImageproperties.addElement("position").setText(position.trim());
					}
					if (containsRepeat) {
						bgImageproperties.addElement("repeat").setText(repeat.trim());
					}
				}
			}
		}
		return styleGroup;
	}
	public Element pageBgStyleGroupElem() {
		return m_pageBgStyleElem;
	}

	public Element widgetContentBgStyleGroupElem() {
		return m_widgetContentBgStyleElem;
	}
}
