/*
 * Runs the version-1 request and response protocol end to end through the dispatcher client,
 * against the sample content on the server. Each test wraps a request element in the V1 namespace
 * in a SOAP envelope and posts it with the "legacy" action, or with no action. It then checks the
 * HTTP status and reads the first element inside the reply's Body. Some tests chain calls through
 * server-side state: a content reply's conversation ID feeds the drill and release calls, a
 * promptId from SetPromptsParam feeds the prompt reads, and a reply's bus header is sent back to
 * wait on or cancel a running request.
 */
package com.norbevia.ccs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** The legacy RDS SOAP protocol (version 1 messages) through the dispatcher, on the sample content. */
class LegacyRdsTest
{
    /**
     * Request elements are qualified with V1 through the rds prefix, and the report-info document
     * is expected in V1 too. Content documents are expected in CM1, and the wait and cancel
     * operations of onConversation are written in BUS.
     */
    static final String V1 = "http://developer.norbevia.com/schemas/rds/types/1";
    static final String CM1 = "http://developer.norbevia.com/schemas/rds/contentmodel/1";
    static final String BUS = "http://developer.norbevia.com/schemas/bibus/3/";
    static final String SAMPLES = "/content/folder[@name='Samples']";
    static final String SALES = SAMPLES + "/report[@name='Sales Summary']";
    static final String PLANNING = SAMPLES + "/folder[@name='Planning']";

    /**
     * The element declares the rds prefix itself, so callers can pass children written as rds:...
     * without a declaration of their own. The content is pasted in unescaped, so it must already
     * be well-formed XML; request("ReleaseParam", "") gives an empty rds:ReleaseParam element.
     */
    static String request(String name, String content)
    {
        return "<rds:" + name + " xmlns:rds=\"" + V1 + "\">" + content + "</rds:" + name + ">";
    }

    /** Posts the envelope with the legacy SOAPAction and the given header names and values. */
    static HttpResponse<String> post(String envelope, String... headers) throws Exception
    {
        // The empty path posts to the dispatcher's own URL. The headers are names and values in
        // turn, as in post(envelope, "Cookie", cookie).
        return DispatcherClient.soap("", "legacy", envelope, headers);
    }

    /** The reply's envelope, after checking its status. */
    static Element reply(HttpResponse<String> response, int status) throws Exception
    {
        // The body is the assertion message, so a wrong status shows the server's answer; the XML
        // is parsed only once the status matches.
        assertEquals(status, response.statusCode(), response.body());
        return DispatcherClient.xml(response);
    }

    /** Posts the request and answers the first element of the reply's body. */
    static Element call(String name, String content) throws Exception
    {
        // A 200 status is required, so a SOAP fault fails here instead of being returned; fault
        // tests use reply and body directly.
        return body(reply(post(DispatcherClient.envelope(request(name, content))), 200));
    }

    static Element body(Element envelope)
    {
        // dom4j's element(String) matches by local name, so the prefixed SOAP-ENV:Body is found.
        // The first child is taken by position, and an empty Body makes get(0) throw.
        return (Element) envelope.element("Body").elements().get(0);
    }

    static String searchPath(String path)
    {
        // The path goes in as text unescaped; the XPaths used here hold quotes but no '<' or '&',
        // so the XML stays well formed.
        return "<rds:searchPath>" + path + "</rds:searchPath>";
    }

    static void assertStatus(String code, Element response)
    {
        // The whole response is the failure message, so a wrong code shows the server's own detail
        // next to it.
        assertEquals(code, response.element("responseStatus").elementText("responseCode"), response.asXML());
    }

    @Test
    void getReportContentParamAnswersTheContentModelAndItsConversation() throws Exception
    {
        // The reply element is named GetOutputResponse rather than after the request. Its
        // conversation ID must be 'i' followed by 32 lowercase hex digits, the form that the drill
        // and release tests send back.
        Element response = call("GetReportContentParam", searchPath(SALES));
        assertEquals("GetOutputResponse", response.getName());
        Element document = response.element("output").element("ContentOutput").element("document");
        assertEquals(CM1, document.getNamespaceURI());
        assertTrue(document.asXML().contains("Camping Equipment"));
        assertTrue(response.elementText("conversationID").matches("i[0-9a-f]{32}"));
        assertStatus("NO_ERROR", response);
        assertEquals("COMPLETE", response.elementText("asyncStatus"));
    }

