/*
 * Authentication exception with status 403, set through super(), that also keeps a CAM exception
 * element for callers to read back.
 */
package com.norbevia.ccs.exceptions;

import org.dom4j.Element;

public class CCSAnnAuthenticationException extends CCSAuthenticationException
{

  Element m_CAMException;

  public CCSAnnAuthenticationException(Element camException)
  {
    super();
    m_CAMException = camException;
  }

  public Element getCAMException()
  {
    return m_CAMException;
  }

}
