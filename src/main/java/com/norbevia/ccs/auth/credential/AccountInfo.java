/*
 * Wraps an account's search path and default name as two string children and writes them as
 * accountID and displayName elements under one parent. Both values are checked in the constructor,
 * so a missing one fails there and not during serialization.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.StringProp;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class AccountInfo extends AComplexElement
{
    private final static String DISPLAY_NAME = "displayName";
    private final static String ACCOUNT_ID = "accountID";

    /**
     * A null search path, a null default name or a null name value raises INVALID_ACCOUNT with
     * HTTP 500. The ternary lets a null default name reach that check instead of throwing
     * NullPointerException.
     */
    public AccountInfo(Account AccountObj) throws CCSGeneralException{
        children.put(ACCOUNT_ID, stringProptoElement(AccountObj.getSearchPath()));
        children.put(DISPLAY_NAME, stringElement(AccountObj.getDefaultName() == null ? null : AccountObj.getDefaultName().getValue()));
    }
    public StringElement stringProptoElement(StringProp prop) throws CCSGeneralException {
        if(prop == null)
            throw new CCSGeneralException("INVALID_ACCOUNT", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        
        return new StringElement(prop.getValue());
    }
    
    public StringElement stringElement(String prop) throws CCSGeneralException {
        if(prop == null)
            throw new CCSGeneralException("INVALID_ACCOUNT", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        
        return new StringElement(prop);
    }
           
    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        // The first argument becomes the parent element's local name, not a prefix.
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        ele.add(getChild(ACCOUNT_ID).toElement(ACCOUNT_ID, namespace));
        ele.add(getChild(DISPLAY_NAME).toElement(DISPLAY_NAME, namespace));
        return ele;
    }
}
