/*
 * Formatter that drives HTML output and holds settings the element classes query while writing. It
 * starts with an HTMLObserver as the active state machine and a CSSPreprocessor. Whether styles
 * are inlined comes from the conversation's inlineStyles property. The CSS suffix is forwarded to
 * the preprocessor. Unique ids come from a counter in a states object that handlers can share.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

public class HTMLHandler extends CCSFormatter {

    protected boolean m_inlineStyles = false;
    protected String m_cssSuffix = "";

    /**
     * Holds the id counter. shareStates replaces it with another handler's object, so both
     * handlers draw ids from one sequence.
     */
    HTMLGenerationStates states = new HTMLGenerationStates();

    public HTMLHandler() {
        SetFsm(new HTMLObserver(this));
        this.preprocessor = new CSSPreprocessor();
    }

    public void setPreProcessor(CCSFormatter preProcessor) {
        this.preprocessor = preProcessor;
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.m_conversation = conversation;
        if (m_conversation != null) {
            // The current value is passed as the fallback when the property cannot supply one.
            m_inlineStyles = Utilities.parseOptionalObjectBoolean(m_conversation.getProperty("inlineStyles"),
                    m_inlineStyles);
        }
    }

    public boolean useInlineStyles() {
        return m_inlineStyles;
    }

    protected boolean isHTMLFragment() {
        return false;
    }

    public boolean isGeneratingA11Y() {
        // Accessibility markup is produced only for V3 requests that have accessibility features
        // enabled.
        return getIsAccessibilityFeaturesEnabled() && getRequestVersion() == Constants.RequestVersion.V3;
    }

    public void shareStates(HTMLHandler handler) {
        states = handler.states;
    }

    public String generateUniqueID(String uniqueIDPrefix) {

        // Pre-increments the shared counter. With prefix "id" and a counter of 0, the first call
        // returns "id1" and the next returns "id2".
        return uniqueIDPrefix + ++(states.unique_html_id);
    }

    public String getCssSuffix() {
        return m_cssSuffix;
    }

    @Override
    public void setCssSuffix(String suffix) {
        // A null suffix is stored as an empty string, both here and in the preprocessor.
        if (suffix == null) {
            suffix = "";
        }
        m_cssSuffix = suffix;
        preprocessor.setCssSuffix(m_cssSuffix);
    }

}
