/*
 * Fetches context items and metadata through a connector, caching the last context list and the
 * metadata map so repeated lookups skip the connector. setConverstion must run before any lookup,
 * and getContextItem before getMetadataItem, because only getContextItem loads the metadata map.
 */
package com.norbevia.ccs.context;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataItem;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;

public class ContextRetriever{
	
	private ContextList m_ContextList;
	public MetadataMap m_MetaMap = null;
	protected transient Norbevia8Connector m_Connector = null;
	protected Conversation m_Conv = null;

	
	public ContextItem getContextItem(String index) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException{
		
		// The list is replaced, not merged, whenever the requested index is missing from it, so
		// only the most recent fetch is kept.
		if (m_ContextList == null){
			m_ContextList = m_Connector.getContext(m_Conv, null, new String[]{index});
		}
		else if (m_ContextList.getContextItem(index) == null){
			m_ContextList = m_Connector.getContext(m_Conv, null, new String[]{index});
		}
		
		// Metadata is loaded on the first call and reused by all later calls.
		if (m_MetaMap == null){
			m_MetaMap = m_Connector.getMetadata(m_Conv, null);
		}
	
		
		return m_ContextList.getContextItem(index);
		
	}
	
	public void setConverstion(Conversation c, Norbevia8Connector connector){
		m_Conv = c;
		m_Connector = connector;
	}
	
	
	public MetadataItem getMetadataItem(String key){
		return m_MetaMap.getMetadataItem(key);
	}
	
	
	
}
