/*
 * Carries per-conversation state: a BiBusHeader, a string-keyed property map and an attachment
 * held in a transient field, so serialization leaves it out. The static helpers store an
 * AsynchRequest as separate property entries and rebuild it from them. embedImagesUpdate records
 * the image-embedding flag and, when it is on, copies the session cookies into the header's
 * session section.
 */
package com.norbevia.ccs.service;

import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CookieVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SetCookieVar;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.httpclient.Cookie;

public class Conversation implements Serializable
{

  /**
   * Marker stored under the plain key when a null request was serialized.
   */
  private static final String NULL_VALUE = "NULL";
  private static final String STATE_DATA_KEY = ".stateData";
  private static final String SPECIFICATION_KEY = ".specification";
  private static final String PARAMETERS_KEY = ".parameters";
  private static final String OPTIONS_KEY = ".options";
  private static final String SEARCH_PATH_KEY = ".searchPath";
  private static final String OPERATION_KEY = ".operation";
  
	private static final long serialVersionUID = -5468735786439L;

	public AsynchRequest m_Req;

  private BiBusHeader m_Hdr;
  /**
   * Free-form storage, including the flattened request entries written under key-plus-suffix
   * names.
   */
  private HashMap  properties = new HashMap();

  /**
   * Transient, so a deserialized conversation has no attachment until setAttachement is called
   * again.
   */
  private transient ManagedAttachment attachment;

  public Conversation (BiBusHeader Hdr)
  {
    this.m_Hdr = Hdr;
  }

  public void setHeader(BiBusHeader Hdr)
  {
      this.m_Hdr = Hdr;
  }

  public BiBusHeader getHeader()
  {
    return m_Hdr;
  }

  public void setProperty(String key, Object property)
  {
    properties.put(key, property);
  }

  public Object getProperty(String key)
  {
    return properties.get(key);
  }

  public void removeProperty(String key)
  {
    properties.remove(key);
  }

  public void setAttachement(ManagedAttachment attach)
  {
    attachment = attach;
  }

  public ManagedAttachment getAttachment()
  {
    return attachment;
  }

  /**
   * Stores each request field under the key plus a suffix; for key "req" the name goes under
   * "req.operation".
   */
  public static void serializeAsyncRequest(Conversation conv, AsynchRequest req, String key)
  {
    // A null request leaves only the NULL marker under the plain key.
    if (req == null)
    {
      conv.setProperty(key, NULL_VALUE);
      return;
    }
    conv.setProperty(key + OPERATION_KEY, req.getName());
    conv.setProperty(key + SEARCH_PATH_KEY, req.getObjectPath());
    conv.setProperty(key + OPTIONS_KEY, req.getOptions());
    conv.setProperty(key + PARAMETERS_KEY, req.getParameters());
    conv.setProperty(key + SPECIFICATION_KEY, req.getSpecification());
    conv.setProperty(key + STATE_DATA_KEY, req.getStateData());
    // Clears any NULL marker left by an earlier null request stored under this key.
    conv.removeProperty(key);
  }

  public static AsynchRequest deserializeAsyncRequest(Conversation conv, String key)
  {
    // Any value at the plain key means a null request was stored, so null is returned; otherwise
    // the request is rebuilt from the suffixed entries.
    String val = (String)conv.getProperty(key);
    if (val != null)
      return null;

    AsynchRequest asyncreq = new AsynchRequest();
    asyncreq.setName((String)conv.getProperty(key + OPERATION_KEY));
    asyncreq.setObjectPath((SearchPathSingleObject)conv.getProperty(key + SEARCH_PATH_KEY));
    asyncreq.setOptions((Option[])conv.getProperty(key + OPTIONS_KEY));
    asyncreq.setParameters((ParameterValue[])conv.getProperty(key + PARAMETERS_KEY));
    asyncreq.setSpecification((AsynchSpecification[])conv.getProperty(key + SPECIFICATION_KEY));
    asyncreq.setStateData((XmlEncodedXML)conv.getProperty(key + STATE_DATA_KEY));
    return asyncreq;
  }
  
  /**
   * Always records the flag. Cookie data is copied only when embedding is on and the session
   * returns a non-null cookie array.
   */
  public void embedImagesUpdate(boolean bEmbedImages, CommandSession pSession, MessageContext pContext)
  {
      this.setProperty("embedImages", new Boolean(bEmbedImages));
      if(bEmbedImages)
      {
    	  Cookie cookies[]=pSession.getCookies();
    	  if (null != cookies) {
    		  this.setProperty("cookies", cookies);
    		  //Create CookieVars from the session cookies
    		  CookieVar cookieVars[] = new CookieVar[cookies.length];
    		  SetCookieVar lCookieSetVars[] = new SetCookieVar[cookies.length];
    		  for(int i=0;i < cookies.length; i++) {
    			  Cookie cookie = cookies[i];
    			  String domain=cookie.getDomain();
    			  String name=cookie.getName();
    			  String path=cookie.getPath();
    			  boolean secure=cookie.getSecure();
    			  String value=cookie.getValue();
    			  cookieVars[i]=new CookieVar(name, value);
    			  lCookieSetVars[i]=new SetCookieVar(domain, -1, name, path, secure, value);
    		  }  		 	

    		  // The header and its session section must already exist; their cookie arrays are
    		  // replaced with the new ones.
    		  HdrSession hdrs = this.getHeader().getHdrSession();
    		  hdrs.setCookieVars(cookieVars);
    		  hdrs.setSetCookieVars(lCookieSetVars);
    	  }
      }
  }
}
