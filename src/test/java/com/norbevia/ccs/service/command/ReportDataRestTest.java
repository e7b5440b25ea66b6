/*
 * Tests the REST report commands and holds the helpers the other REST tests import. texts and
 * values gather element texts by local name, and start opens an asynchronous run and checks its
 * receipt. session reads or steers that conversation through sessionOutput, with an optional verb
 * path. A run with async=off answers its output directly; any other run answers a receipt whose
 * Location points at sessionOutput for its conversation ID. The tests cover the LDX namespace per
 * version, search paths, paging verbs, release and error statuses.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Running a report and reading its LDX over REST, through the dispatcher, on the sample content:
 * Sales Summary (one page) and Regional Sales (two pages, one region each).
 */
class ReportDataRestTest
{
    /**
     * Store IDs of the two reports, shared with the other tests through static imports.
     */
    static final String SALES = "id35bee0a655b4a5593573ae3b27295dd";
    static final String REGIONAL = "if0d3117179cc47a99b645cf404600250";
    /**
     * LDX namespaces for the default request version and for v=3.
     */
    static final String LDX2 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904";
    static final String LDX3 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310";
    static final String CM1 = "http://developer.norbevia.com/schemas/rds/contentmodel/1";

    /** The texts of the named elements anywhere in the document, in document order. */
    static List<String> texts(Element root, String name)
    {
        // For example texts(root, "txt") answers the text of the val child of each txt element.
        return values(root, name, "val");
    }

    /** The texts of the child elements of the parent elements anywhere in the document, in document order. */
    static List<String> values(Element root, String parent, String child)
    {
        // local-name() matches whatever the namespace, so one helper serves LDX2, LDX3 and the RDS
        // types. A path starting with // searches the whole document, not only below root.
        return root.selectNodes("//*[local-name()='" + parent + "']/*[local-name()='" + child + "']").stream()
                .map(n -> ((Element) n).getText()).toList();
    }

    /** Starts an asynchronous run and answers the conversation ID of its receipt. */
    static String start(String pathAndQuery, int status) throws Exception
    {
        // The caller passes the expected status: 303 for a normal receipt, or 202 with
        // async=MANUAL.
        HttpResponse<String> receipt = DispatcherClient.get(pathAndQuery);
        assertEquals(status, receipt.statusCode());
        String id = xml(receipt).elementText("conversationID");
        // Location must name the sessionOutput path of this same conversation ID.
        assertTrue(receipt.headers().firstValue("Location").get().endsWith("/rds/sessionOutput/conversationID/" + id));
        return id;
    }

    static HttpResponse<String> session(String id, String verb) throws Exception
    {
        // The verb is appended as it stands. An empty verb reads the current output, a path such
        // as /next sends a step, and a query such as ?fmt=HTML reads in that format.
        return DispatcherClient.get("/rds/sessionOutput/conversationID/" + id + verb);
    }

    @Test
    void reportDataRunsTheReportAndAnswersItsLdxInTheNamespaceOfTheRequestVersion() throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get("/rds/reportData/report/" + SALES + "?async=off");
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/xml"));
        Element document = xml(response);
        assertEquals(LDX2, document.getNamespaceURI());
        // Five row elements sit under the group elements of lst in this report's LDX.
        assertEquals(5, document.selectNodes("//*[local-name()='lst']/*[local-name()='group']/*[local-name()='row']").size());
        // Each part must appear at least once, and the part name serves as the failure message.
        for (String part : new String[] { "ctab", "img", "cht", "styleGroup" })
            assertFalse(document.selectNodes("//*[local-name()='" + part + "']").isEmpty(), part);

