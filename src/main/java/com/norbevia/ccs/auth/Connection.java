/*
 * Manages one authenticated session against a content manager web service by keeping the session
 * state in the biBusHeader SOAP header of an Axis stub. Construction connects, obtains the service
 * proxy and queries the current account. populateServiceHeader copies passport, cookies,
 * preferences and environment from an incoming envelope into that header before service calls, and
 * populateClientHeader and setClientCookies copy the header's results back out. Header reads go
 * through getServiceBIBus, which prefers the last response header, and writes go through
 * setServiceBIBus, which replaces all stub headers. logon and queryUserAccount refresh
 * userAccount, which generateAccountInfo requires.
 */
package com.norbevia.ccs.auth;

import com.norbevia.ccs.auth.credential.AccountInfo;
import com.norbevia.ccs.auth.credential.Credential;
import com.norbevia.ccs.auth.credential.CredentialElement;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.norbevia.developer.schemas.bibus._3.CookieVar;
import com.norbevia.developer.schemas.bibus._3.EnvironmentVar;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SetCookieVar;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;
import com.norbevia.pogo.pdk.common.UserCapabilityCache;
import com.norbevia.pogo.util.CROneCookie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.InternetHeaders;

import org.apache.axis.client.Stub;
import org.apache.axis.encoding.Base64;
import org.apache.axis.message.SOAPHeaderElement;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@SuppressWarnings("deprecation")
public class Connection implements IConnection {

    /**
     * Connector that opens the report server connection, runs content manager queries and supplies
     * cmService.
     */
    private Norbevia8Connector m_connector;

    /**
     * Service proxy; it is cast to an Axis Stub so the biBusHeader can be read and replaced on it.
     */
    ContentManagerService_PortType cmService;

    /**
     * Account found by the latest queryUserAccount, or null when that query failed or returned no
     * Account.
     */
    Account userAccount;

    /**
     * Browser locale derived from HTTP_ACCEPT_LANGUAGE in copyEnvToService; it stays null until an
     * envelope carrying that variable has been copied, and it fills in locales the account leaves
     * unset.
     */
    private String browserDefaultLocale;

    /**
     * Any failure while connecting, fetching the proxy or in init, including init's own exception,
     * is rewrapped as CRN_CONNECT_ERROR with status 500.
     */
    public Connection() throws CCSGeneralException {
        try {
            m_connector = new Norbevia8Connector();
            m_connector.connectToReportServer();
            cmService = m_connector.getNorbeviaCMService();
            init();
        } catch (Exception ex) {
            throw new CCSGeneralException("CRN_CONNECT_ERROR", ex, 500);
        }
    }

    /**
     * Same sequence as the no-argument constructor but with a supplied connector, which is
     * connected again here; a null connector also ends up as CRN_CONNECT_ERROR through the catch.
     */
    public Connection(Norbevia8Connector conn) throws CCSGeneralException {
        try {
            m_connector = conn;
            m_connector.connectToReportServer();
            cmService = m_connector.getNorbeviaCMService();
            init();
        } catch (Exception ex) {
            throw new CCSGeneralException("CRN_CONNECT_ERROR", ex, 500);
        }
    }

    /**
     * Runs the account query first, so its header updates are applied, then requires a biBusHeader
     * to be available.
     */
    private void init() throws CCSGeneralException {

        queryUserAccount();

        if (getServiceBIBus() == null) {
            throw new CCSGeneralException("CRN_CONNECT_ERROR", 500);
        }

    }