    @Test
    void getReportInfoParamAnswersTheFirstVersionMetadata() throws Exception
    {
        Element response = call("GetReportInfoParam", searchPath(SALES));
        Element document = response.element("output").element("ReportInfoOutput").element("document");
        assertEquals(V1, document.getNamespaceURI());
        assertEquals("SalesSummaryPage", document.element("page").elementText("id"));
        // The XPath starts at the document root, so it counts list frames and crosstabs anywhere
        // in the metadata, matching by local name whatever their namespace.
        assertEquals(2, document.selectNodes("//*[local-name()='MListFrame' or local-name()='MCrossTab']").size());
        assertStatus("NO_ERROR", response);
    }

    @Test
    void requestWithoutSoapActionIsAnsweredAsLegacy() throws Exception
    {
        // Null is passed as the action, so the request goes out without the "legacy" value that
        // post uses, and it must still be answered the same way.
        Element response = body(reply(DispatcherClient.soap("", null, DispatcherClient.envelope(request("GetReportInfoParam", searchPath(SALES)))), 200));
        assertEquals("SalesSummaryPage", response.element("output").element("ReportInfoOutput").element("document").element("page").elementText("id"));
        assertStatus("NO_ERROR", response);
    }

    @Test
    void updateIDsParamMapsTheOldIdsToTheReportsIds() throws Exception
    {
        // An id that exists in the report maps to itself, with found set to true.
        Element response = call("UpdateIDsParam", searchPath(SALES) + "<rds:id>introText</rds:id>");
        Element mappings = response.element("output").element("UpdateIDsOutput").element("mappings");
        assertEquals("introText", mappings.elementText("old"));
        assertEquals("introText", mappings.elementText("new"));
        assertEquals("true", mappings.elementText("found"));
        assertStatus("NO_ERROR", response);
    }

    /**
     * One answer for the Region prompt, a simple value used as Europe. The server reports it back
     * under SimplePValue/useValue rather than under the sval/use names sent here.
     */
    static final String PROMPT = "<rds:promptValues><rds:name>Region</rds:name><rds:values><rds:item><rds:sval><rds:use>Europe</rds:use></rds:sval>"
            + "</rds:item></rds:values></rds:promptValues>";

    static String setPrompts() throws Exception
    {
        // The answers are stored on the server, and the returned promptId is what later requests
        // send to refer to them.
        Element set = call("SetPromptsParam", PROMPT);
        assertStatus("NO_ERROR", set);
        return set.elementText("promptId");
    }

    static void assertEuropePrompt(Element holder)
    {
        // Only the first promptValues element and its first item are checked.
        Element prompt = holder.element("promptValues");
        assertEquals("Region", prompt.elementText("name"));
        assertEquals("Europe", prompt.element("values").element("item").element("SimplePValue").elementText("useValue"));
    }

    @Test
    void setPromptsParamStoresTheAnswersThatGetPromptsParamReadsBack() throws Exception
    {
        Element get = call("GetPromptsParam", "<rds:promptId>" + setPrompts() + "</rds:promptId>");
        assertEquals("GetPromptsResponse", get.getName());
        assertEuropePrompt(get);
        assertStatus("NO_ERROR", get);
    }

    @Test
    void getPromptsAndContentParamAnswersTheContentWithTheStoredAnswers() throws Exception
    {
        Element response = call("GetPromptsAndContentParam", searchPath(SALES) + "<rds:promptId>" + setPrompts() + "</rds:promptId>");
        Element holder = response.element("output").element("PromptAndContentOutput");
        assertEquals(CM1, holder.element("ContentOutput").element("document").getNamespaceURI());
        assertEuropePrompt(holder);
        assertStatus("NO_ERROR", response);
    }

