/*
 * Checks the metadata of Sales Summary: a document element naming its page, the header and body
 * parts with their ids, the layout styles and the parameters. assertSalesSummary holds every
 * expectation. It is fed by each route: synchronous REST, an asynchronous REST session, the SOAP
 * GetReportInfoRequest, a GetOutputRequest on that SOAP session, and a version 3 request that
 * differs only in namespaces. One test reads an error reply instead.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX2;
import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX3;
import static com.norbevia.ccs.service.command.ReportDataRestTest.SALES;
import static com.norbevia.ccs.service.command.ReportDataRestTest.session;
import static com.norbevia.ccs.service.command.ReportDataRestTest.start;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Report metadata of Sales Summary: its page, the page's parts with their ids and styles, and its parameters. */
class ReportInfoTest
{
    /**
     * Namespaces of the info document for the default version and for v=3. The matching LDX
     * namespaces of the ids come from ReportDataRestTest.
     */
    static final String RDS2 = "http://developer.norbevia.com/schemas/rds/types/2";
    static final String RDS3 = "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310";

    /** The texts of the elements at the path of local names (* for any) below root. */
    static List<String> values(Element root, String path)
    {
        // Walks the path one local name at a time over child elements, without XPath, so
        // namespaces and prefixes don't matter. For "page/id" it takes root's page children, then
        // their id children. A step that matches nothing leaves an empty list, and every later
        // step stays empty.
        List<Element> current = List.of(root);
        for (String step : path.split("/"))
        {
            List<Element> next = new ArrayList<Element>();
            for (Element e : current)
                for (Object child : e.elements())
                    if (step.equals("*") || step.equals(((Element) child).getName()))
                        next.add((Element) child);
            current = next;
        }
        // Texts keep document order within each parent, parent by parent, which the ordered list
        // assertions rely on.
        return current.stream().map(Element::getText).toList();
    }

    static void assertSalesSummary(Element info, String rds, String ldx)
    {
        assertEquals("document", info.getName());
        assertEquals(rds, info.getNamespaceURI());
        // The first id anywhere in the document must carry the LDX namespace, while the document
        // itself carries the RDS one.
        assertEquals(ldx, ((Element) info.selectSingleNode(".//*[local-name()='id']")).getNamespaceURI());
        assertEquals(List.of("SalesSummaryPage"), values(info, "page/id"));
        assertEquals(List.of("SalesSummaryPageTitle"), values(info, "page/header/item/MTextFrame/id"));
        // The five body parts, in the order the page holds them. The * lets each part sit in a
        // different frame type.
        assertEquals(List.of("introText", "productLineList", "quarterCrosstab", "logoImage", "revenueChart"),
                values(info, "page/body/item/*/id"));
        assertEquals(List.of("Product line", "Q1", "Q2", "Q3", "Q4"), values(info, "page/body/item/MListFrame/columns/column/title"));
        // The * stands for either crosstab edge, so member titles of both edges are collected.
        assertEquals(List.of("Quarter", "Region"), values(info, "page/body/item/MCrossTab/*/crosstabNode/members/member/title"));
        // One style for each referenced item across the sections of the layout's page, in page
        // order.
        assertEquals(List.of("title", "lc", "lc", "lc", "foot"), values(info, "layout/page/*/item/LReference/style"));
        assertEquals(List.of("foot", "title", "lc"), values(info, "layout/styleGroup/name"));
        assertEquals(List.of("pYear"), values(info, "parameters/parameter"));
    }

    @Test
    void reportInfoAnswersThePagesTheirPartsStylesAndParameters() throws Exception
    {
        // With async=off, the info itself comes back with 200.
        HttpResponse<String> response = DispatcherClient.get("/rds/reportInfo/report/" + SALES + "?async=off");
        assertEquals(200, response.statusCode());
        assertSalesSummary(xml(response), RDS2, LDX2);
    }

    @Test
    void asyncReportInfoAnswersAReceiptAndSessionOutputTheInfo() throws Exception
    {
        // Without async=off, start expects a 303 receipt, and the session's output is the same
        // info document.
        HttpResponse<String> info = session(start("/rds/reportInfo/report/" + SALES, 303), "");
        assertEquals(200, info.statusCode());
        assertSalesSummary(xml(info), RDS2, LDX2);
    }

    @Test
    void getReportInfoRequestAnswersTheInfoAsItsOutput() throws Exception
    {
        // The SOAP request completes at once, with the document under output/ReportInfoOutput.
        Element response = ReportDataSoapTest.call("GetReportInfoRequest", ReportDataSoapTest.report(SALES), 200);
        assertEquals("complete", response.element("session").elementText("status"));
        assertSalesSummary(response.element("output").element("ReportInfoOutput").element("document"), RDS2, LDX2);
    }

    @Test
    void anErrorReplyNamesTheReportInItsMessage() throws Exception
    {
        // Weekly Revenue holds no specification to read its metadata from.
        HttpResponse<String> response = DispatcherClient.get("/rds/reportInfo/report/" + SavedOutputTest.WEEKLY + "?async=off");
        // Metadata that can't be read answers 500 and an error whose message quotes the report's
        // storeID search path exactly.
        assertEquals(500, response.statusCode());
        assertEquals("The metadata of storeID(\"" + SavedOutputTest.WEEKLY + "\") could not be read.", xml(response).elementText("message"));
    }

    @Test
    void getOutputRequestOnAReportInfoSessionAnswersTheInfo() throws Exception
    {
        // Takes the conversation id of a completed info request. Asking that session for output
        // again must answer the same info.
        String id = ReportDataSoapTest.call("GetReportInfoRequest", ReportDataSoapTest.report(SALES), 200).element("session").elementText("conversationID");
        Element response = ReportDataSoapTest.call("GetOutputRequest", ReportDataSoapTest.session(id), 200);
        assertEquals("complete", response.element("session").elementText("status"));
        assertSalesSummary(response.element("output").element("ReportInfoOutput").element("document"), RDS2, LDX2);
    }

    @Test
    void aVersion3RequestAnswersTheInfoInTheVersion3Namespaces() throws Exception
    {
        // v=3 changes only the namespaces; the structure and content must match the version 2
        // answer.
        assertSalesSummary(xml(DispatcherClient.get("/rds/reportInfo/report/" + SALES + "?async=off&v=3")), RDS3, LDX3);
    }
}
