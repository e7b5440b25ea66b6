/*
 * Builds a SelectionMatcher once from the session's annotation specs. Each append call then looks
 * up the ids for a uuid and writes each one inside an annURL element, all wrapped in a single
 * annots element.
 */
package com.norbevia.ccs.filter.appenders;

import com.norbevia.ccs.annotations.AnnotationConnector;
import com.norbevia.ccs.annotations.AnnotationSession;
import com.norbevia.ccs.context.SelectionMatcher;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 *  Writes the annotation URLs that match a given id into the LDX output,
 *  using the annotation specs of the session.
 */
public class  AnnotationAppender {
	
	SelectionMatcher	m_matcher;

	public AnnotationAppender(String ccsSessionId, Conversation conversation, Norbevia8Connector c8c)
			throws CCSGeneralException, CCSAuthenticationException {
		AnnotationSession annotationSession = new AnnotationSession(ccsSessionId, null, null);
		AnnotationConnector annotationConnector = new AnnotationConnector();
		Element annotationSpecs = annotationConnector.getAnnotationSpecs(annotationSession);
		// The matcher is built only here, so every later append call reuses the specs fetched at
		// construction.
		m_matcher = new SelectionMatcher(conversation, c8c, annotationSpecs);

	}

	public void append(String uuid, LdxHandler hdlr) {

		List<String> ids = m_matcher.getIds(uuid);
		
		// Returning early when no ids match keeps an empty annots element out of the output.
		if (ids.size() == 0) {
			return;
		}
		hdlr.writeOpen ("annots");
		Iterator<String> itr = ids.iterator ();
		while (itr.hasNext()) {
			hdlr.writeOpen ("annURL");
			hdlr.write (itr.next());
			hdlr.writeClose ("annURL");
		}
		hdlr.writeClose ("annots");
	}
}
