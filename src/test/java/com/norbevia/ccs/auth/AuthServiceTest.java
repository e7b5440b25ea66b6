/*
 * Tests signing on and off through the dispatcher, over REST by the /rds/auth commands and over
 * SOAP by the auth action. Helpers build the credential XML, send any passport as a cam_passport
 * cookie, and read the passport from the one Set-Cookie header a logon answers. Most tests sign on
 * first with logon() and then check what accountInfo, logoff or passthrough answer for that
 * passport, including after it has been ended.
 */
package com.norbevia.ccs.auth;

import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Signing on and off over REST (/rds/auth/...) and SOAP, as the sample account Ann Lee (alee). */
class AuthServiceTest
{
    /**
     * The SOAP action header value; AUTH is the namespace of the request and credential elements.
     */
    static final String AUTH_ACTION = "http://developer.norbevia.com/schemas/rds/auth";
    static final String AUTH = "http://developer.norbevia.com/schemas/ccs/auth/types/1";

    /** Credentials as the service reads them (xmlData over REST, credentials over SOAP). */
    static String credentials(String element, String user, String password)
    {
        // Two credential elements, user name then password, each value wrapped in
        // value/actualValue; the element name lets the same XML serve as xmlData or inside a SOAP
        // logon request.
        return "<" + element + " xmlns=\"" + AUTH + "\">"
                + "<credentialElements><name>CAMUsername</name><value><actualValue>" + user + "</actualValue></value></credentialElements>"
                + "<credentialElements><name>CAMPassword</name><value><actualValue>" + password + "</actualValue></value></credentialElements>"
                + "</" + element + ">";
    }

    /** The passport cookie header, none when null. */
    static String[] cookie(String passport)
    {
        // An empty array sends no header at all, so the call is anonymous.
        return passport == null ? new String[0] : new String[] { "Cookie", "cam_passport=" + passport };
    }

    static HttpResponse<String> rest(String command, String xmlData, String passport) throws Exception
    {
        // The separator follows the command: passthrough?location=... gets &xmlData=..., a plain
        // logon gets ?xmlData=...; the XML is URL-encoded as UTF-8.
        String query = xmlData == null ? "" : (command.contains("?") ? "&" : "?") + "xmlData=" + URLEncoder.encode(xmlData, StandardCharsets.UTF_8);
        return DispatcherClient.get("/rds/auth/" + command + query, cookie(passport));
    }

    static String passport(HttpResponse<String> response)
    {
        List<String> cookies = response.headers().allValues("Set-Cookie");
        // Exactly one cookie is expected, and it must be the passport.
        assertEquals(1, cookies.size(), cookies.toString());
        assertTrue(cookies.get(0).startsWith("cam_passport="), cookies.get(0));
        // The value runs from after cam_passport= to the first semicolon, which starts the cookie
        // attributes.
        return cookies.get(0).substring("cam_passport=".length(), cookies.get(0).indexOf(';'));
    }

    /** Signs Ann Lee on and answers her passport. */
    static String logon() throws Exception
    {
        // Signing on needs no earlier passport.
        HttpResponse<String> response = rest("logon", credentials("credentials", "alee", "sample"), null);
        assertEquals("accountInfo", xml(response).getName());
        return passport(response);
    }

    @Test
    void logonWithCredentialsAnswersTheAccountAndThePassportCookie() throws Exception
    {
        HttpResponse<String> response = rest("logon", credentials("credentials", "alee", "sample"), null);
        assertEquals(200, response.statusCode());
        Element account = xml(response);
        assertEquals("accountInfo", account.getName());
        assertEquals("Ann Lee", account.elementText("displayName"));
        assertEquals("/namespace/account[@name='Ann Lee']", account.elementText("accountID"));
        // A passport is i followed by 32 lower-case hex digits.
        assertTrue(passport(response).matches("i[0-9a-f]{32}"));
    }

    @Test
    void logonWithoutCredentialsAnswersTheCredentialPrompt() throws Exception
    {
        // An empty credentials element is not an error: the answer prompts for what is missing.
        HttpResponse<String> response = rest("logon", "<credentials/>", null);
        Element prompt = xml(response);
        assertEquals("credentialPrompt", prompt.getName());
        List<String> names = prompt.elements("credentialElements").stream().map(e -> ((Element) e).elementText("name")).toList();
        // The prompt asks for the namespace first, then user name and password.
        assertEquals(List.of("CAMNamespace", "CAMUsername", "CAMPassword"), names);
        Element namespace = ((Element) prompt.elements("credentialElements").get(0)).element("value").element("missingValue");
        assertEquals("Sample Directory", namespace.element("enumeration").elementText("label"));
        // A prompt sets no passport cookie.
        assertTrue(response.headers().allValues("Set-Cookie").isEmpty());
    }

    @Test
    void accountInfoAnswersTheSignedOnAccountElseTheAnonymousOne() throws Exception
    {
        assertEquals("Ann Lee", xml(rest("accountInfo", null, logon())).elementText("displayName"));
        // Without a passport the anonymous account answers.
        assertEquals("Anonymous", xml(rest("accountInfo", null, null)).elementText("displayName"));
    }

