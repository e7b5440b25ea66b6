/*
 * Holds an ordered list of credential fields and writes each one out as a credentialElements
 * child. The list is built either from a login prompt carried by a CAMException or from a parsed
 * request element. The Vector is filled in sequence, so the order of the source's display objects
 * or elements is kept.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.CAMException;
import com.norbevia.developer.schemas.bibus._3.DisplayObject;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class Credential implements IAuthElement{

    private final static String CREDENTIAL_ELEMENTS = "credentialElements";
    Vector credentialElements = new Vector();

    public Credential()
    {}

    public Credential(CAMException camException) throws CCSGeneralException
    { 
        // Null display objects mean the prompt has no fields to collect, which is reported as
        // CRN_INVALID_LOGINREQ_RESP with HTTP 400.
        DisplayObject[] displayObjs = camException.getPromptInfo().getDisplayObjects();
        if (displayObjs == null )
        {
            throw new CCSGeneralException("CRN_INVALID_LOGINREQ_RESP", HttpServletResponse.SC_BAD_REQUEST);
        }

        for(int i = 0; i < displayObjs.length; i++)
        {
            // the action prompt is not a credential field
            if (!displayObjs[i].getName().equals("h_CAM_action"))
            {
                credentialElements.add(new CredentialElement(displayObjs[i]));
        }
    }
    }

    public Credential(Element requestCredential) throws CCSGeneralException
    {
        // Only direct children named credentialElements are read, so an element with none gives an
        // empty credential, not an error.
        List credentials = requestCredential.elements(CREDENTIAL_ELEMENTS);
        for(Iterator i = credentials.iterator(); i.hasNext();)
        {
            Element next = (Element)i.next();
            credentialElements.add(new CredentialElement(next));
        }        
    }

    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        for(Iterator i = credentialElements.iterator(); i.hasNext();)
        {
            CredentialElement next = (CredentialElement)i.next();
            ele.add(next.toElement(CREDENTIAL_ELEMENTS, namespace));            
        }
        return ele;
    }

    /**
     * Returns a new array of CredentialElement objects typed as Object, so callers must cast each
     * entry.
     */
    public Object[] getElements()
    {
        return credentialElements.toArray();
    }
}
