/*
 * Renders HTML fragments with client-side annotations attached. The two-argument constructor
 * installs an ANHTMLObserver state machine and a CSS preprocessor. It then opens an annotation
 * session for the provider's store. The document and filter-result elements call writeAnnotations
 * after opening their divs. The annotations are then emitted as an escaped attribute on an empty
 * div. If the session cannot be built, the failure is only printed, and the annotation field stays
 * null.
 */
package com.norbevia.ccs.formats.annotatedhtml;

import com.norbevia.ccs.annotations.AAnnotationSession;
import com.norbevia.ccs.annotations.AnnotationSession;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.formats.htmlfragment.HTMLFragmentHandler;
import com.norbevia.ccs.service.Conversation;

import java.io.IOException;

public class AnnotatedHTMLHandler extends HTMLFragmentHandler
{
    ContentProvider m_provider;
    AAnnotationSession m_annotations;
    
    /**
     * Leaves provider and annotations null; writeAnnotations then writes nothing.
     */
    public AnnotatedHTMLHandler()
    {
        m_provider = null;
        m_annotations = null;
    }
    
    public AnnotatedHTMLHandler(ContentProvider provider, Conversation conversation)
    {
        SetFsm(new ANHTMLObserver(this));
        preprocessor = new CSSPreprocessor();
        m_provider = provider;
        
        //  get client-side annotation request
        try {
            // The store ID is wrapped as a search-path expression; a store ID of abc gives
            // storeID("abc").
            String param = "storeID(\"" + m_provider.getStoreID() + "\")";
            // The "versionPath" property is cast to String, so any other type throws
            // ClassCastException here. The deserialized "primary" request and the conversation
            // header go to the session unchanged.
            m_annotations = new AnnotationSession(param, null, (String) conversation.getProperty("versionPath"),
                    Conversation.deserializeAsyncRequest(conversation, "primary"), conversation.getHeader());
        } catch ( CCSGeneralException e ) {
            // Failures are printed and not rethrown, so construction still succeeds with
            // m_annotations left null.
            e.printStackTrace();
        } catch ( CCSAuthenticationException e ) {
            e.printStackTrace();
        }
    }
    
    public void writeAnnotations()
    {
        // No annotation session could be made: the page goes out without annotations.
        if (m_annotations == null)
        {
            return;
        }
        try
        {
            // The annotations are fetched before anything is written, so a failure leaves no
            // unterminated div or attribute behind.
            String annotations = m_annotations.getAnnotations();
            m_OutputWriter.write("<div");
            // The attribute value is delimited by single quotes. That is why escapeAttribute turns
            // ' into &#39;: otherwise an apostrophe in the annotations would end the value early.
            m_OutputWriter.write(" annot='");
            m_OutputWriter.write(escapeAttribute(annotations));
            m_OutputWriter.write("'></div>");
            m_OutputWriter.flush();
        } catch ( CCSGeneralException e ) {
            // Every failure is printed and swallowed, so the caller carries on rendering the rest
            // of the page.
            e.printStackTrace();
        } catch ( CCSAuthenticationException e ) {
            e.printStackTrace();
        } catch ( CCSPromptException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes the five XML-special characters; for example a'b&c becomes a&#39;b&amp;c. An empty
     * string returns empty, and null throws.
     */
    private static String escapeAttribute(String value)
    {
        // The initial capacity is the input length; each escape lengthens the output, and the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            switch (ch)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
