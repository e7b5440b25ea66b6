/*
 * Tests drilling in Product Revenue's crosstab, and reading the drilled output, over three routes:
 * REST sessions, the SOAP DrillRequest, and the operations of the report's generated WSDL. Each
 * test first runs the report and fetches its output, then drills in that same conversation,
 * because a drill names a context id of output the conversation already holds. REST tests reuse
 * start and session from ReportDataRestTest, and SOAP tests reuse ReportDataSoapTest. Generated
 * requests carry the session of the previous reply forward through sessionOf. Results are compared
 * by crosstab headers, collected in document order.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.session;
import static com.norbevia.ccs.service.command.ReportDataRestTest.start;
import static com.norbevia.ccs.service.command.ReportSelectionTest.PRODUCT;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Drilling down and up on Product Revenue's crosstab (product lines down to product types) over
 * REST, SOAP and generated SOAP, through the dispatcher.
 */
class ReportDrillTest
{
    /**
     * Headers before drilling: the two regions, then the product lines. After a drill down on
     * context 1, the product lines give way to the product types in TYPES.
     */
    static final List<String> LINES = List.of("Americas", "Europe", "Camping Equipment", "Golf Equipment");
    static final List<String> TYPES = List.of("Americas", "Europe", "Cooking Gear", "Tents");
    /** Line Revenue: its product line drills down to two pages, its revenue through to Sales Summary. */
    static final String LINE = "i114c40abeecc4f079c6356c23dd4991e";

    /** The column and row headers of the crosstab in the output. */
    static List<String> headers(Element output)
    {
        // Matching by local-name() lets the check hold whatever namespace the output version uses.
        return output.selectNodes(".//*[local-name()='name']//*[local-name()='val']").stream().map(n -> ((Element) n).getText()).toList();
    }

    @Test
    void drillOverRestAnswersTheDrilledOutputAsyncAndSync() throws Exception
    {
        // Without async=off the run answers a 303 receipt. The returned id names the conversation
        // that the later session calls and drills act on.
        String id = start("/rds/reportData/report/" + PRODUCT, 303);
        assertEquals(LINES, headers(xml(session(id, ""))));

        // An asynchronous drill also answers 303, so a separate session call must fetch the
        // drilled output.
        assertEquals(303, session(id, "/drill?contextId=1&direction=down").statusCode());
        Element down = xml(session(id, ""));
        assertEquals(TYPES, headers(down));
        // getStringValue joins all descendant text, so this passes only when that joined text is
        // RELEASE alone.
        assertEquals("RELEASE", down.selectSingleNode("//*[local-name()='secondaryOperations']").getStringValue());

        // With async=off, the drill up answers 200 with the output itself instead of a receipt.
        HttpResponse<String> up = session(id, "/drill?contextId=6&direction=up&async=off");
        assertEquals(200, up.statusCode());
        assertEquals(LINES, headers(xml(up)));
    }

    @Test
    void drillRequestAnswersTheDrilledOutput() throws Exception
    {
        // A one-element array lets run hand back the conversation id it started, which is read
        // below as id[0].
        String[] id = new String[1];
        ReportDataSoapTest.run("GetReportDataRequest", PRODUCT, id);
        // The drill request carries the session, followed by contextID and direction.
        Element drilled = ReportDataSoapTest.call("DrillRequest", ReportDataSoapTest.session(id[0])
                + "<rds:contextID>1</rds:contextID><rds:direction>down</rds:direction>", 200);
        // A SOAP drill answers with the drilled output at once, as a completed GetOutputResponse
        // whose content sits under output/ContentOutput.
        assertEquals("GetOutputResponse", drilled.getName());
        assertEquals("complete", drilled.element("session").elementText("status"));
        assertEquals(TYPES, headers(drilled.element("output").element("ContentOutput")));
    }

    static final String PRODUCT_WSDL = "/rds/wsdl/path/Team%20Content/Samples/Product%20Revenue";