    @Test
    void accountInfoOfAnAccountWithoutLocalesAnswersForABrowserLanguage() throws Exception
    {
        // Sent without any passport, so the anonymous account is asked for with a French browser
        // language.
        HttpResponse<String> response = DispatcherClient.get("/rds/auth/accountInfo", "Accept-Language", "fr-FR");
        assertEquals(200, response.statusCode(), response.body());
        assertEquals("Anonymous", xml(response).elementText("displayName"));
    }

    @Test
    void logoffEndsThePassport() throws Exception
    {
        String passport = logon();
        // logoff answers a bare noerror element, and the ended passport then fails authentication
        // with a plain error element.
        assertEquals("<noerror/>", rest("logoff", null, passport).body());
        assertEquals("<error>The user could not be authenticated.</error>", rest("accountInfo", null, passport).body());
    }

    @Test
    void passthroughRedirectsASignedOnCallerElsePromptsForCredentials() throws Exception
    {
        String passport = logon();
        // A location on the dispatcher's own URL, which passthrough accepts.
        String portal = DispatcherClient.dispatcher().getURL() + "/portal";
        HttpResponse<String> redirect = rest("passthrough?location=" + URLEncoder.encode(portal, StandardCharsets.UTF_8), "<credentials/>", passport);
        // The redirect keeps the location as given and carries the account info in its body.
        assertEquals(307, redirect.statusCode());
        assertEquals(portal, redirect.headers().firstValue("Location").get());
        assertEquals("Ann Lee", xml(redirect).elementText("displayName"));

        rest("logoff", null, passport);
        // After logoff the same passport gets the credential prompt with 200 instead of a
        // redirect.
        HttpResponse<String> prompt = rest("passthrough", "<credentials/>", passport);
        assertEquals(200, prompt.statusCode());
        assertEquals("credentialPrompt", xml(prompt).getName());
    }

    @Test
    void passthroughRedirectsASignedOnCallerWhoSendsNoCredentials() throws Exception
    {
        // No xmlData at all still redirects when the passport is valid.
        HttpResponse<String> redirect = rest("passthrough", null, logon());
        assertEquals(307, redirect.statusCode(), redirect.body());
        assertEquals("Ann Lee", xml(redirect).elementText("displayName"));
    }

    @Test
    void passthroughRedirectsOnlyToThisServerOrTheGateway() throws Exception
    {
        String passport = logon();
        HttpResponse<String> outside = rest("passthrough?location=" + URLEncoder.encode("http://example.com/portal", StandardCharsets.UTF_8), null, passport);
        // A location on another host is replaced by the dispatcher's own URL.
        assertEquals(DispatcherClient.dispatcher().getURL(), outside.headers().firstValue("Location").get());
        HttpResponse<String> path = rest("passthrough?location=" + URLEncoder.encode("/portal/index.html", StandardCharsets.UTF_8), null, passport);
        // A path on this server is kept as it is.
        assertEquals("/portal/index.html", path.headers().firstValue("Location").get());
    }

    static HttpResponse<String> soap(String body, String passport) throws Exception
    {
        // Posted to the dispatcher's root with the auth action, the body wrapped in a SOAP
        // envelope.
        return DispatcherClient.soap("", AUTH_ACTION, DispatcherClient.envelope(body), cookie(passport));
    }

    static Element body(HttpResponse<String> response) throws Exception
    {
        // The status is checked first so a fault's text appears in the failure message.
        assertEquals(200, response.statusCode(), response.body());
        return DispatcherClient.body(response);
    }

    @Test
    void soapLogonAndLogoff() throws Exception
    {
        HttpResponse<String> logon = soap("<logonRequest xmlns=\"" + AUTH + "\">" + credentials("credentials", "alee", "sample") + "</logonRequest>", null);
        Element response = body(logon);
        assertEquals("logonResponse", response.getName());
        assertEquals("NO_ERROR", response.elementText("responseCode"));
        assertEquals("Ann Lee", response.element("result").element("accountInfo").elementText("displayName"));
        String passport = passport(logon);
        // A SOAP logon answers the passport twice: as the cookie and as the CAMPassport id in the
        // reply's biBusHeader.
        assertEquals(passport, xml(logon).element("Header").element("biBusHeader").element("CAM").element("CAMPassport").elementText("id"));

        Element logoff = body(soap("<logoffRequest xmlns=\"" + AUTH + "\"/>", passport));
        assertEquals("logoffResponse", logoff.getName());
        assertEquals("NO_ERROR", logoff.elementText("responseCode"));
        assertEquals("<error>The user could not be authenticated.</error>", rest("accountInfo", null, passport).body());
    }

    @Test
    void soapLogonWithoutCredentialsIsAnErrorWithNoResult() throws Exception
    {
        // A logon request without credentials gets ERROR with a message, and its result holds a
        // noResult element rather than account info.
        Element response = body(soap("<logonRequest xmlns=\"" + AUTH + "\"/>", null));
        assertEquals("ERROR", response.elementText("responseCode"));
        assertEquals("The credentials are missing or not valid.", response.elementText("responseMessage"));
        assertTrue(response.element("result").element("noResult") != null);
    }
}