    /**
     * Queries the search path "~" for path, name and locale properties and keeps the first result
     * only when it is an Account. Authentication and general errors are logged, not thrown; in
     * those cases, and when the result is empty or not an Account, userAccount is reset to null,
     * so callers learn of failure through generateAccountInfo.
     */
    public void queryUserAccount() {

        PropEnum[] props = new PropEnum[] { PropEnum.searchPath, PropEnum.userName, PropEnum.defaultName,
                PropEnum.productLocale, PropEnum.contentLocale };

        BaseClass[] BO;

        try {

            BO = m_connector.queryCM("~", props);

            // get user information
            if (BO.length > 0) {
                if (BO[0] instanceof Account) {
                    userAccount = (Account) BO[0];
                    responseHeaderAccountUpdate(userAccount);
                    // Returning here skips the reset to null below.
                    return;
                }
            }
        } catch (CCSAuthenticationException ex) {
            CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), null, null, null,
                    Arrays.toString(ex.getStackTrace()));
        } catch (CCSGeneralException ex) {
            CCSLogger.getInstance().logRuntimeErrorMessage(ex.getLocalizedMessage(), null, null, null,
                    Arrays.toString(ex.getStackTrace()));
        }
        userAccount = null;
    }

    /**
     * Fills in locales the account leaves unset with mappings of the browser locale, writing them
     * into the header's user preferences and into the preferences inside the CRN session cookie.
     * For example, an account with a content locale but no product locale, with a browser locale
     * known, gets only productLocale overwritten. The header is written back even when nothing
     * changed.
     */
    private void responseHeaderAccountUpdate(Account userObject) {

        BiBusHeader h = getServiceBIBus();
        String productLocale = null;
        String contentLocale = null;
        String browserLocale = browserDefaultLocale;

        // when the account has no locale set, map the browser locale instead
        if (null == userObject.getContentLocale() || null == userObject.getContentLocale().getValue()) {
            if (null != browserLocale) {
                contentLocale = ConfigMgr.getInstance().mapContentLocale(browserLocale);
            }
        }
        if (null == userObject.getProductLocale() || null == userObject.getProductLocale().getValue()) {
            if (null != browserLocale) {
                productLocale = ConfigMgr.getInstance().mapProductLocale(browserLocale);
            }
        }

        // only update if we need to
        if (null != productLocale || null != contentLocale) {
            // update the biBusHeader and session cookie
            UserPreferenceVar[] userPreferenceVars = h.getUserPreferenceVars();

            // Only existing preference entries are updated; a locale whose name is not already in
            // the list is not added.
            for (UserPreferenceVar v : userPreferenceVars) {
                if ("productLocale".equals(v.getName())) {
                    if (null != productLocale) {
                        v.setValue(productLocale);
                    }
                }
                if ("contentLocale".equals(v.getName())) {
                    if (null != contentLocale) {
                        v.setValue(contentLocale);
                    }
                }
            }

            h.setUserPreferenceVars(userPreferenceVars);

            // update the session cookie
            SetCookieVar[] cookies = h.getHdrSession().getSetCookieVars();
            // A missing Set-Cookie list is treated as empty, so the loop below does nothing.
            if (null == cookies) {
                cookies = new SetCookieVar[0];
            }
            for (SetCookieVar var : cookies) {
                if ("CRN".equals(var.getName())) {
                    // The cookie value is parsed, its preference map edited, and the string from
                    // getCookieString stored back on the same variable.
                    CROneCookie crnCookie = new CROneCookie(var.getValue());
                    Map<String, String> prefs = crnCookie.getPreferences();
                    if (null != productLocale) {
                        prefs.put("productLocale", productLocale);
                    }
                    if (null != contentLocale) {
                        prefs.put("contentLocale", contentLocale);
                    }
                    var.setValue(crnCookie.getCookieString());
                }
            }
        }
        setServiceBIBus(h);
    }

    /**
     * Builds the prompt from the CAM exception returned by the last call; with no CAM, or a CAM
     * without an exception, an empty Credential is returned.
     */
    public Credential generateCredentialPrompt() throws CCSGeneralException {

        BiBusHeader h = getServiceBIBus();

        CAM cam = h.getCAM();

        if (cam == null) {
            return new Credential();
        } else {
            if (cam.getException() == null) {
                return new Credential();
            } else {

                return new Credential(cam.getException());

            }
        }

    }

    /**
     * Authentication counts as complete only when the header has a CAM with no exception and a
     * passport whose id is set; every other combination returns false.
     */
    public boolean isAuthenticationComplete() {
        // get the bibus header

        BiBusHeader h = getServiceBIBus();

        CAM cam = h.getCAM();

        if (cam == null) {
            return false;
        } else {
            // check for exceptions
            if (cam.getException() == null) {
                // check for a passport
                if (cam.getCAMPassport() == null) {
                    return false;
                } // end if
                else {
                    // has a passport id been set?
                    if (cam.getCAMPassport().getId() == null) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } // end if
            else {
                return false;
            }
        }
    }

    /**
     * Any failure, whatever its cause, is reported as a generic ERROR with status 500.
     */
    public void logoff() throws CCSGeneralException {
        try {
            cmService.logoff();
        } catch (Exception ex) {
            throw new CCSGeneralException("ERROR", 500);
        }
    }

    /**
     * Sends the credential as form fields plus a trailing h_CAM_action=logonAs field, marks the
     * CAM action as logonAs, and then re-queries the account with these header values on the stub.
     */
    public void logon(Credential credential) throws CCSGeneralException {
        FormFieldVar[] f;
        Object[] elements = credential.getElements();

        // One extra slot is reserved for the action field; for two elements f has length 3, with
        // the elements at indexes 0 and 1 and the action at index 2.
        f = new FormFieldVar[elements.length + 1];

        for (int i = 0; i < elements.length; i++) {
            // Elements are cast to CredentialElement, so any other element type fails with a
            // ClassCastException.
            CredentialElement ce = (CredentialElement) elements[i];
            f[i] = new FormFieldVar();
            f[i].setName(ce.getName());
            f[i].setValue(ce.getValue());
        }

        f[elements.length] = new FormFieldVar();
        f[elements.length].setName("h_CAM_action");
        f[elements.length].setValue("logonAs");

        BiBusHeader h = getServiceBIBus();
        CAM cam = h.getCAM();
        // The CAM is used without a null check, so logon requires the header to already carry a
        // CAM.
        cam.setAction("logonAs");
        h.getHdrSession().setFormFieldVars(f);
        setServiceBIBus(h);

        // with no credential elements, query the account with the passport id
        // cleared, then restore the id
        CAMPassport passport = cam.getCAMPassport();
        // The header is written back after each id change so the stub carries the cleared id
        // during the query and the original id afterwards.
        if (elements.length <= 0 && null != passport) {
            String id = passport.getId();
            passport.setId(null);
            setServiceBIBus(h);

            queryUserAccount();

            passport.setId(id);
            setServiceBIBus(h);
        } else {
            queryUserAccount();
        }
    }

    /**
     * This method copies the envelope's CAM, cookies, preferences and
     * environment over to the bibusHeader
     */
    public void populateServiceHeader(BIBusEnvelope bibusEnvelope) {

        // Order matters for locales: copyEnvToService sets browserDefaultLocale, which a later
        // queryUserAccount reads. All four copies edit the same header object, which is written
        // back once at the end.
        BiBusHeader h = getServiceBIBus();

        copyCAMToService(bibusEnvelope, h);

        // copy the cookies element of the bibusEnvelope to the
        // bibusHeader cookies element
        copyCookiesToService(bibusEnvelope, h);

        copyPrefsToService(bibusEnvelope, h);

        // environment data also carries the browser language
        copyEnvToService(bibusEnvelope, h);

        setServiceBIBus(h);

    }

    /**
     * (Current) from simple envelope to service header
     * 
     * @param bibusEnvelope
     * @param h
     */
    private void copyEnvToService(BIBusEnvelope bibusEnvelope, BiBusHeader h) {

        // Rebuilds the environment list from the envelope's item elements, trimming names and
        // values. An HTTP_ACCEPT_LANGUAGE item with a value replaces browserDefaultLocale with the
        // Utilities mapping, the last such item winning; an item without a value leaves it
        // unchanged.
        Element items = bibusEnvelope.getEnvironmentVars();
        // Sized by the same item children the iterator visits, so idx stays within bounds.
        EnvironmentVar[] vars = new EnvironmentVar[items.elements("item").size()];

        Iterator iter = items.elementIterator("item");
        int idx = 0;
        while (iter.hasNext()) {
            String name = null;
            EnvironmentVar var = new EnvironmentVar();

            Element cur = (Element) iter.next();
            Element hd = cur.element("name");
            Element bd = cur.element("value");
            if (hd != null) {
                name = hd.getTextTrim();
                var.setName(name);
            }
            if (bd != null) {
                String locale = bd.getTextTrim();
                var.setValue(locale);
                if ("HTTP_ACCEPT_LANGUAGE".equals(name)) {
                    browserDefaultLocale = Utilities.browserDefaultLocale(locale);
                }
            }

            vars[idx] = var;
            idx++;
        }
        h.getHdrSession().setEnvironmentVars(vars);

    }

    /**
     * (Current) from simple envelope to service header
     * 
     * @param bibusEnvelope
     * @param h
     */
    private void copyPrefsToService(BIBusEnvelope bibusEnvelope, BiBusHeader h) {

        // Unlike the other copies, names and values are taken untrimmed, and the header's whole
        // preference list is replaced.
        Element items = bibusEnvelope.getUserPreferenceVars();
        UserPreferenceVar[] vars = new UserPreferenceVar[items.elements("item").size()];

        Iterator iter = items.elementIterator("item");
        int idx = 0;

        while (iter.hasNext()) {
            UserPreferenceVar var = new UserPreferenceVar();

            Element outer = (Element) iter.next();
            Element inner = outer.element("name");
            if (inner != null) {
                var.setName(inner.getText());
            }
            inner = outer.element("value");
            if (inner != null) {
                var.setValue(inner.getText());
            }

            vars[idx] = var;
            idx++;
        }
        h.setUserPreferenceVars(vars);

    }

    private void copyCookiesToService(BIBusEnvelope bibusEnvelope, BiBusHeader h) {
        Element items = bibusEnvelope.getCookieVars();

        // Without a cookie element the header's existing cookies are left as they are.
        if (items != null) {
            CookieVar[] vars = new CookieVar[items.elements("item").size()];

            Iterator iter = items.elementIterator("item");
            int idx = 0;

            while (iter.hasNext()) {

                CookieVar var = new CookieVar();
                Element cur = (Element) iter.next();

                Element el = cur.element("name");
                if (el != null) {
                    var.setName(el.getTextTrim());
                }
                el = cur.element("value");
                if (el != null) {
                    var.setValue(el.getTextTrim());
                }

                vars[idx] = var;
                idx++;
            }
            h.getHdrSession().setCookieVars(vars);
        }

    }

    /**
     * This method will copy the envelope's passport id into the BiBusHeader
     */
    private void copyCAMToService(BIBusEnvelope bibusEnvelope, BiBusHeader h) {

        // Requires the header to already have a CAM. The passport id is overwritten with the
        // envelope's, even when that is null, and any exception left on the CAM is cleared.
        CAM cam = h.getCAM();
        // reuse the existing passport rather than overwrite it with an empty object.
        CAMPassport camP = cam.getCAMPassport();
        if (null == camP) {
            camP = new CAMPassport();
        }
        camP.setId(bibusEnvelope.getPassportID());
        cam.setCAMPassport(camP);

        if (cam.getException() != null) {
            cam.setException(null);
        }

    }

    /**
     * Returns the biBusHeader from the last response when there is one, otherwise the one set on
     * the stub, and reinstalls that element as the stub's only header so the next request carries
     * it. Callers edit the returned object and then pass it to setServiceBIBus.
     */
    BiBusHeader getServiceBIBus() {

        BiBusHeader h;
        SOAPHeaderElement she = ((Stub) this.cmService)
                .getResponseHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
        if (she == null) {
            she = ((Stub) this.cmService).getHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
        }
        ((Stub) this.cmService).clearHeaders();
        ((Stub) this.cmService).setHeader(she);

        h = (BiBusHeader) she.getObjectValue();

        return h;

    }

    /**
     * Replaces every header on the stub with a single biBusHeader built from h under the bibus
     * namespace.
     */
    private void setServiceBIBus(BiBusHeader h) {
        ((Stub) this.cmService).clearHeaders();
        ((Stub) this.cmService).setHeader("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", h);

    }

    /**
     * This method will dig into the service proxy and copy the header values
     * over to the envelope
     */
    public void populateClientHeader(BIBusEnvelope envelope) {

        // Copies in the order preferences, cookies, Set-Cookies, CAM, capability cache; every copy
        // reads the one header fetched here.
        BiBusHeader h = getServiceBIBus();
        // extract what is in the backbone and copy it over
        copyPrefsToClient(envelope, h);
        copyCookiesToClient(envelope, h);
        copySetCookiesToClient(envelope, h);
        copyCAMToClient(envelope, h);
        copyUserCapabilityCacheToClient(envelope, h);

    }

    /**
     * (Current) from service header to simple envelope
     * 
     * @param envelope
     * @param h
     */
    private void copyCAMToClient(BIBusEnvelope envelope, BiBusHeader h) {
        Element el;

        // A header without a CAM leaves the envelope's CAM element as it was; otherwise the old
        // element is detached and replaced by a fresh one holding the passport id, with xsi:type
        // attributes on each element.
        if (h.getCAM() != null) {
            el = envelope.getCAM();
            if (null != el) {
                el.detach();
            }
            el = DocumentHelper.createElement(BIBusEnvelope.BUS_CAM);
            el.addAttribute(BIBusEnvelope.XSI_TYPE, el.getQualifiedName());

            if (h.getCAM().getCAMPassport() != null) {
                Element entry = el.addElement(BIBusEnvelope.BUS_CAMPASSPORT);
                entry.addAttribute(BIBusEnvelope.XSI_TYPE, entry.getQualifiedName());

                Element itemdata = entry.addElement("id");
                itemdata.addAttribute(BIBusEnvelope.XSI_TYPE, BIBusEnvelope.XSD_STRING);
                itemdata.setText(h.getCAM().getCAMPassport().getId());

            }
            envelope.setCAM(el);

        }

    }

    /**
     * (Current) from service header to simple envelope
     * 
     * @param envelope
     * @param h
     */
    private void copySetCookiesToClient(BIBusEnvelope envelope, BiBusHeader h) {
        // Null entries in the Set-Cookie list are skipped; name, value and max age go to the
        // envelope.
        SetCookieVar[] cvars = h.getHdrSession().getSetCookieVars();
        if (cvars == null)
            return;
        for (int i = 0; i < cvars.length; i++) {

            if (cvars[i] != null) {
                envelope.setSetCookie(cvars[i].getName(), cvars[i].getValue(), cvars[i].getMaxAge());
            }
        }

    }

    /**
     * (Current) from service header to simple envelope
     * 
     * @param envelope
     * @param h
     */
    private void copyCookiesToClient(BIBusEnvelope envelope, BiBusHeader h) {
        // A header without cookies leaves the envelope's cookies unchanged.
        CookieVar[] cvars = h.getHdrSession().getCookieVars();
        if (cvars == null)
            return;
        for (int i = 0; i < cvars.length; i++) {

            envelope.setCookie(cvars[i].getName(), cvars[i].getValue());
        }

    }

    /**
     * (Current) from service header to simple envelope
     * 
     * @param envelope
     * @param h
     */
    private void copyPrefsToClient(BIBusEnvelope envelope, BiBusHeader h) {
        // Each header preference is copied into the envelope by name and value; a null list copies
        // nothing.
        UserPreferenceVar[] uvars = h.getUserPreferenceVars();
        if (uvars == null)
            return;
        for (int i = 0; i < uvars.length; i++) {

            envelope.setUserPreference(uvars[i].getName(), uvars[i].getValue());
        }

    }

    /**
     * (Current) from service header to simple envelope
     * 
     * @param envelope
     * @param h
     */

    private void copyUserCapabilityCacheToClient(BIBusEnvelope envelope, BiBusHeader h) {

        // Runs only when the response carries a capability cache: the old envelope element is
        // detached, a userCapabilities element typed as a SOAP-encoded array of the capability
        // count is added, and the capability values plus the Base64-encoded signature go into the
        // envelope header's cache object. For three capabilities the array type reads
        // bus:userCapabilityEnum[3].
        if (h.getUserCapabilityCache() != null) {
            // if we're gonna copy over a new one - trash the old one
            Element old = envelope.getUserCapabilitiesCache();
            if (old != null) {
                old.detach();
            }

            UserCapabilityEnum[] init = h.getUserCapabilityCache().getUserCapabilities();

            // fix up capabilities
            Element element = envelope.getUserCapabilitiesCache().addElement("userCapabilities");
            element.addAttribute(SOAPEnvelope.XSI_TYPE, SOAPEnvelope.SOAP_ENC_ARRAY);
            element.addAttribute(SOAPEnvelope.SOAP_ENC_ARRAYTYPE, "bus:userCapabilityEnum[" + init.length + "]");

            ArrayList<String> newuc = new ArrayList<String>();
            for (int i = 0; i < init.length; i++) {
                newuc.add(init[i].getValue());
            }

            // now shove into backbone area

            UserCapabilityCache ucc = envelope.getBiBusHeader().getUserCapabilityCache();

            ucc.addCapabilities(newuc);
            // fix up signature
            ucc.addSignature(Base64.encode(h.getUserCapabilityCache().getSignature()));

        }
    }

    /**
     * Turns each Set-Cookie variable into a header of the form name=value, adding "; Path=p" when
     * a path is set; name CRN, value abc and path / give "CRN=abc; Path=/". Max age is not
     * included. With no Set-Cookie list the response.headers property is left untouched.
     */
    public void setClientCookies(MessageContext mc) {

        // copy the cookies from the service to the client's response headers
        BiBusHeader h = getServiceBIBus();
        SetCookieVar[] cvars = h.getHdrSession().getSetCookieVars();
        if (cvars != null) {

            InternetHeaders headers = new InternetHeaders();
            for (int i = 0; i < cvars.length; i++) {
                StringBuffer cookie = new StringBuffer();
                cookie.append(cvars[i].getName());
                cookie.append("=");
                cookie.append(cvars[i].getValue());
                if (null != cvars[i].getPath()) {
                    cookie.append("; Path=");
                    cookie.append(cvars[i].getPath());
                }
                headers.addHeader("Set-Cookie", cookie.toString());
            }

            mc.setProperty("response.headers", headers);

        }

    }

    /**
     * Throws AUTH_ERROR with status 401 when no account is held; otherwise wraps the account from
     * the most recent query in a new AccountInfo.
     */
    public AccountInfo generateAccountInfo() throws CCSGeneralException {

        // userAccount is null if the last queryUserAccount failed or found no Account: the user
        // could not be authenticated.
        if (null == userAccount) {
            throw new CCSGeneralException("AUTH_ERROR", 401);
        }
        AccountInfo accountInfo = new AccountInfo(userAccount);

        return accountInfo;

    }
}
