/*
 * Opens the output "document" element with a namespace chosen by source version, closes it on 3301
 * and echoes all other events.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class DocumentConverter extends AElementConverter
{

	public DocumentConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch(nEvent)
		{
			case 3300:
				// For a V3 source the opening tag carries a fixed namespace, while other sources
				// take theirs from getDocumentNamespace.
				if (m_Converter.IsSourceV3())
				{
					m_Converter.pushFsm(new _DocumentConverter(m_Converter));
					m_Converter.write("<document xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904\">");
				}
				else
					m_Converter.write("<document xmlns=\""+m_Converter.getDocumentNamespace()+"\">");
				break;
			case 3301:
				m_Converter.writeClose("document");
				m_Converter.popFsm();
				break;
			default:
				m_Converter.echoElement(nEvent);
		}
	}
}
