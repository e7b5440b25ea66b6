/*
 * Handles events inside a block: 2300 pushes a fresh element handler from the converter, and 16401
 * pops this handler off.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class BlockConverter extends AElementConverter
{

	public BlockConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int eventId)
	{
		switch (eventId)
		{
			case 16401: 
			{
				m_Converter.popFsm();
				break;
			}
			case 2300: 
			{
				this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
				break;
			}
			default: break;
		}
	}

}
