/*
 * Writes the document root. For a version-2 source it pushes a _DocumentConverter and writes a
 * fixed namespace; otherwise it takes the namespace from getDocumentNamespace. Event 3301 writes
 * the closing document tag and pops this converter.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class DocumentConverter extends AElementConverter {
	public DocumentConverter(LDXV2ToV3Converter p_Converter) {
	
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {

		case 3300:{
			if(m_Converter.IsSourceV2()){
				m_Converter.pushFsm(new _DocumentConverter(m_Converter));
				// The root goes out as raw text through write, not writeOpen, so that it can carry
				// the xmlns attribute.
				m_Converter.write("<document xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310\">");
			}else{
					m_Converter.write("<document xmlns=\"" + m_Converter.getDocumentNamespace() +"\">");
			}
		}

			break;
		case 3301:
				m_Converter.writeClose("document");
				m_Converter.popFsm();
			break;
		default:{
				m_Converter.echoElement(p_iEventType);
			}
		}
	}

}
