/*
 * Converts a text item: 2500 opens an item and starts echo, and 2501 closes txt and item, stops
 * echo and pops this converter. Text recorded between 1080 and 1081 is kept in val.
 * writeFmtValIfNecessary writes it once as a fmtVal element, unless token 3800 came first. In
 * C8_4_OEM mode, text recorded between 17600 and 17601 sets the drill flags, which 2501 writes
 * inside an extension.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class TxtConverter  extends AElementConverter{

	boolean canDrillUp = false;
	boolean canDrillDown = false;
	String val = "";
	/**
	 * Set by 3800 or by the first fmtVal write, so each instance writes at most one fmtVal
	 * element.
	 */
	boolean fmtValExists = false;
	public TxtConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {

		switch (token) {
		case 1080:
			m_Converter.RecordTextNodeOn();
			break;
		case 1081:
			val = m_Converter.getTextNode();
			break;
		case 2500:
			m_Converter.writeOpen("item");
			m_Converter.setEchoMode(true);
			break;
		case 2501:
			// Called first so that any pending fmtVal comes before the extension and the closing
			// tags.
			writeFmtValIfNecessary();	
			if(m_Converter.compatability == Constants.Compatibility.C8_4_OEM)
			{	
				if((canDrillDown || canDrillUp)) {
					m_Converter.writeOpen("extension");
					if (canDrillUp){ 
						m_Converter.writeElement("canDrillUp", "true");
					}
					if (canDrillDown) {
						m_Converter.writeElement("canDrillDown", "true");
					}
					m_Converter.writeClose("extension");
				}
			}
			m_Converter.writeClose("txt");
			m_Converter.writeClose("item");
			m_Converter.setEchoMode(false);
			m_Converter.skipLastElement();
			m_Converter.popFsm();
			break;
		case 3800:
			fmtValExists = true;
			break;
		case 17200:
			writeFmtValIfNecessary();
			m_Converter.setEchoMode(false);	
			m_Converter.skipLastElement();
			break;
		case 17201:
			m_Converter.setEchoMode(true);
			m_Converter.skipNextElement();
			break;
		case 17500:
			if (m_Converter.compatability == Constants.Compatibility.C8_4_OEM) {
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
			}
				break;
		case 17501:
			if (m_Converter.compatability == Constants.Compatibility.C8_4_OEM) {
				m_Converter.setEchoMode(true);
				m_Converter.skipNextElement();
			}
				break;
		case 17600:
		{
			if (m_Converter.compatability == Constants.Compatibility.C8_4_OEM) {
				m_Converter.RecordTextNodeOn();			
			} 
		}
			break;
		case 17601:
		{
			if (m_Converter.compatability == Constants.Compatibility.C8_4_OEM) {
				String spec = m_Converter.getTextNode();
			// Any text other than UP or DOWN leaves both flags unchanged.
			if(spec.equals("UP")) {
					canDrillUp = true;
				} else if(spec.equals("DOWN")){
					canDrillDown = true;
				}
				
			}
		}
			break;
		case 20000:
		case 21000:
		case 22000:
		case 23000:
			// There is no break here, so these cases fall into default after writing fmtVal.
			writeFmtValIfNecessary();
		default:
			break;
				
		}
	}
	private void writeFmtValIfNecessary()
	{
		if(!fmtValExists)
		{
			fmtValExists = true;
			m_Converter.writeElement("fmtVal", val);
		}
	}
}
