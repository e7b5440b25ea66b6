/*
 * General exception with status 500, set by the no-argument super constructor, that keeps the
 * source fault element it was built from.
 */
package com.norbevia.ccs.exceptions;

import org.dom4j.Element;

public class CCSAnnGeneralException extends CCSGeneralException
{

  private static final long serialVersionUID = 1L;
  Element m_sourceFault;

  public CCSAnnGeneralException(Element sourceFault)
  {
    super();
    m_sourceFault = sourceFault;
  }

  public Element getSourceFault()
  {
    return m_sourceFault;
  }

}
