/*
 * Tests annotations over the dispatcher: each test runs a report, makes or reads annotations on
 * its conversation, and checks the JSON list, the annotated LDX or the paged HTML. Helpers wrap
 * the asynchronous pattern, where a request answers a 303 receipt whose conversationID is then
 * read from the session output. The last test swaps in a wrapped annotation service and puts the
 * real one back in a finally block, since the dispatcher's services are shared by all tests.
 */
package com.norbevia.ccs.annotations;

import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.norbevia.collabserver.AnnotationService;
import com.norbevia.p2pd.Dispatcher;
import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Annotations on the cells of Revenue Review (folder Archive: two pages, one quarter a page, with
 * context), made and read through the dispatcher and its annotation service.
 */
class AnnotationRestTest
{
    /**
     * Store IDs of the two sample reports; the test expects PRODUCT to have no annotations.
     */
    static final String REVIEW = "i6b3e26a844c14d969062e778cbf1c77a";
    static final String PRODUCT = "ic24b3eaf52364cf68c5f764303ab27c5";
    /** Golf Equipment's Q2 revenue: measure 1, row 3, column 5. */
    static final String GOLF_Q2 = "1::3::5";

    /**
     * The passport travels as the cam_passport cookie, so annotations made under one passport are
     * owned by that name.
     */
    static HttpResponse<String> get(String pathAndQuery, String passport) throws Exception
    {
        return DispatcherClient.get(pathAndQuery, "Cookie", "cam_passport=" + passport);
    }

    /** Follows a receipt (303) to the session output it names. */
    static HttpResponse<String> output(HttpResponse<String> receipt, String passport) throws Exception
    {
        // The receipt's body is the failure message, so a server error shows its text.
        assertEquals(303, receipt.statusCode(), receipt.body());
        return get("/rds/sessionOutput/conversationID/" + xml(receipt).elementText("conversationID"), passport);
    }

    /** A conversation that has run the report. */
    static String run(String report) throws Exception
    {
        HttpResponse<String> receipt = get("/rds/reportData/report/" + report, "anonymous");
        // Reading the output waits the run out, so the conversation is finished before it is
        // annotated.
        assertEquals(200, output(receipt, "anonymous").statusCode());
        return xml(receipt).elementText("conversationID");
    }

    /** Annotates Golf Equipment's Q2 revenue synchronously and answers the new annotation's id. */
    static String annotate(String text) throws Exception
    {
        // async=off makes the call answer the annotation itself with 200 instead of a receipt;
        // only spaces are encoded, which is enough for the texts the tests pass.
        HttpResponse<String> created = get("/rds/annotate/conversationID/" + run(REVIEW) + "?async=off&contextId=" + GOLF_Q2
                + "&text=" + text.replace(" ", "%20"), "anonymous");
        assertEquals(200, created.statusCode(), created.body());
        return xml(created).elementText("id");
    }

    @Test
    void anAnnotationMadeOnACellComesBackInTheJsonListOfTheReport() throws Exception
    {
        // A report without annotations answers the literal body empty rather than an empty JSON
        // array.
        assertEquals("empty", output(get("/rds/annotations/conversationID/" + run(PRODUCT), "alice"), "alice").body());

        String conversation = run(REVIEW);
        Element annotation = xml(output(get("/rds/annotate/conversationID/" + conversation + "?contextId=" + GOLF_Q2
                + "&text=Golf%20fell", "alice"), "alice"));
        assertEquals("annotation", annotation.getName());
        assertEquals("Golf fell", annotation.elementText("description"));

        HttpResponse<String> list = output(get("/rds/annotations/conversationID/" + conversation, "alice"), "alice");
        assertEquals(200, list.statusCode());
        assertTrue(list.headers().firstValue("Content-Type").get().startsWith("application/json"));
        JSONObject listed = null;
        // The body is a bare JSON array, so it is wrapped in an object to be parsed, then the
        // entry whose ann equals the new id is picked out of any others already made.
        for (Object o : (JSONArray) JSONObject.parse("{\"list\":" + list.body() + "}").get("list"))
            if (annotation.elementText("id").equals(((JSONObject) o).get("ann")))
                listed = (JSONObject) o;
        assertEquals("Golf fell", listed.get("desc"));
        // The list stores the context with the measure as a wildcard: 1::3::5 comes back as
        // *::3::5.
        assertEquals("*::3::5", listed.get("ctx"));
        assertEquals("alice", listed.get("owner"));
    }

