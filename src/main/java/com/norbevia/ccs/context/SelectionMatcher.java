/*
 * Builds one Selection per annotation child of the given element and answers which annotation ids
 * a drill string matches. m_selections and m_guids are parallel lists filled in the same loop, so
 * index i of each refers to the same annotation. All selections share one ContextRetriever, so a
 * context or metadata fetch made for one is reused by the next.
 */
package com.norbevia.ccs.context;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class SelectionMatcher {

	
	ContextRetriever m_retriever = new ContextRetriever();
	List<Selection> m_selections;
	List<String> m_guids;
	
	public SelectionMatcher(Conversation c, Norbevia8Connector connector, Element dom) throws CCSGeneralException{
		m_retriever.setConverstion(c, connector);
		m_selections = new ArrayList<Selection>();
		m_guids = new ArrayList<String>();
		
		populateSelections(dom);
	}
	
	
	@SuppressWarnings("unchecked")
	public void populateSelections(Element dom) throws CCSGeneralException{
		
		// Each annotation needs context/selections and an id child; a missing one throws out of
		// the loop, leaving earlier annotations already added.
		for (Element annotationRoot : (List<Element>)dom.elements("annotation"))
		{
			Element context = annotationRoot.element("context");
			Element ids = context.element("selections");
			Selection selection = new Selection(ids, m_retriever);
			m_selections.add(selection);
			Element g = annotationRoot.element("id");
			m_guids.add(g.getText());
		}
	}

	
	public List<String> getIds(String drill){
		
		List<String> ret = new ArrayList<String>();
		
		for (int i=0; i < m_selections.size(); i++){
			Selection s = m_selections.get(i);
			if (s.isContextMatch(drill))
				ret.add(m_guids.get(i));
		}
		
		return ret;
	}
	
}