    /** Posts a generated SOAP request to the endpoint of the report's WSDL and answers the first element of the reply's body. */
    static Element generated(Element wsdl, String request, String content) throws Exception
    {
        // The WSDL gives an absolute endpoint URL. Cutting off the dispatcher's URL leaves the
        // path that DispatcherClient.soap takes, so the WSDL must point back to this dispatcher.
        String endpoint = values(wsdl, "//*[local-name()='address']/@location").get(0).substring(DispatcherClient.dispatcher().getURL().length());
        // The request element declares the WSDL's target namespace as its default, so unprefixed
        // children from content, such as the session from sessionOf, fall into that namespace too.
        HttpResponse<String> response = DispatcherClient.soap(endpoint, null, DispatcherClient.envelope("<" + request + " xmlns=\""
                + wsdl.attributeValue("targetNamespace") + "\">" + content + "</" + request + ">"));
        // The body goes into the failure message so that a SOAP fault shows its text.
        assertEquals(200, response.statusCode(), response.body());
        return DispatcherClient.body(response);
    }

    /**
     * Copies only conversationID and status into a new unprefixed session element, so it can be
     * pasted into the next generated request and take that request's namespace.
     */
    static String sessionOf(Element reply)
    {
        Element session = reply.element("session");
        return "<session><conversationID>" + session.elementText("conversationID") + "</conversationID><status>"
                + session.elementText("status") + "</status></session>";
    }

    @Test
    void generatedDrillRequestAnswersTheDrilledPartAndItsFollowUpTheSame() throws Exception
    {
        Element wsdl = xml(DispatcherClient.get(PRODUCT_WSDL));
        assertTrue(values(wsdl, "//*[local-name()='element']/@name").contains("Drill_productCrosstabRequest"));
        // The first request, with no content, starts a run. Only the second, carrying its session,
        // is expected to complete with output.
        Element started = generated(wsdl, "Get_productCrosstabRequest", "");
        Element output = generated(wsdl, "Get_productCrosstabRequest", sessionOf(started));
        assertEquals("complete", output.element("session").elementText("status"));

        String drill = "<contextID>1</contextID><direction>down</direction>";
        // A generated drill needs the session of a completed output, plus the context and
        // direction to drill.
        Element drilled = generated(wsdl, "Drill_productCrosstabRequest", sessionOf(output) + drill);
        assertEquals("Drill_productCrosstabResponse", drilled.getName());
        assertEquals(TYPES, headers(drilled));

        // A follow-up drill on the drilled conversation, with its status rewritten to working,
        // must still answer the product types.
        assertEquals(TYPES, headers(generated(wsdl, "Drill_productCrosstabRequest", sessionOf(drilled).replace("complete", "working") + drill)));
    }

    @Test
    void aDrillReplyOffersItsOwnCommandsAndTheGeneratedOneTheFormOfTheWsdl() throws Exception
    {
        String id = start("/rds/reportData/report/" + LINE, 303);
        // The first output is fetched and dropped, so the conversation holds output before the
        // drill.
        session(id, "");
        assertEquals(303, session(id, "/drill?contextId=1&direction=down").statusCode());
        // Line Revenue's drilled output spans pages, so the REST reply offers paging commands
        // ahead of RELEASE.
        assertEquals(List.of("NEXT", "LAST", "RELEASE"), values(xml(session(id, "")), "//*[local-name()='secondaryOperations']/*"));

        Element wsdl = xml(DispatcherClient.get(PRODUCT_WSDL));
        // The inner call starts the run, and the outer one fetches the completed output with its
        // session.
        Element output = generated(wsdl, "Get_productCrosstabRequest", sessionOf(generated(wsdl, "Get_productCrosstabRequest", "")));
        Element drilled = generated(wsdl, "Drill_productCrosstabRequest", sessionOf(output) + "<contextID>1</contextID><direction>down</direction>");
        // The generated reply answers in the WSDL's own form: two canDrillUp flags and no
        // drillAction elements.
        assertEquals(2, drilled.selectNodes("//*[local-name()='canDrillUp']").size());
        assertEquals(List.of(), drilled.selectNodes("//*[local-name()='drillAction']"));
    }

    @Test
    void aContextIdTheReportDoesNotHoldAnswersTheDrillError() throws Exception
    {
        String id = start("/rds/reportData/report/" + PRODUCT, 303);
        session(id, "");
        // Context 99 is not in the report's output. Because of async=off, the failure comes back
        // in this reply as a 500 with an error element.
        HttpResponse<String> response = session(id, "/drill?contextId=99&direction=down&async=off");
        assertEquals(500, response.statusCode());
        assertEquals("error", xml(response).getName());
        assertTrue(xml(response).elementText("message").contains("drill"), response.body());
    }
}
