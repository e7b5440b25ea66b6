package com.norbevia.p2pd;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Test access to the service as its clients reach it: one dispatcher, started from the shipped
 * settings on a free port, and plain HTTP requests to it.
 */
public final class DispatcherClient
{
    private static Dispatcher dispatcher;
    private static final HttpClient http = HttpClient.newHttpClient();

    private DispatcherClient()
    {
    }

    public static synchronized Dispatcher dispatcher() throws Exception
    {
        if (dispatcher == null)
            dispatcher = Dispatcher.start(new File("prod/configuration/rds.xml"), 0);
        return dispatcher;
    }

    /** Stops the dispatcher; the next request starts a new one. */
    public static synchronized void stop() throws Exception
    {
        dispatcher().stop();
        dispatcher = null;
    }

    /** A GET with the given header names and values. */
    public static HttpResponse<String> get(String pathAndQuery, String... headers) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(dispatcher().getURL() + pathAndQuery)).GET();
        if (headers.length > 0)
            request.headers(headers);
        return send(request);
    }

    /** Signs Ann Lee on over REST and answers her passport cookie, "cam_passport=...". */
    public static String logon() throws Exception
    {
        String credentials = "<credentials><credentialElements><name>CAMUsername</name><value><actualValue>alee</actualValue></value></credentialElements>"
                + "<credentialElements><name>CAMPassword</name><value><actualValue>sample</actualValue></value></credentialElements></credentials>";
        return get("/rds/auth/logon?xmlData=" + URLEncoder.encode(credentials, StandardCharsets.UTF_8))
                .headers().firstValue("Set-Cookie").get().split(";")[0];
    }

    /** A GET whose body is read as bytes (images). */
    public static HttpResponse<byte[]> getBytes(String pathAndQuery, String... headers) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(dispatcher().getURL() + pathAndQuery)).GET();
        if (headers.length > 0)
            request.headers(headers);
        return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Posts a SOAP envelope with the given SOAPAction (none when null) and header names and values. */
    public static HttpResponse<String> soap(String path, String soapAction, String envelope, String... headers) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(dispatcher().getURL() + path))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(envelope, StandardCharsets.UTF_8));
        if (soapAction != null)
            request.header("SOAPAction", "\"" + soapAction + "\"");
        if (headers.length > 0)
            request.headers(headers);
        return send(request);
    }

    public static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
    {
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** The root element of the reply's XML body. */
    public static Element xml(HttpResponse<String> response) throws Exception
    {
        return DocumentHelper.parseText(response.body()).getRootElement();
    }

    /** The first element in the Body of the reply's SOAP envelope. */
    public static Element body(HttpResponse<String> response) throws Exception
    {
        return (Element) xml(response).element("Body").elements().get(0);
    }

    /** A SOAP envelope around the given body content. */
    public static String envelope(String body)
    {
        return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }
}
