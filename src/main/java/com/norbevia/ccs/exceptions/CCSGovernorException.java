/*
 * An IOException that carries a message plus parameter strings for it, which getParms returns. The
 * no-argument form leaves both null.
 */
package com.norbevia.ccs.exceptions;

import java.io.IOException;

public class CCSGovernorException extends IOException
{
  private String []   m_sParms = null;
  
  public CCSGovernorException()
  {
		super();
	}

	/**
	 * @param message	A message for this exception
	 */
  public CCSGovernorException(String message, String [] sParms)
  {
    super(message);
    m_sParms = sParms;
  }
  
	public String [] getParms()
  {
	return m_sParms;
  }
}
