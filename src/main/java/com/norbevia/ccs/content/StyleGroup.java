/*
 * Holds one named style as a map of style properties under fixed string keys, filled from one of
 * three sources and written out as XML or CSS. The element constructor reads a style-group
 * element: first the name and the top-level color, alignment, font, display, text style and
 * background entries, then the nested box style with its margins, padding and borders.
 * parsePPStyle and parseCSS fill the same map instead, from a flat element list or a CSS
 * declaration string, creating font, text-style and border properties on first use. toXML rebuilds
 * the nested element tree from whichever keys are present. generateCSS writes declarations in a
 * fixed order and stores LEFT as the horizontal alignment when none is set.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.content.style.AComplexProperty;
import com.norbevia.ccs.content.style.AStyleProperty;
import com.norbevia.ccs.content.style.BorderStyleProperty;
import com.norbevia.ccs.content.style.ColorStyleProperty;
import com.norbevia.ccs.content.style.FontStyleProperty;
import com.norbevia.ccs.content.style.SizeStyleProperty;
import com.norbevia.ccs.content.style.StringStyleProperty;
import com.norbevia.ccs.content.style.TextStyleProperty;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class StyleGroup extends AComplexProperty {
	/**
	 * CSS property names that generateCSS writes and processCSSProperty matches; none of the
	 * constants in this block serves as a map key.
	 */
	private static final String VERTICAL_ALIGN_CSS = "vertical-align";
	private static final String TEXT_ALIGN_CSS = "text-align";
	private static final String BACKGROUND_COLOR_CSS = "background-color";
	private static final String COLOR_CSS = "color";
	private static final String BORDER_BOTTOM_CSS = "border-bottom";
	private static final String BORDER_RIGHT_CSS = "border-right";
	private static final String BORDER_LEFT_CSS = "border-left";
	private static final String BORDER_TOP_CSS = "border-top";
	private static final String PADDING_BOTTOM_CSS = "padding-bottom";
	private static final String PADDING_RIGHT_CSS = "padding-right";
	private static final String PADDING_LEFT_CSS = "padding-left";
	private static final String PADDING_TOP_CSS = "padding-top";
	private static final String MARGIN_BOTTOM_CSS = "margin-bottom";
	private static final String MARGIN_RIGHT_CSS = "margin-right";
	private static final String MARGIN_LEFT_CSS = "margin-left";
	private static final String MARGIN_TOP_CSS = "margin-top";
	private static final String BACKGROUND_IMAGE_CSS = "background-image";
	private static final String WHITESPACE_KEY_CSS = "white-space";

	/**
	 * Every declaration built by the write helpers has the form name, CSS_TYPE_SEP, value,
	 * CSS_TYPE_CLOSE, for example "width:10px; ", so the output always ends with a trailing space.
	 */
	private static final String CSS_TYPE_CLOSE = "; ";
	private static final String CSS_TYPE_SEP = ":";
	/**
	 * Keys into the inherited properties map; deserialization, both parsers and both writers must
	 * use the same key for a value to round-trip. BACKGROUND_IMAGE_KEY, BACKGROUND_POSITION_CSS
	 * and BACKGROUND_REPEAT_CSS are each used both as a key and as the CSS name written.
	 */
	private static final String BOTTOM_BORDER_KEY = "bottomBorder";
	private static final String RIGHT_BORDER_KEY = "rightBorder";
	private static final String LEFT_BORDER_KEY = "leftBorder";
	private static final String TOP_BORDER_KEY = "topBorder";
	private static final String PADDING_BOTTOM_KEY = "paddingBottom";
	private static final String PADDING_RIGHT_KEY = "paddingRight";
	private static final String PADDING_LEFT_KEY = "paddingLeft";
	private static final String PADDING_TOP_KEY = "paddingTop";
	private static final String BOTTOM_MARGIN_KEY = "bottomMargin";
	private static final String RIGHT_MARGIN_KEY = "rightMargin";
	private static final String LEFT_MARGIN_KEY = "leftMargin";
	private static final String TOP_MARGIN_KEY = "topMargin";
	private static final String WIDTH_KEY = "width";
	private static final String HEIGHT_KEY = "height";
	private static final String FONT_KEY = "font";
	private static final String VALIGN_KEY = "valign";
	private static final String HALIGN_KEY = "halign";
	private static final String BGCOLOR_KEY = "bgcolor";
	private static final String FGCOLOR_KEY = "fgcolor";
	private static final String TOP_KEY = "top";
	private static final String LEFT_KEY = "left";
	private static final String POSITION_KEY = "position";
	private static final String BACKGROUND_IMAGE_KEY = "background-image";
	private static final String BACKGROUND_POSITION_CSS = "background-position";
	private static final String BACKGROUND_REPEAT_CSS = "background-repeat";
	private static final String DISPLAY_KEY = "display";
	private static final String TEXTSTYLE_KEY = "textStyle";

	/**
	 * Set by the element constructor and overwritten by parsePPStyle and parseCSS; it becomes both
	 * the CSS class selector and the text of the style name element.
	 */
	protected String name;

	/**
	 * Prefix that replaces a leading ".." in background image paths; the element constructor
	 * overwrites it with its webRoot argument, while the namespace-only constructor keeps this
	 * default.
	 */
	protected String m_webRoot = "/ibmcognos";

  /**
   * Creates an empty style group whose name stays null until parsePPStyle or parseCSS sets it.
   */
  public StyleGroup(Constants.NamespaceVersion namespace) {
    super(RDSSchema.getInstance(namespace).getStyleGroupQN(), namespace);
  }
  
	/**
	 * Builds a style group from its element in the style section of the content doc.
	 * 
	 * @param ele
	 */
	public StyleGroup(Element ele, Constants.NamespaceVersion namespace, String webRoot, String name) {
	  super(RDSSchema.getInstance(namespace).getStyleGroupQN(), namespace);
		m_webRoot = webRoot;
		
    // The name element's text is read without a null check, so the input must carry a style name;
    // a non-null name argument is appended as a suffix, e.g. text "title" plus "_2" gives
    // "title_2".
    Element nameEle = getChildElement(ele, schema.getStyleNameQN());
		
    if (name == null) {
			this.name = nameEle.getText();
		} else {
			this.name = nameEle.getText() + name;
		}

		// Top-level entries and box entries go under disjoint keys of the same map, so the order
		// of these two calls does not change the result.
		deserializeTopLevelElements(ele);
		deserializeBoxStyle(ele);
	}

	/**
	 * Each helper gets the child's qualified name and the map key under which the parsed property
	 * is stored.
	 */
	private void deserializeTopLevelElements(Element ele) {
	  addChildColorProp(ele, schema.getColorQN(), FGCOLOR_KEY);
	  addChildColorProp(ele, schema.getBgColorQN(), BGCOLOR_KEY);
	  addChildStringProp(ele, schema.getHalignQN(), HALIGN_KEY);
    addChildStringProp(ele, schema.getValignQN(), VALIGN_KEY);
    addChildFontProp(ele, schema.getFontQN(), FONT_KEY);
    addChildStringProp(ele, schema.getDisplayQN(), DISPLAY_KEY);
    addChildTextStyleProp(ele, schema.getTextStyleQN(), TEXTSTYLE_KEY);
    addBGImageProp(ele);
  }

  private void addBGImageProp(Element ele) {
    Element bgImage = ele.element(schema.getBGImageQN());
    if (bgImage != null) {
      String text = bgImage.getTextTrim();
      // A path starting with ".." gets those two characters replaced by m_webRoot: with webRoot
      // "/web", "../img/a.png" becomes "/web/img/a.png" and is stored as url('/web/img/a.png').
      if (text.startsWith("..")) {
        text = m_webRoot + text.substring(2);
      }
      String value = "url('" + text + "')";
      // Namespace V3 is kept and every other version is stored as V2.
      properties.put(BACKGROUND_IMAGE_KEY, new StringStyleProperty(schema.getBgColorQN(), value, 
          namespaceVersion == Constants.NamespaceVersion.V3 ? Constants.NamespaceVersion.V3 : Constants.NamespaceVersion.V2));
    }
    Element bgImageProp = ele.element(schema.getBGImagePropQN());
    if (null != bgImageProp) {
      // The position is stored under its CSS name; a position holding a sizeVal child is parsed as
      // a size, otherwise as a plain string, and writeBackgroundPositionProp later checks which
      // kind was stored.
      Element bgPos = getChildElement(bgImageProp, schema.getPositionQN(), true);
      if (bgPos != null) {
        Element sizeval = getChildElement(bgPos, schema.getSizeValQN(), true);
        if  (sizeval != null){
          addChildSizeProp(bgImageProp, schema.getPositionQN(), BACKGROUND_POSITION_CSS);
        } else {
          addChildStringProp(bgImageProp, schema.getPositionQN(), BACKGROUND_POSITION_CSS);
        }
      }
      Element ele2 = bgImageProp.element(schema.getRepeatQN());
      // The repeat text is rewritten in the source document before it is parsed, so "NO REPEAT" is
      // stored as "NO-REPEAT" and later written lowercased as the CSS keyword no-repeat.
      if (ele2 != null && ele2.getStringValue().equals("NO REPEAT")) {
        ele2.setText("NO-REPEAT");
      }
      addChildStringProp(bgImageProp, schema.getRepeatQN(), BACKGROUND_REPEAT_CSS);
    }
  }

  private void deserializeBoxStyle(Element ele) {
    // Each section is optional: a null child skips the whole box style here, and one of margin,
    // padding or border in the helpers below.
    Element boxEle = getChildElement(ele, schema.getBoxStyleQN(), true);
    if (null != boxEle) {
      addChildSizeProp(boxEle, schema.getHeightQN(), HEIGHT_KEY);
      addChildSizeProp(boxEle, schema.getWidthQN(), WIDTH_KEY);
      addChildSizeProp(boxEle, schema.getXQN(), LEFT_KEY);
      addChildSizeProp(boxEle, schema.getYQN(), TOP_KEY);
      addChildStringProp(boxEle, schema.getPositionQN(), POSITION_KEY);
      deserializeMargin(boxEle);
      deserializePadding(boxEle);
      deserializeBorder(boxEle);
    }
  }

  /**
   * The four margin sides go to separate keys so generateCSS can write each one on its own and
   * treat left and right specially.
   */
  private void deserializeMargin(Element ele) {
    Element marginEle = getChildElement(ele, schema.getMarginQN(), true);
    if (null != marginEle) {
      addChildSizeProp(marginEle, schema.getTopQN(), TOP_MARGIN_KEY);
      addChildSizeProp(marginEle, schema.getLeftQN(), LEFT_MARGIN_KEY);
      addChildSizeProp(marginEle, schema.getRightQN(), RIGHT_MARGIN_KEY);
      addChildSizeProp(marginEle, schema.getBottomQN(), BOTTOM_MARGIN_KEY);
    }
  }

  private void deserializePadding(Element ele) {
    Element paddingEle = getChildElement(ele, schema.getPaddingQN(), true);
    if (null != paddingEle) {
      addChildSizeProp(paddingEle, schema.getTopQN(), PADDING_TOP_KEY);
      addChildSizeProp(paddingEle, schema.getLeftQN(), PADDING_LEFT_KEY);
      addChildSizeProp(paddingEle, schema.getRightQN(), PADDING_RIGHT_KEY);
      addChildSizeProp(paddingEle, schema.getBottomQN(), PADDING_BOTTOM_KEY);
    }
  }

  /**
   * Each side becomes its own border property under the same keys the CSS border getters use, so
   * later CSS edits land on these objects.
   */
  private void deserializeBorder(Element ele) {
    Element borderEle = getChildElement(ele, schema.getBorderQN(), true);
    if (null != borderEle) {
      addChildBorderProp(borderEle, schema.getTopQN(), TOP_BORDER_KEY);
      addChildBorderProp(borderEle, schema.getLeftQN(), LEFT_BORDER_KEY);
      addChildBorderProp(borderEle, schema.getRightQN(), RIGHT_BORDER_KEY);
      addChildBorderProp(borderEle, schema.getBottomQN(), BOTTOM_BORDER_KEY);
    }
  }

  /**
   * Rebuilds the element in a fixed child order: name, font, text style, box style, colors, then
   * alignment; a property whose generateXMLElement returns null adds nothing.
   */
  public Element toXML() {
		Element root = DocumentHelper.createElement(m_QualifiedName);
		root.addElement(schema.getStyleNameQN()).setText(name);
	  
    generateFontInfo(root);
		generateTextStyleInfo(root);
		generateBoxInfo(root);
		generateColorInfo(root);
		generateAlignInfo(root);

		return root;
	}

	private void generateAlignInfo(Element root) {
		addPropertyXML(root, HALIGN_KEY);
		addPropertyXML(root, VALIGN_KEY);
	}

	/**
	 * Absent keys are skipped, so only values that were parsed or set appear in the output.
	 */
	private void addPropertyXML(Element root, String key) {
	  AStyleProperty property = properties.get(key);
		if (property != null) {
			addElementIfExists(root, property);
		}
	}

	private void addElementIfExists(Element root, AStyleProperty styleProp) {
		Element elem = styleProp.generateXMLElement();
		if (elem != null) {
			root.add(elem);
		}
	}

	private void generateColorInfo(Element root) {
		addPropertyXML(root, FGCOLOR_KEY);
		addPropertyXML(root, BGCOLOR_KEY);
	}

	private void generateBoxInfo(Element root) {
		// The container is added first and removed at the end if nothing was put into it.
		Element boxStyle = root.addElement(schema.getBoxStyleQN());

		addPropertyXML(boxStyle, HEIGHT_KEY);
		addPropertyXML(boxStyle, WIDTH_KEY);
		addPropertyXML(boxStyle, LEFT_KEY);
		addPropertyXML(boxStyle, TOP_KEY);
		addPropertyXML(boxStyle, POSITION_KEY);

		generateMarginInfo(boxStyle);
		generatePaddingInfo(boxStyle);
		generateBorderInfo(boxStyle);

    // Runs after the margin, padding and border sections have detached their own empty containers;
    // otherwise an empty margin element would keep boxStyle alive.
    if (boxStyle.elements().size() <= 0) {
      boxStyle.detach();
    }
	}

	private void generateBorderInfo(Element boxStyle) {
		// Same add-then-detach pattern as padding and margin.
		Element border = boxStyle.addElement(schema.getBorderQN());
		addPropertyXML(border, TOP_BORDER_KEY);
		addPropertyXML(border, LEFT_BORDER_KEY);
		addPropertyXML(border, RIGHT_BORDER_KEY);
		addPropertyXML(border, BOTTOM_BORDER_KEY);

		if (border.elements().size() <= 0) {
			border.detach();
		}
	}

	private void generatePaddingInfo(Element boxStyle) {
		Element padding = boxStyle.addElement(schema.getPaddingQN());
		addPropertyXML(padding, PADDING_TOP_KEY);
		addPropertyXML(padding, PADDING_LEFT_KEY);
		addPropertyXML(padding, PADDING_RIGHT_KEY);
		addPropertyXML(padding, PADDING_BOTTOM_KEY);

		if (padding.elements().size() <= 0) {
			padding.detach();
		}
	}

	private void generateMarginInfo(Element boxStyle) {
		Element margin = boxStyle.addElement(schema.getMarginQN());
		addPropertyXML(margin, TOP_MARGIN_KEY);
		addPropertyXML(margin, LEFT_MARGIN_KEY);
		addPropertyXML(margin, RIGHT_MARGIN_KEY);
		addPropertyXML(margin, BOTTOM_MARGIN_KEY);

		if (margin.elements().size() <= 0) {
			margin.detach();
		}
	}

	private void generateFontInfo(Element root) {
		addPropertyXML(root, FONT_KEY);
	}

	private void generateTextStyleInfo(Element root) {
		addPropertyXML(root, TEXTSTYLE_KEY);
	}

	//===================== Parsing/Generating CSS and Legacy PowerPlay styles =====================//
	public void parsePPStyle(String name, Element ele) throws CCSGeneralException {
		// A null element is rejected with the same error code parseCSS uses for malformed text.
		if (ele == null) {
			throw new CCSGeneralException("STYLE_PARSE_ERROR", 500);
		}

		this.name = name;

		Element isVisibleEle = null;
		Element rotationAngleEle = null;

		// Children are processed in document order, so a later entry for the same key replaces an
		// earlier one; children whose trimmed text is empty are skipped.
		for (Element nextEle:(List<Element>)ele.elements()) {
			String value = nextEle.getTextTrim();
			if (null != value && value.length() > 0) {
				processPowerPlayProperty(nextEle, value);
			}
		}
	}

	
  /**
   * Matches the element's local name exactly and ignores unknown names. Font size gets a points
   * unit, so "12" becomes "12pt". Bold, italic and underline only switch on: "true" or "1" sets
   * them, any other value leaves the current setting. Alignment is uppercased, "center" becoming
   * "CENTER".
   */
  private void processPowerPlayProperty(Element ele, String value) {
    if (ele.getName().equals("textColor")) {
			properties.put(FGCOLOR_KEY, new ColorStyleProperty(schema.getColorQN(), value, namespaceVersion));
		} else if (ele.getName().equals("bgColor")) {
			properties.put(BGCOLOR_KEY, new ColorStyleProperty(schema.getBgColorQN(), value, namespaceVersion));
		} else if (ele.getName().equals("fontSize")) {
			getFontProperty().setSize(value + "pt");
		} else if (ele.getName().equals("bold")) {
			if (isXMLTrue(value)) {
				getFontProperty().setBold(true);
			}
		} else if (ele.getName().equals("italic")) {
			if (isXMLTrue(value)) {
				getFontProperty().setItalics(true);
			}
		} else if (ele.getName().equals("underline")) {
			if (isXMLTrue(value)) {
				getFontProperty().setUnderline(true);
			}
		} else if (ele.getName().equals("textAlign")) {
			properties.put(HALIGN_KEY, new StringStyleProperty(schema.getHalignQN(), value.toUpperCase(), namespaceVersion));
		}
  }

	/**
	 * Case-sensitive, so "TRUE" or "yes" count as false.
	 */
	private boolean isXMLTrue(String value) {
		return value.equals("true") || value.equals("1");
	}

	/**
	 * Method resposible for parsing out the CSS from the CDS.
	 * 
	 * Splits the text into "property:value" pairs separated by ';'. The "font" shorthand is not handled.
	 * @param css
	 * @throws CCSGeneralException
	 */
	public void parseCSS(String name, String css) throws CCSGeneralException {
		// Declarations are split on ':' then ';' with no trimming, so names must carry no
		// surrounding space: in "color:red; width:10px" the second name is " width", which matches
		// nothing and is ignored.
		this.name = name;
		
		int start = 0;
		int end   = 0;
		// Trace for "color:red;width:10px": ':' at 5 gives property "color", ';' at 9 gives value
		// "red" and start 10; ':' at 15 gives "width", no further ';' so the value is "10px" and
		// the loop breaks.
		while (start < css.length()) {
			end = css.indexOf(':', start);
			// A segment with no colon throws, including whitespace after the last ';' as in
			// "color:red; "; a bare trailing ';' is fine because start then equals the length. An
			// empty string parses to nothing.
			if (-1 == end) {
				throw new CCSGeneralException("STYLE_PARSE_ERROR", 500);
			}
			String property = css.substring(start, end);
			start = end + 1;
			end = css.indexOf(';', start);
			String value = "";
			if (-1 == end) {
				value = css.substring(start);
			} else {
				value = css.substring(start, end);
			}
			processCSSProperty(property, value);
			if (-1 == end) {
				break;
			}
			start = end + 1;
		}
	}

  /**
   * Property names match case-insensitively, but values are tested with case-sensitive substring
   * checks; unrecognized properties are dropped.
   */
  private void processCSSProperty(String property, String value) {
		if (property.equalsIgnoreCase(COLOR_CSS)) {
			properties.put(FGCOLOR_KEY, new ColorStyleProperty(schema.getColorQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(BACKGROUND_COLOR_CSS)) {
			properties.put(BGCOLOR_KEY, new ColorStyleProperty(schema.getBgColorQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase("font-size")) {
			getFontProperty().setSize(value);
		} else if (property.equalsIgnoreCase("font-family")) {
			getFontProperty().setFontName(value);
		} else if (property.equalsIgnoreCase("font-weight")) {
			// Substring test: "bold" and "bolder" set bold, "normal" clears it, and values such as
			// "700" leave the font unchanged.
			if (value.indexOf("bold") != -1) {
				getFontProperty().setBold(true);
			} else {
				if (value.indexOf("normal") != -1) {
					getFontProperty().setBold(false);
				}
			}
		} else if (property.equalsIgnoreCase("font-style")) {
			if (value.indexOf("italic") != -1) {
				getFontProperty().setItalics(true);
			} else {
				if (value.indexOf("normal") != -1) {
					getFontProperty().setItalics(false);
				}
			}
		} else if (property.equalsIgnoreCase("text-decoration")) {
			// Only turns flags on, so "none" never clears an earlier underline, overline or
			// strike-through, and one value such as "underline overline" can set several.
			if (value.indexOf("underline") != -1) {
				getFontProperty().setUnderline(true);
			}
			if (value.indexOf("overline") != -1) {
				getFontProperty().setOverline(true);
			}
			if (value.indexOf("line-through") != -1) {
				getFontProperty().setStrikeThru(true);
			}
		} else if (property.equalsIgnoreCase(TEXT_ALIGN_CSS)) {
			properties.put(HALIGN_KEY, new StringStyleProperty(schema.getHalignQN(), value.toUpperCase(), namespaceVersion));
		} else if (property.equalsIgnoreCase(VERTICAL_ALIGN_CSS)) {
			// Some CSS keywords differ from the CDS ones, so normalize the value first
			value = normalizeVAlign(value);
			// Uppercased after normalizing, so "text-top" is stored as "TOP".
			properties.put(VALIGN_KEY, new StringStyleProperty(schema.getValignQN(), value.toUpperCase(), namespaceVersion));
		} else if (property.equalsIgnoreCase("width")) {
			properties.put(WIDTH_KEY, new SizeStyleProperty(schema.getWidthQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase("height")) {
			properties.put(HEIGHT_KEY, new SizeStyleProperty(schema.getHeightQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase("margin")) {
			// Shorthands are handed to parsers that assign tokens in top, right, bottom, left
			// order.
			parseMargin(value);
		} else if (property.equalsIgnoreCase(MARGIN_LEFT_CSS)) {
			properties.put(LEFT_MARGIN_KEY, new SizeStyleProperty(schema.getLeftQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(MARGIN_RIGHT_CSS)) {
			properties.put(RIGHT_MARGIN_KEY, new SizeStyleProperty(schema.getRightQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(MARGIN_TOP_CSS)) {
			properties.put(TOP_MARGIN_KEY, new SizeStyleProperty(schema.getTopQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(MARGIN_BOTTOM_CSS)) {
			properties.put(BOTTOM_MARGIN_KEY, new SizeStyleProperty(schema.getBottomQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase("padding")) {
			parsePadding(value);
		} else if (property.equalsIgnoreCase(PADDING_LEFT_CSS)) {
			properties.put(PADDING_LEFT_KEY, new SizeStyleProperty(schema.getLeftQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(PADDING_RIGHT_CSS)) {
			properties.put(PADDING_RIGHT_KEY, new SizeStyleProperty(schema.getRightQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(PADDING_TOP_CSS)) {
			properties.put(PADDING_TOP_KEY, new SizeStyleProperty(schema.getTopQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase(PADDING_BOTTOM_CSS)) {
			properties.put(PADDING_BOTTOM_KEY, new SizeStyleProperty(schema.getBottomQN(), value, namespaceVersion));
		} else if (property.equalsIgnoreCase("border-top-width")) {
			// Single border parts edit the side's shared property, created on first use, so
			// "border-top-width" followed by "border-top-color" build up one object.
			getTopBorder().setLineWidth(value);
		} else if (property.equalsIgnoreCase("border-left-width")) {
			getLeftBorder().setLineWidth(value);
		} else if (property.equalsIgnoreCase("border-right-width")) {
			getRightBorder().setLineWidth(value);
		} else if (property.equalsIgnoreCase("border-bottom-width")) {
			getBottomBorder().setLineWidth(value);
		} else if (property.equalsIgnoreCase("border-top-color")) {
			getTopBorder().setLineColor(value);
		} else if (property.equalsIgnoreCase("border-left-color")) {
			getLeftBorder().setLineColor(value);
		} else if (property.equalsIgnoreCase("border-right-color")) {
			getRightBorder().setLineColor(value);
		} else if (property.equalsIgnoreCase("border-bottom-color")) {
			getBottomBorder().setLineColor(value);
		} else if (property.equalsIgnoreCase("border-top-style")) {
			getTopBorder().setLineStyle(value);
		} else if (property.equalsIgnoreCase("border-left-style")) {
			getLeftBorder().setLineStyle(value);
		} else if (property.equalsIgnoreCase("border-right-style")) {
			getRightBorder().setLineStyle(value);
		} else if (property.equalsIgnoreCase("border-bottom-style")) {
			getBottomBorder().setLineStyle(value);
		} else if (property.equalsIgnoreCase("border-top")) {
			parseBorder(getTopBorder(), value);
		} else if (property.equalsIgnoreCase("border-right")) {
			parseBorder(getRightBorder(), value);
		} else if (property.equalsIgnoreCase("border-left")) {
			parseBorder(getLeftBorder(), value);
		} else if (property.equalsIgnoreCase("border-bottom")) {
			parseBorder(getBottomBorder(), value);
		} else if (property.equalsIgnoreCase("border")) {
			// The shorthand is parsed once per side, giving four separate objects with equal
			// settings.
			parseBorder(getTopBorder(), value);
			parseBorder(getLeftBorder(), value);
			parseBorder(getRightBorder(), value);
			parseBorder(getBottomBorder(), value);
		} else if (property.equalsIgnoreCase(WHITESPACE_KEY_CSS)) {
		  // Only nowrap is acted on; any other white-space value leaves wrapping as it was.
		  if (value.indexOf("nowrap") != -1) {
		    getTextStyleProperty().setWrapping(false);
		  }
		}
	}

	/**
	 * Creates and stores the font property on first use, so all later font declarations modify the
	 * same object; the cast relies on FONT_KEY holding a FontStyleProperty.
	 */
	private FontStyleProperty getFontProperty() {
		FontStyleProperty fontProp = (FontStyleProperty) properties.get(FONT_KEY);
		if (null == fontProp) {
			fontProp = new FontStyleProperty(schema.getFontQN(), namespaceVersion);
			properties.put(FONT_KEY, fontProp);
		}
		return fontProp;
	}

  /**
   * Same create-on-first-use pattern for the text style, used by the white-space handling.
   */
  private TextStyleProperty getTextStyleProperty() {
    TextStyleProperty tsProp = (TextStyleProperty) properties.get(TEXTSTYLE_KEY);
    if (null == tsProp) { 
      tsProp = new TextStyleProperty(schema.getTextStyleQN(), namespaceVersion);
      properties.put(TEXTSTYLE_KEY, tsProp);
    }
    return tsProp;
  }

	private BorderStyleProperty getTopBorder() {
		return getBorderProperty(TOP_BORDER_KEY, schema.getTopQN());
	}

	private BorderStyleProperty getLeftBorder() {
		return getBorderProperty(LEFT_BORDER_KEY, schema.getLeftQN());
	}

	private BorderStyleProperty getRightBorder() {
		return getBorderProperty(RIGHT_BORDER_KEY, schema.getRightQN());
	}

	private BorderStyleProperty getBottomBorder() {
		return getBorderProperty(BOTTOM_BORDER_KEY, schema.getBottomQN());
	}

	/**
	 * Shared by the four side getters; each side key holds one BorderStyleProperty built with that
	 * side's qualified name.
	 */
	private BorderStyleProperty getBorderProperty(String key, QName childQName) {
		BorderStyleProperty borderProp = (BorderStyleProperty) properties.get(key);
		if (null == borderProp) {
			borderProp = new BorderStyleProperty(childQName, namespaceVersion);
			properties.put(key, borderProp);
		}
		return borderProp;
	}

	/**
	 * Expects width, style and color in that order: "1px solid black" sets width "1px", style
	 * "SOLID", color "black". Running out of tokens throws NoSuchElementException, which is
	 * caught, so settings already applied remain and "2px" alone sets only the width.
	 */
	protected void parseBorder(BorderStyleProperty property, String value) {
		try {
			StringTokenizer st = new StringTokenizer(value);
			property.setLineWidth(st.nextToken());
			property.setLineStyle(st.nextToken().toUpperCase());
			property.setLineColor(st.nextToken());
		} catch (RuntimeException e) {
			// eat this exception...
		}
	}

	/**
	 * Assigns up to four tokens in top, right, bottom, left order; with "1px 2px" only top and
	 * right are set, because the missing third token ends the method through the caught exception,
	 * and bottom and left keep any earlier values.
	 */
	protected void parsePadding(String value) {
		try {
			StringTokenizer st = new StringTokenizer(value);
			properties.put(PADDING_TOP_KEY, new SizeStyleProperty(schema.getTopQN(), st.nextToken(), namespaceVersion));
			properties.put(PADDING_RIGHT_KEY, new SizeStyleProperty(schema.getRightQN(), st.nextToken(), namespaceVersion));
			properties.put(PADDING_BOTTOM_KEY, new SizeStyleProperty(schema.getBottomQN(), st.nextToken(), namespaceVersion));
			properties.put(PADDING_LEFT_KEY, new SizeStyleProperty(schema.getLeftQN(), st.nextToken(), namespaceVersion));
		} catch (RuntimeException e) {
			// eat this exception...
		}
	}

	/**
	 * Tokens are taken as top, right, bottom, left. With fewer than four values only that many
	 * sides are set, counting from top.
	 */
	protected void parseMargin(String value) {
		try {
			StringTokenizer st = new StringTokenizer(value);
			// Each side is stored before the next token is read, which is why a short value keeps
			// the sides already set.
			properties.put(TOP_MARGIN_KEY, new SizeStyleProperty(schema.getTopQN(), st.nextToken(), namespaceVersion));
			properties.put(RIGHT_MARGIN_KEY, new SizeStyleProperty(schema.getRightQN(), st.nextToken(), namespaceVersion));
			properties.put(BOTTOM_MARGIN_KEY, new SizeStyleProperty(schema.getBottomQN(), st.nextToken(), namespaceVersion));
			properties.put(LEFT_MARGIN_KEY, new SizeStyleProperty(schema.getLeftQN(), st.nextToken(), namespaceVersion));
		} catch (RuntimeException e) {
			// eat this exception...
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Serialization through the parent type is routed to toXML.
	 */
	@Override
	public Element generateXMLElement() {
		return toXML();
	}

	/**
	 * With genClass false the declarations are wrapped as ".name {...}" plus a newline; with true
	 * only bare declarations such as "height:10px; width:20px; " are returned. Keys with no stored
	 * property write nothing.
	 */
	public String generateCSS(boolean genClass) {
		StringBuffer css = new StringBuffer();
		writeCSSClassOpen(genClass, css);
		FontStyleProperty fontProp = getFontProp(FONT_KEY);
		if (null != fontProp) {
			css.append(fontProp.generateCSS());
		}
		writeTextStyleProp(css, TEXTSTYLE_KEY, WHITESPACE_KEY_CSS);
		StringStyleProperty halignProp = getStringProp(HALIGN_KEY);
		// A missing horizontal alignment is stored as LEFT in the map, so this call changes the
		// object and text-align is written on every call. The local halignProp stays null in that
		// case, so the centering branch below is not taken.
		if (null == halignProp) {
			properties.put(HALIGN_KEY, new StringStyleProperty(schema.getHalignQN(), "LEFT", namespaceVersion));
		}
		writeSizeProp(css, HEIGHT_KEY, "height");
		writeSizeProp(css, WIDTH_KEY, "width");
		writeSizeProp(css, LEFT_KEY, "left");
		writeSizeProp(css, TOP_KEY, "top");
		writeStringProp(css, POSITION_KEY, "position");
		//If top margin is present, put it in, no matter what.
		writeSizeProp(css, TOP_MARGIN_KEY, MARGIN_TOP_CSS);
		SizeStyleProperty leftMargin = getSizeProp(LEFT_MARGIN_KEY);
		SizeStyleProperty rightMargin = getSizeProp(RIGHT_MARGIN_KEY);
		StringStyleProperty displayProp = getStringProp(DISPLAY_KEY);
		
		// display:none is written in place of any left or right margin; other display values are
		// not written, only used to pick the centering case.
		if (displayProp != null && displayProp.getValue().equalsIgnoreCase("none")) {
			writeStringProp(css, DISPLAY_KEY, "display");
		} else {
			// With neither left nor right margin, a CENTER alignment on a TABLE display becomes
			// margin-left:auto and margin-right:auto, the usual CSS way to center a block; any
			// other alignment writes no horizontal margins.
			if (null == leftMargin && null == rightMargin && null != halignProp) {
				// only if we have an align and no margins, then write the CENTER margins
				if (halignProp.getValue().equalsIgnoreCase("CENTER") && displayProp != null &&displayProp.getValue().equalsIgnoreCase("TABLE")) {
					css.append(MARGIN_LEFT_CSS); css.append(CSS_TYPE_SEP);css.append("auto"); css.append(CSS_TYPE_CLOSE);
					css.append(MARGIN_RIGHT_CSS); css.append(CSS_TYPE_SEP); css.append("auto"); css.append(CSS_TYPE_CLOSE);
				}
			} else {
				//Only add the left and right margins that are present.
				writeSizeProp(css, LEFT_MARGIN_KEY, MARGIN_LEFT_CSS);
				writeSizeProp(css, RIGHT_MARGIN_KEY, MARGIN_RIGHT_CSS);
			}
		}

		// Bottom margin, padding and borders are written whatever the display or alignment.
		writeSizeProp(css, BOTTOM_MARGIN_KEY, MARGIN_BOTTOM_CSS);
		writeSizeProp(css, PADDING_TOP_KEY, PADDING_TOP_CSS);
		writeSizeProp(css, PADDING_LEFT_KEY, PADDING_LEFT_CSS);
		writeSizeProp(css, PADDING_RIGHT_KEY, PADDING_RIGHT_CSS);
		writeSizeProp(css, PADDING_BOTTOM_KEY, PADDING_BOTTOM_CSS);
		writeBorderProp(css, TOP_BORDER_KEY, BORDER_TOP_CSS);
		writeBorderProp(css, LEFT_BORDER_KEY, BORDER_LEFT_CSS);
		writeBorderProp(css, RIGHT_BORDER_KEY, BORDER_RIGHT_CSS);
		writeBorderProp(css, BOTTOM_BORDER_KEY, BORDER_BOTTOM_CSS);
		writeColorProp(css, FGCOLOR_KEY, COLOR_CSS);
		writeColorProp(css, BGCOLOR_KEY, BACKGROUND_COLOR_CSS);
		// String values are lowercased on output, so CENTER becomes center and NO-REPEAT becomes
		// no-repeat.
		writeStringProp(css, HALIGN_KEY, TEXT_ALIGN_CSS);
		writeStringProp(css, VALIGN_KEY, VERTICAL_ALIGN_CSS);
		writeStringProp(css, BACKGROUND_IMAGE_KEY, BACKGROUND_IMAGE_CSS);
		writeBackgroundPositionProp(css);
		// Background repeat is stored under its CSS name, so one string serves as key and output
		// name.
		writeStringProp(css, BACKGROUND_REPEAT_CSS, BACKGROUND_REPEAT_CSS);
		writeCSSClassClose(genClass, css);
		return css.toString();
	}

	/**
	 * The closing brace is written only when writeCSSClassOpen wrote the opening one, both
	 * depending on genClass being false.
	 */
	private void writeCSSClassClose(boolean genClass, StringBuffer css) {
		if (!genClass) {
			css.append('}');
      css.append('\n');
		}
	}

	/**
	 * Uses name as the class selector; a null name is appended by StringBuffer as the text "null".
	 */
	private void writeCSSClassOpen(boolean genClass, StringBuffer css) {
		if (!genClass) {
			css.append(".");
			css.append(name);
			css.append(" {");
		}
	}

	/**
	 * Writes one declaration from the size property's CSS value, or nothing when the key is
	 * absent.
	 */
	private void writeSizeProp(StringBuffer css, String key, String cssText) {
		SizeStyleProperty sizeProp = getSizeProp(key);
		if (null != sizeProp) {
			css.append(cssText);
			css.append(CSS_TYPE_SEP);
			css.append(sizeProp.generateCSSValue());
			css.append(CSS_TYPE_CLOSE);
		}

	}
  
	/**
	 * Border and text-style properties format their whole declaration themselves from the CSS
	 * name, so no separator is added here.
	 */
	private void writeBorderProp(StringBuffer css, String key, String cssText) {
			BorderStyleProperty borderProp = getBorderProp(key);
			if (null != borderProp) {
				css.append(borderProp.generateCSS(cssText));
			}
	}

	private void writeColorProp(StringBuffer css, String key, String cssText) {
			ColorStyleProperty colorProp = getColorProp(key);
			if (null != colorProp) {
				css.append(cssText);
				css.append(CSS_TYPE_SEP);
				css.append(colorProp.generateCSSValue());
				css.append(CSS_TYPE_CLOSE);
			}
	}

	private void writeStringProp(StringBuffer css, String key, String cssText) {
			StringStyleProperty stringProp = getStringProp(key);
			if (null != stringProp) {
				css.append(cssText);
				css.append(CSS_TYPE_SEP);
				// Lowercased here because values are stored uppercase by the parsers.
				css.append(stringProp.getValue().toLowerCase());
				css.append(CSS_TYPE_CLOSE);
			}
	}
  
  private void writeTextStyleProp(StringBuffer css, String key, String cssText) {
    TextStyleProperty textStyleProp = getTextStyleProp(key);
    if (null != textStyleProp) {
      css.append(textStyleProp.generateCSS(cssText));
    }
  }

	/**
	 * Maps "text-top" and "super" to "top", "text-bottom" and "sub" to "bottom"; other values are kept.
	 * @param newValue - CSS vertical-align value
	 * @return the CDS version of the value.
	 */
	private String normalizeVAlign(String newValue) {
		// Exact, case-sensitive comparisons, so "Super" or " sub" pass through unchanged.
		if (newValue.equals("text-top") || newValue.equals("super")) {
			newValue = "top";
		} else if (newValue.equals("text-bottom") || newValue.equals("sub")) {
			newValue = "bottom";
		} // else can just use as-is for the others
		return newValue;
	}
  
  private void writeBackgroundPositionProp(StringBuffer css) {
    // Picks the writer that matches how addBGImageProp stored the position, as a string or as a
    // size.
    if (isStringStyleProp(BACKGROUND_POSITION_CSS)) {
      writeStringProp(css, BACKGROUND_POSITION_CSS, BACKGROUND_POSITION_CSS);
    } else {
      writeSizeProp(css, BACKGROUND_POSITION_CSS, BACKGROUND_POSITION_CSS);
    }
  }
}
