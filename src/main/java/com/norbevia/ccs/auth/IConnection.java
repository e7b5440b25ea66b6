/*
 * Declares the session operations the authentication layer uses: logging on and off, checking
 * whether authentication finished, building credential prompts and account details, and moving
 * header state between a client envelope and the service, including Set-Cookie headers for the
 * response.
 */
package com.norbevia.ccs.auth;

import com.norbevia.ccs.auth.credential.AccountInfo;
import com.norbevia.ccs.auth.credential.Credential;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

public interface IConnection {

    public void logon(Credential credential) throws CCSGeneralException;

    public void logoff() throws CCSGeneralException;

    public boolean isAuthenticationComplete();

    public Credential generateCredentialPrompt() throws CCSGeneralException;

    public void populateServiceHeader(BIBusEnvelope bibusEnvelope);

    public void populateClientHeader(BIBusEnvelope bibusEnvelope);

    public AccountInfo generateAccountInfo() throws CCSGeneralException;

    public void queryUserAccount();

    public void setClientCookies(MessageContext mc);

}
