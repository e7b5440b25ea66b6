/*
 * Covers report running over SOAP. call wraps a request element in an envelope, posts it and
 * returns the first element of the body, while report and session build the source and session
 * parts of a request. run sends a request, checks that it answers a working session, then calls
 * GetOutputRequest once and expects a complete one. It hands the conversation ID back through a
 * one-element array, so paging and release can follow as further requests on that ID.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.CM1;
import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX2;
import static com.norbevia.ccs.service.command.ReportDataRestTest.REGIONAL;
import static com.norbevia.ccs.service.command.ReportDataRestTest.SALES;
import static com.norbevia.ccs.service.command.ReportDataRestTest.texts;
import static com.norbevia.ccs.service.command.ReportDataRestTest.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Running a report and reading its LDX over SOAP: the request answers a session, GetOutputRequest its output. */
class ReportDataSoapTest
{
    /**
     * The namespace of the request elements: call binds it to the rds prefix and also passes it to
     * DispatcherClient.soap.
     */
    static final String RDS = "http://developer.norbevia.com/schemas/rds/types/2";

    /** Posts the request and answers the first element of the reply's body. */
    static Element call(String request, String content, int status) throws Exception
    {
        // The request element declares xmlns:rds itself, so the content snippets may use the rds
        // prefix without declaring it.
        HttpResponse<String> response = DispatcherClient.soap("", RDS, DispatcherClient.envelope(
                "<rds:" + request + " xmlns:rds=\"" + RDS + "\">" + content + "</rds:" + request + ">"));
        // The caller gives the expected status, for example 500 when a Fault is expected.
        assertEquals(status, response.statusCode(), request);
        return DispatcherClient.body(response);
    }

    static String report(String storeID)
    {
        // Names the report by its store ID, with report as the source type.
        return "<rds:sourceID>" + storeID + "</rds:sourceID><rds:sourceType>report</rds:sourceType>";
    }

    static String session(String id)
    {
        return "<rds:session><rds:conversationID>" + id + "</rds:conversationID></rds:session>";
    }

    /** Starts the request, checks its session reply and answers the output element of GetOutputRequest. */
    static Element run(String request, String storeID, String[] id) throws Exception
    {
        Element started = call(request, report(storeID), 200);
        assertEquals("GetOutputResponse", started.getName());
        assertEquals("working", started.element("session").elementText("status"));
        // id works as an out parameter: the one-element array lets run return the output and also
        // the conversation ID.
        id[0] = started.element("session").elementText("conversationID");
        // A single GetOutputRequest must already find the run complete, since there is no retry.
        Element output = call("GetOutputRequest", session(id[0]), 200);
        assertEquals("complete", output.element("session").elementText("status"));
        return output.element("output");
    }

    @Test
    void getReportDataRequestAnswersTheLdxToGetOutputRequest() throws Exception
    {
        Element ldx = run("GetReportDataRequest", SALES, new String[1]).element("LDXOutput").element("document");
        assertEquals(LDX2, ldx.getNamespaceURI());
        assertTrue(texts(ldx, "txt").contains("Sales Summary"));
    }

    @Test
    void getReportContentRequestAnswersTheFirstContentModel() throws Exception
    {
        Element content = run("GetReportContentRequest", SALES, new String[1]).element("ContentOutput").element("document");
        assertEquals(CM1, content.getNamespaceURI());
    }

    @Test
    void pagedReportDataPagesWithTheOperationsOfEachPageUntilReleased() throws Exception
    {
        String[] id = new String[1];
        Element first = run("GetPagedReportDataRequest", REGIONAL, id).element("LDXOutput").element("document");
        assertTrue(texts(first, "txt").contains("Regional Sales: Americas"));
        // A list comparison, so order matters here, unlike the set check over REST.
        assertEquals(List.of("NEXT", "LAST", "RELEASE"), values(first, "secondaryOperations", "value"));

        Element next = call("NextRequest", session(id[0]), 200).element("output").element("LDXOutput").element("document");
        assertTrue(texts(next, "txt").contains("Regional Sales: Europe"));
        assertEquals(List.of("FIRST", "PREVIOUS", "RELEASE"), values(next, "secondaryOperations", "value"));

        assertEquals("ReleaseResponse", call("ReleaseRequest", session(id[0]), 200).getName());
        // After release, GetOutputRequest on the same conversation answers a SOAP Fault with
        // status 500.
        assertEquals("Fault", call("GetOutputRequest", session(id[0]), 500).getName());
    }
}