    @Test
    void describePromptsParamDescribesThePromptsLeftAfterTheGivenAnswers() throws Exception
    {
        // Without answers, the first prompt described for Revenue by Year is pYear. Once pYear is
        // answered with 2023 in the same request, the first prompt described is pRegion.
        String revenue = searchPath("/content/folder[@name='Prompted Samples']/report[@name='Revenue by Year']");
        Element first = call("DescribePromptsParam", revenue).element("output").element("DescribePromptsOutput");
        assertEquals("pYear", first.element("prompts").element("prompt").elementText("name"));

        String year = "<rds:promptValues><rds:name>pYear</rds:name><rds:values><rds:item><rds:sval><rds:use>2023</rds:use></rds:sval>"
                + "</rds:item></rds:values></rds:promptValues>";
        Element next = call("DescribePromptsParam", revenue + year);
        assertEquals("pRegion", next.element("output").element("DescribePromptsOutput").element("prompts").element("prompt").elementText("name"));
        assertStatus("NO_ERROR", next);
    }

    /** The column and row headers of the crosstab in the content. */
    static List<String> headers(Element content)
    {
        // Matches by local name and keeps document order. For the drilled crosstab, for example,
        // this yields Americas, Europe, Cooking Gear, Tents.
        return content.selectNodes(".//*[local-name()='name']//*[local-name()='val']").stream().map(n -> ((Element) n).getText()).toList();
    }

    static Element drill(String conversation, String context, String direction) throws Exception
    {
        // The context is passed as text such as "1", and direction as DOWN or UP.
        return call("DrillParam", "<rds:conversationId>" + conversation + "</rds:conversationId><rds:contextId>" + context
                + "</rds:contextId><rds:direction>" + direction + "</rds:direction>");
    }

    @Test
    void drillParamAnswersTheDrilledContentOfTheConversation() throws Exception
    {
        // All three drills run on one conversation, in this order. Down on context 1 answers
        // Cooking Gear and Tents, up on context 6 answers Camping Equipment and Golf Equipment,
        // and an unknown context 99 gives SERVER_ERROR inside a 200 reply, not a fault.
        String conversation = call("GetReportContentParam", searchPath(SAMPLES + "/report[@name='Product Revenue']")).elementText("conversationID");
        Element down = drill(conversation, "1", "DOWN");
        Element content = down.element("output").element("ContentOutput").element("document");
        assertEquals(CM1, content.getNamespaceURI());
        assertEquals(List.of("Americas", "Europe", "Cooking Gear", "Tents"), headers(content));
        assertEquals("COMPLETE", down.elementText("asyncStatus"));

        Element up = drill(conversation, "6", "UP").element("output").element("ContentOutput").element("document");
        assertEquals(List.of("Americas", "Europe", "Camping Equipment", "Golf Equipment"), headers(up));
        assertStatus("SERVER_ERROR", drill(conversation, "99", "DOWN"));
    }

    @Test
    void drillParamOnAnUnknownConversationAnswersAnErrorStatus() throws Exception
    {
        // The ID has the shape of a real conversation ID but was never issued. The answer is an
        // error status inside a normal reply, since call requires HTTP 200.
        assertStatus("SERVER_ERROR", drill("i00000000000000000000000000000000", "1", "DOWN"));
    }

    @Test
    void uploadedFileIsStoredAsADocumentAndDownloaded() throws Exception
    {
        // Creates a document named Notes in the Planning folder. The download must return the same
        // fileData text that was sent.
        Element upload = call("UploadFileParam", "<rds:folder>" + PLANNING + "</rds:folder><rds:name>Notes</rds:name>"
                + "<rds:description>Meeting notes</rds:description><rds:fileType>WordDoc</rds:fileType><rds:fileData>aGVsbG8h</rds:fileData>");
        assertEquals("UploadFileResponse", upload.getName());
        assertStatus("NO_ERROR", upload);

        Element download = call("DownloadFileParam", searchPath(PLANNING + "/document[@name='Notes']"));
        assertEquals("aGVsbG8h", download.elementText("fileData"));
        assertStatus("NO_ERROR", download);
    }

    @Test
    void releaseParamReleasesTheConversationOfTheContent() throws Exception
    {
        // A second release of the same ID answers SERVER_ERROR, so a conversation is released only
        // once.
        String id = "<rds:conversationID>" + call("GetReportContentParam", searchPath(SALES)).elementText("conversationID") + "</rds:conversationID>";
        Element release = call("ReleaseParam", id);
        assertEquals("ReleaseOutputResponse", release.getName());
        assertStatus("NO_ERROR", release);
        assertStatus("SERVER_ERROR", call("ReleaseParam", id));
    }

