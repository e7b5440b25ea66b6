/*
 * Writes the outer frame of an HTML page: doctype, html tag, a head holding every preprocessed CSS
 * style group, and the body. In accessibility mode it also adds a lang attribute, the report name
 * as title, a hidden-until-focused skip link inside a navigation div, and a main div that stays
 * open until the end event closes it before body and html. Version and flag text nodes are stored
 * as handler globals, and the page start event pushes an HTMLPage state and replays the event to
 * it.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.content.StyleGroup;
import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.service.CCLMessage;

import java.util.Iterator;

/**
 * Handles start and end tags for a HTML document.
 */
public class HTMLDocument extends AHTMLElement {

    /**
     * The %REPORT_TITLE% placeholder is replaced in writePreProcessedStyles with the report name
     * in accessibility mode, otherwise with an empty string.
     */
    private static final String STYLE_HEAD_START = "<head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=11\"/><title>%REPORT_TITLE%</title><style type=\"text/css\">";
    private static final String STYLE_HEAD_CLOSE = "</style></head>";
    private static final String HTML = "html";
    private static final String BODY = "body";
    private static final String BODY_START = "<body";
    private static final String HTML_START = "<html";
    private static final String HTML_DOCTYPE = "<!DOCTYPE HTML>";
    private static final String XML_DECLARATION = "";
    private static final String HTML_LANG = " lang";
    /**
     * Keeps the skip link off-screen at -9999px until it takes focus, when it moves to the
     * top-left corner.
     */
    private static final String STYLE_SKIPTOMAIN = ".showOnFocus {position:absolute;top:-9999px;left:-9999px;} .showOnFocus:focus {background-color:#ffffff; border-bottom-left-radius:4px; border-bottom-right-radius: 4px;border-color: #999999;border-style: solid;border-width: 0 4px 4px;box-shadow: 2px 2px 3px #bababa;font-size: 70%;top: 0px;left: 0px;padding: 5px;position:absolute;}";
    /**
     * Targets the maincontent id given to the main div in startHTMLDocument; %SKIPTOMAIN% becomes
     * the localized SKIP_TO_MAIN message.
     */
    private static final String ANCHOR_SKIPTOMAIN = "<a href=\"#maincontent\" tabindex=\"0\" class=\"showOnFocus\">%SKIPTOMAIN%</a>";

    /**
     * Constuctor takes handler.
     *
     * @param handler the handler used by this state
     */
    public HTMLDocument(HTMLHandler handler) {
        super(handler);
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.html.AHTMLElement#processEvent(int)
     */
    public void processEvent(int evt) {
        switch (evt) {
            case 3100 :
                handler.RecordTextNodeOn();
                break;
            case 3101 :
                handler.setGlobal("versionBase", handler.getTextNode());
                break;
            case 3300:
                this.startHTMLDocument();
                break;
            case 3301:
                this.endHTMLDocument();
                break;
            case 19010:
                handler.RecordTextNodeOn();
                break;
            case 19011:
                // The recorded text names a global, which is set to the string "true".
                handler.setGlobal(handler.getTextNode(), "true");
                handler.RecordTextNodeOff();
                break;
            case 2800:
                // create the Page to handle rest of processing
                handler.pushFsm(new HTMLPage(handler));
                // Replays the start event so the new HTMLPage, now on top of the stack, processes
                // it too.
                handler.injectEvent(evt);
                break;
        }
    }

    /* (non Javadoc)
     * end html document
     */
    protected void endHTMLDocument() {
    	if (handler.isGeneratingA11Y()) {
    		// Closes the main div that startHTMLDocument opened in accessibility mode, keeping the
    		// nesting valid.
    		handler.writeClose("div");
    	}
        handler.writeClose(BODY);
        handler.writeClose(HTML);
        // pop this element off the stack
        handler.popFsm();
    }

    /* (non Javadoc)
     * start a html document
     */
    protected void startHTMLDocument() {
        handler.write(XML_DECLARATION);
        handler.write(HTML_DOCTYPE);
        handler.write(HTML_START);
        if (this.handler.isGeneratingA11Y()) {
        	// The lang attribute is written only in accessibility mode, before the html tag's
        	// closing bracket.
        	writeLang();
        }
        handler.write(">");
        this.writePreProcessedStyles();
        handler.write(BODY_START);
        handler.write(">");
        if (this.handler.isGeneratingA11Y()) {
        	// The navigation div is closed right after the skip link, while the main div is left
        	// open for the report body.
        	handler.write("<div");
        	handler.writeAttribute("role", "navigation");
        	handler.write(">");
        	String skiptomain = ANCHOR_SKIPTOMAIN.replace("%SKIPTOMAIN%", CCLMessage.getResMessage("SKIP_TO_MAIN", handler.getProductLocale()));
        	handler.write(skiptomain);
        	handler.writeClose("div");
        	handler.write("<div");
        	handler.writeAttribute("id", "maincontent");
        	handler.writeAttribute("role", "main");
        	handler.write(">");
        }
    }
    
    private void writeLang() {
    	CSSPreprocessor cssPreprocessor = (CSSPreprocessor)handler.getPreProcessor();
    	// Without a preprocessor no lang is written; otherwise an empty language falls back to the
    	// product locale's string, or to an empty value if there is no locale.
    	if (cssPreprocessor != null) {
    		String pLang = cssPreprocessor.getLang();
    		if (pLang == null || "".equals(pLang)) {
    			pLang = (handler.getProductLocale() != null) ? handler.getProductLocale().toString(): "";
    		}
    		handler.writeAttribute(HTML_LANG, pLang);
    	}
    }

    /**
     * Writes the output stylesheet to the stream with any pre processed styles.
     */
    protected void writePreProcessedStyles() {
        CSSPreprocessor cssPreprocessor = (CSSPreprocessor)this.handler.getPreProcessor();
        String startTag = STYLE_HEAD_START;
        String repTitle = "";
        if (this.handler.isGeneratingA11Y()) {
        	repTitle = this.handler.getReportName() != null? this.handler.getReportName(): "";
        }
        startTag = startTag.replace("%REPORT_TITLE%", repTitle);
        handler.write(startTag);
        this.writeCssStyles(cssPreprocessor);
        if (this.handler.isGeneratingA11Y()) {
        	handler.write(STYLE_SKIPTOMAIN);
        }
        handler.write(STYLE_HEAD_CLOSE);
    }

    /**
     * Writes css to the current handler.
     *
     * @param cssPreprocessor the styles to write.
     */
    protected void writeCssStyles(CSSPreprocessor cssPreprocessor) {
        // Each style group's CSS is appended in iterator order, inside the style element opened by
        // STYLE_HEAD_START.
        if (cssPreprocessor.getStyleCount()>0)  {
            for (Iterator i=cssPreprocessor.getStyleIterator(); i.hasNext();) {
                StyleGroup sg = (StyleGroup)i.next();
                String cssStyles = sg.generateCSS(false);
                handler.write(cssStyles);
            }
        }
    }

}