        // v=3 on the same request switches the namespace to LDX3.
        assertEquals(LDX3, xml(DispatcherClient.get("/rds/reportData/report/" + SALES + "?async=off&v=3")).getNamespaceURI());
    }

    @Test
    void reportDataFindsTheReportBySearchPath() throws Exception
    {
        // The search path is percent-encoded: brackets, quotes and spaces appear as %5B, %5D, %27
        // and %20.
        HttpResponse<String> response = DispatcherClient.get("/rds/reportData/searchPath/content/folder%5B@name=%27Samples%27%5D"
                + "/report%5B@name=%27Sales%20Summary%27%5D?async=off");
        assertEquals(200, response.statusCode());
        assertEquals("Sales Summary", texts(xml(response), "txt").get(0));
    }

    @Test
    void withoutAsyncOffTheRunAnswersAReceiptAndSessionOutputTheLdx() throws Exception
    {
        String id = start("/rds/reportData/report/" + SALES, 303);
        HttpResponse<String> output = session(id, "");
        assertEquals(200, output.statusCode());
        assertEquals(LDX2, xml(output).getNamespaceURI());
        assertTrue(texts(xml(output), "txt").contains("Sales Summary"));

        // async=MANUAL answers 202 instead of 303, and start still checks the same Location form.
        start("/rds/reportData/report/" + SALES + "?async=MANUAL", 202);
    }

    @Test
    void pagedReportDataAndContentAnswerTheFirstPage() throws Exception
    {
        // Run synchronously, both commands answer the Americas page and not the Europe one.
        for (String command : new String[] { "pagedReportData", "content" })
        {
            Element page = xml(DispatcherClient.get("/rds/" + command + "/report/" + REGIONAL + "?async=off"));
            List<String> texts = texts(page, "txt");
            assertTrue(texts.contains("Regional Sales: Americas"), command);
            assertFalse(texts.contains("Regional Sales: Europe"), command);
        }
    }

    @Test
    void pagingMovesThroughThePagesOfAPagedConversation() throws Exception
    {
        String id = start("/rds/pagedReportData/report/" + REGIONAL, 303);
        // Each step gives the verb to send, the region its page must show and the operations
        // expected on that page; the first step sends no verb. For example, after /next the Europe
        // page offers FIRST, PREVIOUS and RELEASE.
        String[][] steps = { { "", "Americas", "NEXT LAST RELEASE" }, { "/next", "Europe", "FIRST PREVIOUS RELEASE" },
                { "/previous", "Americas", "NEXT LAST RELEASE" }, { "/last", "Europe", "FIRST PREVIOUS RELEASE" },
                { "/first", "Americas", "NEXT LAST RELEASE" } };
        for (String[] step : steps)
        {
            // An empty verb means only read the page.
            if (step[0].length() > 0)
                assertEquals(303, session(id, step[0]).statusCode(), step[0]);
            Element page = xml(session(id, ""));
            assertTrue(texts(page, "txt").contains("Regional Sales: " + step[1]), step[0]);
            // The operations are compared as sets, so their order is not checked here.
            assertEquals(Set.of(step[2].split(" ")), page.selectNodes("//*[local-name()='secondaryOperations']/*").stream()
                    .map(n -> ((Element) n).getText()).collect(Collectors.toSet()), step[0]);
        }
    }

    @Test
    void releaseEndsTheConversation() throws Exception
    {
        // Two ways to release: the release command, or a release verb on sessionOutput; %s takes
        // the conversation ID.
        for (String release : new String[] { "/rds/release/conversationID/%s", "/rds/sessionOutput/conversationID/%s/release" })
        {
            String id = start("/rds/pagedReportData/report/" + REGIONAL, 303);
            // The conversation answers 200 before the release, so the 404 below comes from the
            // release itself.
            assertEquals(200, session(id, "").statusCode());
            HttpResponse<String> released = DispatcherClient.get(String.format(release, id));
            assertEquals(200, released.statusCode(), release);
            assertEquals("ReleaseResponse", xml(released).getName());
            // After release, sessionOutput for the same ID answers 404.
            assertEquals(404, session(id, "").statusCode(), release);
        }
    }

    @Test
    void aMissingReportIsNotFoundAndAMalformedStoreIdABadRequest() throws Exception
    {
        // A store ID of the usual form that names no report answers 404, with an error element
        // whose message is not empty.
        HttpResponse<String> missing = DispatcherClient.get("/rds/reportData/report/i00000000000000000000000000000000?async=off");
        assertEquals(404, missing.statusCode());
        assertEquals("error", xml(missing).getName());
        assertFalse(xml(missing).elementText("message").isEmpty());

        // A malformed store ID answers 400 instead, still as an error element.
        HttpResponse<String> malformed = DispatcherClient.get("/rds/reportData/report/i123?async=off");
        assertEquals(400, malformed.statusCode());
        assertEquals("error", xml(malformed).getName());
    }

    @Test
    void pagedLayoutDataOutputIsServedAsXml() throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get("/rds/outputFormat/report/" + REGIONAL + "/pagedLayoutDataXML?async=off");
        assertEquals(200, response.statusCode());
        // An exact match with no charset parameter, unlike reportData, whose content type is
        // checked only by prefix.
        assertEquals("text/xml", response.headers().firstValue("Content-Type").get());
    }
}
