/*
 * Base state machine for HTML element writers. Most events come in pairs: the first turns on text
 * recording in the shared HTMLHandler, and the second reads the recorded text and acts on it.
 * Style names, drill URLs, context URLs, header ids and flags build up between events. Subclasses
 * emit them through writeStyles and writeCtxes, which clear what they write. For V3 requests,
 * extra values become hidden div elements; for other versions they become attributes of a start
 * tag that is still open.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.content.StyleGroup;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;
import com.ibm.json.java.JSONObject;

import java.util.Iterator;
import java.util.Vector;

public class AHTMLElement implements LdxHandler.FilterFSM {
	protected static final String CLASS = "class";
	protected static final String CLOSE_TAG = ">";
	protected HTMLHandler handler;
	protected Vector<String> styles;
	protected String id = null;
	protected JSONObject drills;
	protected Vector<String> ctxes;
	protected boolean isHeader = false;
	protected boolean isInHdrs = false;
	protected boolean isFirstCell = false;
	protected Vector<String> hdrIds;
	protected static final String SPAN_SUMMARY = "<span id=\"%ID%\" style=\"position: absolute;margin-left: -9999px; margin-top: -9999px;\">%SUMMARY_TEXT%</span>";
	protected static final String HEADERS = "headers";
	protected static final String TABINDEX = "tabindex";
	protected static final String TABINDEX_VALUE_NOTAB = "-1";
	protected static final String TABINDEX_VALUE_NATURALORDER = "0";

	public AHTMLElement(HTMLHandler handler) {
		this.handler = handler;
		styles = new Vector<String>();
		ctxes = new Vector<String>();
		drills = new JSONObject();
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	@Override
	public void processEvent(int event) {
		switch (event) {
		// Recording starts here so that the paired odd event can read the text through
		// getTextNode.
		case 1010: {
			handler.RecordTextNodeOn();
			break;
		}
		case 1011: {
			// Between events 1330 and 1331, an id is kept as a header reference and is not written
			// as this element's own id attribute.
			this.id = handler.getTextNode();
			if (this.isInHdrs)
				hdrIds.add(CCSFormatter.encodeName(id));
			else
				handler.writeAttribute("id", CCSFormatter.encodeName(this.id));
			break;
		}
		case 1310: {
			handler.RecordTextNodeOn();
			break;
		}
		case 1311: {
			// Only the exact text "true" sets the flag, and only reset clears it.
			if ("true".equals(handler.getTextNode())) {
				isFirstCell = true;
			}

			break;
		}
		case 1320: {
			handler.RecordTextNodeOn();
			break;

		}
		case 1321: {
			if ("true".equals(handler.getTextNode())) {
				isHeader = true;
			}

			break;

		}
		case 1330: {
			// Each header block starts with a fresh list, so ids from an earlier block are never
			// joined into this one.
			this.isInHdrs = true;
			this.hdrIds = new Vector<String>();
			break;
		}
		case 1331: {
			this.isInHdrs = false;
			// for conversation with isAccessible = true add headers
			// attribute
			if (handler.isGeneratingA11Y()) {
				// Joins the collected ids with single spaces, so ids a and b give headers="a b".
				StringBuffer temp = new StringBuffer();
				for (int i = 0; i < hdrIds.size(); i++) {
					if (i > 0)
						temp.append(" ");
					temp.append(hdrIds.get(i));
				}
				handler.writeAttribute(HEADERS, temp.toString());
			}
			break;
		}
			
		case 2400: {
			handler.RecordTextNodeOn();

			break;
		}
		case 2401: {
			addStyle();
			break;
		}
		case 8000: {
			handler.RecordTextNodeOn();
			break;
		}
		case 8001: {
			String url = handler.getTextNode();
			// V3 holds context URLs until writeCtxes; other versions write them at once as a ctx
			// attribute.
			if (handler.getRequestVersion() == Constants.RequestVersion.V3) {
				ctxes.add(url);
			} else {
				writeCustomOutput("ctx", url);
			}
			break;
		}
		case 130100: {
			handler.RecordTextNodeOn();
			break;
		}
		case 130101: {
			// The URL is classified by substring: one containing DOWN becomes the down drill and
			// any other becomes up. A later URL of the same kind replaces the earlier one.
			String url = Utilities.escapeXML(handler.getTextNode());
			if (url.contains("DOWN")) {
				drills.put("down", url);
			} else {
				drills.put("up", url);
			}
			break;
		}
		}

	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#reset()
	 */
	@Override
	public void reset() {
		// Only the flags are cleared. Styles, drills and ctxes stay until they are written, and id
		// and hdrIds keep their last values.
		this.isHeader = false;
		this.isInHdrs = false;
		this.isFirstCell = false;
	}

	protected void addStyle() {
		String style = handler.getTextNode();
		styles.add(style);
	}

	/**
	 * Writes styles as class references or as inline CSS, depending on the handler setting, then
	 * writes any drills. Styles and drills are both emptied so the next element starts fresh.
	 */
	protected void writeStyles() {
		StringBuffer styleString = new StringBuffer();
		Iterator<String> iter = styles.iterator();
		if (!handler.useInlineStyles()) {
			writeStyleReference(styleString, iter);
		} else {
			writeInlineStyles(styleString, iter);
		}

		if (!drills.isEmpty()) {

			// Single quotes delimit the value because the JSON text contains double quotes.
			handler.writeAttribute("drills", drills.toString(), "'");
			drills.clear();

		}
		styles.clear();
	}

	protected void writeCtxes() {
		// Does nothing for other versions, because their context URLs were already written in
		// processEvent.
		if ((handler.getRequestVersion() == Constants.RequestVersion.V3) && !ctxes.isEmpty()) {
			for (String s : ctxes) {
				writeCustomOutput("ctx", s);
			}
			ctxes.clear();
		}
	}

	/**
	 * Subclasses return extra CSS text here; null means none.
	 */
	protected String getAdditionalStyleAttributes() {
		return (null);
	}

	private void writeInlineStyles(StringBuffer styleString,
			Iterator<String> iter) {
		CSSPreprocessor c = (CSSPreprocessor)handler.getPreProcessor();
		StyleGroup style;
		boolean first = true;
		while (iter.hasNext()) {
			if (first) {
				first = false;
			} else {
				styleString.append("; ");
			}

			// Each name plus the CSS suffix is looked up in the preprocessor. A name with no match
			// adds no CSS, but its separator is already written, so names a, missing, b give
			// "cssA; ; cssB".
			style = c.getStyle(iter.next() + handler.getCssSuffix());
			if (style != null) {
				styleString.append(style.generateCSS(true));
			}
		}
		if (null != getAdditionalStyleAttributes()) {
			styleString.append(getAdditionalStyleAttributes());
		}

		// No style attribute is written when nothing was produced.
		String styleStr = styleString.toString();
		if (!Utilities.isNullOrEmpty(styleStr))
			handler.writeAttribute("style", styleStr);
	
	}

	private void writeStyleReference(StringBuffer styleString,
			Iterator<String> iter) {
		// output: <div class="aw0 aw1" style="border: 5px solid
		// #000000;border-collapse: collapse;">
		boolean first = true;

		// The additional style attributes are written as style="".
		if (null != getAdditionalStyleAttributes()) {
			// Extra CSS goes into its own style attribute, written before class.
			handler.writeAttribute("style", getAdditionalStyleAttributes());
		}

		while (iter.hasNext()) {
			if (first) {
				first = false;
			} else {
				styleString.append(" ");
			}
			// With suffix s, names aw0 and aw1 become class="aw0s aw1s".
			styleString.append(iter.next()).append(handler.getCssSuffix());
		}
		if (!Utilities.isNullOrEmpty(styleString.toString()))
			handler.writeAttribute(CLASS, styleString.toString());
	}
	
	/**
	 * Each navigation global that is present, whatever its value, adds a "true" flag.
	 */
	protected void addSecondaryOps() {
		if (handler.getGlobal("NEXT") != null)
			writeCustomOutput("canNext", "true");
		if (handler.getGlobal("PREVIOUS") != null)
			writeCustomOutput("canPrevious", "true");
		if (handler.getGlobal("FIRST") != null)
			writeCustomOutput("canFirst", "true");
		if (handler.getGlobal("LAST") != null)
			writeCustomOutput("canLast", "true");
		if (handler.getGlobal("RELEASE") != null)
			writeCustomOutput("canRelease", "true");
	}
	
	private void writeCustomOutput(String key, String value) {
		// V3 emits a hidden div whose class is the key and whose body is the escaped value, e.g.
		// <div style="display:none" class="ctx">u</div>. Other versions append key="value" as an
		// attribute. The key is never escaped.
		if (handler.getRequestVersion() == Constants.RequestVersion.V3) {
			handler.write("<");
			handler.write("div style=\"display:none\" ");
			handler.write("class=\"" + key + "\"");
			handler.write(CLOSE_TAG);
			handler.write(Utilities.escapeXML(value));
			handler.write("</div>");
		} else {
			handler.write(" ");
			handler.write(key);
			handler.write("=\"" + Utilities.escapeXML(value) + "\"");
		}
	}
	
}