    @Test
    void annotatedReportOutputMarksTheAnnotatedCell() throws Exception
    {
        String id = annotate("Check Q2");
        Element ldx = xml(output(get("/rds/reportData/report/" + REVIEW + "?annot=true", "anonymous"), "anonymous"));
        // In the LDX the context uses single colons, so 1::3::5 is matched as 1:3:5.
        Element cell = (Element) ldx.selectSingleNode("//*[local-name()='cell'][.//*[local-name()='ctx']='1:3:5']");
        assertTrue(cell.selectNodes("*[local-name()='annots']/*[local-name()='annURL']").stream()
                .anyMatch(n -> ((Element) n).getText().equals(id)));
        // Row 2 in the same column carries no annots element at all.
        assertEquals(List.of(), ldx.selectNodes("//*[local-name()='cell'][.//*[local-name()='ctx']='1:2:5']/*[local-name()='annots']"));
    }

    @Test
    void pagingAnnotatedHtmlShowsTheReportsAnnotations() throws Exception
    {
        String id = annotate("Seen on page two");
        HttpResponse<String> receipt = get("/rds/pagedReportData/report/" + REVIEW + "?fmt=HTML&annot=true", "anonymous");
        String conversation = xml(receipt).elementText("conversationID");
        assertTrue(output(receipt, "anonymous").body().contains("Q1"));
        // The next page of a paged run answers a receipt, and the second page is read from the
        // session output afterwards.
        assertEquals(303, get("/rds/sessionOutput/conversationID/" + conversation + "/next", "anonymous").statusCode());
        String page = get("/rds/sessionOutput/conversationID/" + conversation, "anonymous").body();
        assertTrue(page.contains("Q2"), page);
        // The annotation JSON sits in a single-quoted annot attribute; 7 is the length of annot='
        // so the substring starts just after the opening quote.
        String annot = page.substring(page.indexOf("annot='") + 7, page.indexOf("'", page.indexOf("annot='") + 7));
        // Inside the attribute the JSON quotes are escaped as &quot;.
        assertTrue(annot.contains("&quot;ann&quot;:&quot;" + id + "&quot;"), annot);
        assertTrue(annot.contains("Seen on page two"), annot);
    }

    @Test
    void annotatedHtmlPageStaysWholeWhenTheAnnotationServiceStopsAnswering() throws Exception
    {
        HttpResponse<String> receipt = get("/rds/pagedReportData/report/" + REVIEW + "?fmt=HTML&annot=true", "anonymous");
        String conversation = xml(receipt).elementText("conversationID");
        output(receipt, "anonymous");
        // the page's first read (its annotation marks) is answered; the later ones reach the
        // service empty, and it answers them with a SOAP fault
        AnnotationService service = new AnnotationService();
        // A one-element array so the lambda can count the calls it has served.
        int[] reads = { 0 };
        // The first request keeps its body, so the page's marks are found; each later one reaches
        // the real service with an empty body.
        Dispatcher.addService(AnnotationService.SOAP_ACTION, (path, action, body, request, response) ->
                service.serve(path, action, reads[0]++ == 0 ? body : new byte[0], request, response));
        try
        {
            assertEquals(303, get("/rds/sessionOutput/conversationID/" + conversation + "/next", "anonymous").statusCode());
            String page = get("/rds/sessionOutput/conversationID/" + conversation, "anonymous").body();
            // The closing tags show the page was written to its end despite the fault.
            assertTrue(page.contains("<td>Q2</td>") && page.endsWith("</table></div></div></div>"), page);
            assertFalse(page.contains("annot="), page);
        }
        finally
        {
            // Puts the plain service back even when an assertion fails, so later tests see a
            // normal annotation service.
            Dispatcher.addService(AnnotationService.SOAP_ACTION, service);
        }
    }
}
