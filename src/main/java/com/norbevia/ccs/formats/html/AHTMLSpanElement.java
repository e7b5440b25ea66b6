/*
 * Writes text either bare or wrapped in a span, depending on whether any id, style or drill data
 * was collected. It replaces the base event handling without calling it: it keeps its own id and
 * adds drill-through URLs resolved by the CSS preprocessor. writeSpan emits the start tag with id,
 * styles and drills, then context divs, the escaped text and the close tag, in that order.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;
import com.ibm.json.java.JSONArray;

/**
 * Span is special because it can be inlined if the span contains no style information.  
 *
 */

public class AHTMLSpanElement extends AHTMLElement {
	private static final String CLOSE_BRACKET = ">";
	private static final String DIV_O = "<span";
	public static final String DIV = "span";
	/**
	 * Shadows the inherited id; only this field is consulted when writing the span.
	 */
	private String id = null;
	private String drillURL = null;
	
	public AHTMLSpanElement(HTMLHandler handler) {
		super(handler);	
	}
	
	@Override
	public void reset() {
		super.reset();
		id = null;
	}

	protected void setID(String id) {
		this.id = id;
	}

	protected void writeSpan(String text) {
		// With no id, style or drill data, only the escaped text is written and no span is
		// produced.
		if (canInline() == true) {
			handler.write(handler.escapeIfNeeded(text));
			return;
		}
		
		handler.write(DIV_O);
		if (null != id) {
			handler.writeAttribute("id", CCSFormatter.encodeName(id)); //$NON-NLS-1$
		}
		writeStyles();
		if (!drills.isEmpty()) {
			handler.writeAttribute("drills", drills.toString(), "'");
		}
		handler.write(CLOSE_BRACKET);

		writeCtxes();

		handler.write(handler.escapeIfNeeded(text));
		handler.writeClose(DIV);
	}

	
	
	@Override
	public void processEvent(int event) {

		switch (event) {
		case 1010: {
			handler.RecordTextNodeOn();
			break;
		}
		case 1011: {
			setID(handler.getTextNode());
			handler.RecordTextNodeOff();
			break;	
		}
		case 2400: {
			handler.RecordTextNodeOn();
			break;
		}
		case 2401:
			addStyle();
			break;
		case 110016: {
			handler.RecordTextNodeOn();
			break;
		}
		case 110017: {
			// Resolves the recorded id to a URL and holds it until the parameters event.
			drillURL = getDrillURL(handler.getTextNode());
			break;
		}
		case 130100: {
			handler.RecordTextNodeOn();
			break;
		}
		case 130101: {
			String href = Utilities.escapeXML(handler.getTextNode());
			if (href.contains("DOWN")) {
				drills.put("down", href);
			} else {
				drills.put("up", href);
			}
			break;
		}
		case 130102: {
			handler.RecordTextNodeOn();			
			break;
		}
		case 130103: {
			// Parameters, if any, are appended as a query, so URL d with params a=1 gives d?a=1.
			// V3 collects every drill-through in an array; other versions keep only the latest as
			// a string.
			String url = drillURL;
			String params = handler.getTextNode();
			if (!params.isEmpty()) {
				url += "?" + params;
			}
			if (handler.getRequestVersion() == Constants.RequestVersion.V3) {
				JSONArray drillthroughs = (JSONArray) drills.get("drillthroughs");
				if (drillthroughs == null)
					drillthroughs = new JSONArray();
				drillthroughs.add(url);
				drills.put("drillthroughs", drillthroughs);
			} else {
				drills.put("drillthroughs", url);
			}

			break;
		}
		}
	}
	
	/*
	 * Check to make sure an inline span is appropriate.
	 */
	private boolean canInline() {
		//Can't remove the span if it contains style information
		if (styles.size() == 0 && id == null && drills.isEmpty())
			return true;
		return false;
	}
	
	private String getDrillURL(String drillId) {
		return ((CSSPreprocessor)handler.getPreProcessor()).getDrillURL(drillId);
	}
}
