package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.utility.Utilities;

/**
 * Base for HTML table elements.
 *
 * For accessible outputs, writes the role and aria-describedby attributes
 * and a hidden span holding the table summary text.
 */
public class AHTMLTableElement extends AHTMLElement {
	protected static final String TABLE = "table"; //$NON-NLS-1$
	protected static final String TABLE_ROW = "tr"; //$NON-NLS-1$
	protected static final String TABLE_BEGIN = "<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\""; //$NON-NLS-1$
	boolean startTagClosed = false;
	protected boolean isLayoutTable = false;  // is this is a layout table (no summary)?
	protected StringBuffer summaryText = null;  // any summary text
	protected String summaryId = ""; 

	public AHTMLTableElement(HTMLHandler handler) {
		super(handler);
	}

	protected void closeStartTag() {
		if (startTagClosed == false) {
			startTagClosed = true;
			writeStyles();
			handler.write(">"); //$NON-NLS-1$
			writeCtxes();
		}
	}

	@Override
	public void processEvent(int event) {

		super.processEvent(event);
		if (handler.isGeneratingA11Y()) {
			switch (event) {

			case 150052: {
				handler.RecordTextNodeOn();
				break;
			}
			case 150053: {
				String textNode = handler.getTextNode();
				handler.RecordTextNodeOff();
				if ("true".equals(textNode)) { //$NON-NLS-1$
					isLayoutTable = true;
				}
				break;
			}
			case 150200: {
				handler.RecordTextNodeOn();
				break;
			}
			case 150201: {
				summaryText = new StringBuffer();
				summaryText.append(handler.getTextNode());
				handler.RecordTextNodeOff();
				break;
			}
			}
		}
	}

	/*
	 * Table borders are collapsed.
	 */
	@Override
	protected String getAdditionalStyleAttributes() {
		return ("border-collapse:collapse; "); //$NON-NLS-1$
	}

	protected void writeTableSummaryId() {
		summaryId = handler.generateUniqueID("ID_SUMMARYTEXT_"); //$NON-NLS-1$
		/* ARIA spec for complex table defines the attribute as below */
		handler.writeAttribute("aria-describedby", summaryId); //$NON-NLS-1$
	}

	protected void writeTableSummary() {
		if (summaryText == null) {
			summaryText = new StringBuffer();
		}
		String summary = SPAN_SUMMARY.replace("%ID%", summaryId).replace("%SUMMARY_TEXT%", Utilities.escapeXML(summaryText.toString()));  //$NON-NLS-1$//$NON-NLS-2$
		handler.write(summary);
	}

	protected void handlePendingRoleAttributeWriting() {
		handler.stopPendingBuffer();
		if (isLayoutTable == true) { // Don't summarize layout tables
			handler.writeAttribute("role", "presentation"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			handler.writeAttribute("role", "grid"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		writeTableSummaryId();

		// For accessible report, send the pending buffer
		// after adding the role attribute
		handler.flushPendingBuffer();

		// Followed by the summary text
		writeTableSummary();
	}

	@Override
	public void reset() {
		super.reset();
		this.startTagClosed = false;
		this.isLayoutTable = false;
		this.summaryText = null;
	}

}