    @Test
    void logoutAllParamLogsOffAndClearsThePassportCookie() throws Exception
    {
        // After LogoutAllParam, the reply sets cam_passport to none, and the old cookie no longer
        // authenticates on the accountInfo REST path.
        String cookie = DispatcherClient.logon();

        HttpResponse<String> logout = post(DispatcherClient.envelope(request("LogoutAllParam", "")), "Cookie", cookie);
        assertEquals(200, logout.statusCode(), logout.body());
        assertStatus("NO_ERROR", DispatcherClient.body(logout));
        assertTrue(logout.headers().firstValue("Set-Cookie").get().startsWith("cam_passport=none;"));
        assertEquals("<error>The user could not be authenticated.</error>", DispatcherClient.get("/rds/auth/accountInfo", "Cookie", cookie).body());
    }

    @Test
    void unknownRequestIsAClientFault() throws Exception
    {
        // An unknown request name gives HTTP 500 with a Client fault code.
        Element fault = body(reply(post(DispatcherClient.envelope(request("NoSuchParam", ""))), 500));
        assertEquals("Fault", fault.getName());
        assertEquals("SOAP-ENV:Client", fault.elementText("faultcode"));
    }

    /** A request on the conversation that the reply's bus header names: the client sends the header back. */
    static HttpResponse<String> onConversation(Element reply, String operation) throws Exception
    {
        // Copies the reply's biBusHeader into the new envelope verbatim. The header's
        // conversationContext ties the request to the running conversation, so the body carries
        // only an empty bus:wait or bus:cancel element with no search path. It is posted through
        // post, so it carries the "legacy" action.
        return post("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Header>"
                + reply.element("Header").element("biBusHeader").asXML() + "</SOAP-ENV:Header><SOAP-ENV:Body><bus:" + operation
                + " xmlns:bus=\"" + BUS + "\"/></SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    @Test
    void longRequestAnswersWorkingAndIsWaitedForOrCancelled() throws Exception
    {
        // The same forecast request is posted twice at once, one from another thread, and both
        // must answer WORKING with a conversation id in the bus header. One conversation is then
        // waited on and the other is cancelled; after the cancel, a wait on the cancelled
        // conversation must be a fault with HTTP 500.
        String forecast = DispatcherClient.envelope(request("GetReportContentParam", searchPath(PLANNING + "/report[@name='Year-End Forecast']")));
        CompletableFuture<Element> first = CompletableFuture.supplyAsync(() -> sendQuietly(forecast));
        Element waited = reply(post(forecast), 200);
        Element cancelled = first.get();
        for (Element reply : new Element[] { waited, cancelled })
        {
            assertEquals("WORKING", body(reply).elementText("asyncStatus"));
            assertNotNull(reply.element("Header").element("biBusHeader").element("conversationContext").elementText("id"));
        }

        Element stillWorking = body(reply(onConversation(waited, "wait"), 200));
        assertEquals("WORKING", stillWorking.elementText("asyncStatus"));

        Element cancel = reply(onConversation(cancelled, "cancel"), 200);
        assertEquals("CancelOuputResponse", body(cancel).getName());
        assertStatus("NO_ERROR", body(cancel));
        assertEquals("conversationComplete", cancel.element("Header").element("biBusHeader").element("conversationContext").elementText("status"));
        assertEquals("Fault", body(reply(onConversation(cancelled, "wait"), 500)).getName());

        Element done = body(reply(onConversation(waited, "wait"), 200));
        // Polls at most 50 more times, 200 ms apart (about 10 seconds), stopping as soon as the
        // status is no longer WORKING; the status must then be COMPLETE.
        for (int i = 0; i < 50 && done.elementText("asyncStatus").equals("WORKING"); i++)
        {
            Thread.sleep(200);
            done = body(reply(onConversation(waited, "wait"), 200));
        }
        assertEquals("COMPLETE", done.elementText("asyncStatus"));
        assertTrue(done.element("output").element("ContentOutput").element("document").asXML().contains("Forecast revenue"));
    }

    static Element sendQuietly(String envelope)
    {
        try
        {
            return reply(post(envelope), 200);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
