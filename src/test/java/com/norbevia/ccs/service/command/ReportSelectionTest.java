/*
 * Tests the query options that cut or decorate report data: selection by element id, xpath, a
 * CONTEXT_SPEC filter, rowLimit, drill URLs and drill-through URLs, plus the SOAP filters of
 * GetReportDataRequest. Most requests use async=off and go through get, which requires status 200;
 * the context spec test also runs asynchronously through start and session. CONTEXT_SPEC is built
 * with item and sent two ways: escaped inside a filters document and URL-encoded for REST, or
 * escaped inside a SOAP filterValue. Results are read with all, which searches the whole document
 * by local name.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.SALES;
import static com.norbevia.ccs.service.command.ReportDataRestTest.session;
import static com.norbevia.ccs.service.command.ReportDataRestTest.start;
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

/**
 * Report output cut to parts of a report and decorated with drill links, over REST and SOAP,
 * through the dispatcher: Sales Summary, and Product Revenue, whose crosstab cells carry context,
 * drill actions and drill-through parameters.
 */
class ReportSelectionTest
{
    /**
     * Store id of Product Revenue, also used by ReportDrillTest.
     */
    static final String PRODUCT = "ic24b3eaf52364cf68c5f764303ab27c5";

    /** Selects the Golf Equipment / Europe revenue cell of Product Revenue's crosstab. */
    static final String CONTEXT_SPEC = "<spec><query><selection><layoutElementId>productCrosstab</layoutElementId>"
            + "<rows>" + item("row", "Product line", "Golf Equipment", "") + "</rows>"
            + "<columns>" + item("column", "Region", "Europe", "") + "</columns>"
            + "<measures>" + item("measure", "Revenue", "Revenue", " dataType=\"fact\"") + "</measures></selection></query></spec>";

    /**
     * Builds one selection entry whose value item uses the same text for use and display.
     * Attributes are pasted right after the tag name, so a non-empty one must start with a space.
     * item("row", "Product line", "Golf Equipment", "") yields <row><item><name>Product
     * line</name><value><item><use>Golf Equipment</use><display>Golf
     * Equipment</display></item></value></item></row>.
     */
    static String item(String tag, String name, String use, String attributes)
    {
        return "<" + tag + attributes + "><item><name>" + name + "</name><value><item><use>" + use + "</use><display>" + use
                + "</display></item></value></item></" + tag + ">";
    }

    static String escaped(String xml)
    {
        // & is replaced first. Done last, it would turn the &lt; and &gt; made here into &amp;lt;
        // and &amp;gt;.
        return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String contextSelection()
    {
        // The spec is escaped so it stays text inside filterValue, and then the whole filters
        // document is URL-encoded for the selection parameter.
        return encoded("<filters><filter><filterType>CONTEXT_SPEC</filterType><filterValue>" + escaped(CONTEXT_SPEC)
                + "</filterValue></filter></filters>");
    }

    static String encoded(String value)
    {
        // Form encoding turns spaces into + and turns characters such as &, ;, /, < and > into
        // percent escapes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static Element get(String pathAndQuery) throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get(pathAndQuery);
        // The request path serves as the failure message.
        assertEquals(200, response.statusCode(), pathAndQuery);
        return xml(response);
    }

    static List<String> all(Element root, String name)
    {
        // A // path starts at the document root, so this finds matches anywhere in root's
        // document, not just below root.
        return root.selectNodes("//*[local-name()='" + name + "']").stream().map(n -> ((Element) n).getText()).toList();
    }

    @Test
    void selectionAnswersTheNamedElementsAndNothingForAnIdTheReportLacks() throws Exception
    {
        // Selecting productLineList answers a filterResultSet holding only that element, with the
        // list's five group rows.
        Element list = get("/rds/reportData/report/" + SALES + "?async=off&selection=productLineList");
        assertEquals("filterResultSet", list.getName());
        assertEquals(List.of("productLineList"), all(list, "filterValue"));
        assertEquals(5, list.selectNodes("//*[local-name()='reportElement']/*[local-name()='lst']//*[local-name()='group']/*[local-name()='row']").size());

        // Several ids are joined by ; and come back in the order they were asked for.
        Element two = get("/rds/reportData/report/" + SALES + "?async=off&selection=introText;productLineList");
        assertEquals(List.of("introText", "productLineList"), all(two, "filterValue"));

        // An id the report lacks still answers 200, with an empty filterResultSet rather than an
        // error.
        Element none = get("/rds/reportData/report/" + SALES + "?async=off&selection=noSuchElement");
        assertEquals("filterResultSet", none.getName());
        assertTrue(none.selectNodes("//*[local-name()='filterResult']").isEmpty());
    }

    @Test
    void aSelectionEndsWithItsResultsWhenTheReportHasDrillDefinitions() throws Exception
    {
        // The result holds only the selected crosstab; no page element follows the filter results.
        Element crosstab = get("/rds/reportData/report/" + PRODUCT + "?async=off&v=3&selection=productCrosstab");
        assertEquals(List.of("productCrosstab"), all(crosstab, "filterValue"));
        assertTrue(crosstab.selectNodes("//*[local-name()='page']").isEmpty());
    }

    @Test
    void xpathAnswersTheMatchingElements() throws Exception
    {
        // The expression is URL-encoded for its brackets, quotes and slashes. Only the Golf
        // Equipment row matches, and it appears directly under reportElement.
        Element rows = get("/rds/reportData/report/" + SALES + "?async=off&xpath="
                + encoded("//lst/group/row[cell/item/txt/val='Golf Equipment']"));
        List<?> matched = rows.selectNodes("//*[local-name()='reportElement']/*[local-name()='row']");
        assertEquals(1, matched.size());
        assertEquals("Golf Equipment", ((Element) matched.get(0)).selectSingleNode(".//*[local-name()='val']").getText());
    }

    @Test
    void aContextSpecAnswersTheCellsOfTheSelectedItemsAndValues() throws Exception
    {
        // This run goes through an asynchronous session: start expects 303, then the session
        // output holds the selected cell.
        String id = start("/rds/reportData/report/" + PRODUCT + "?selection=" + contextSelection(), 303);
        Element cells = xml(session(id, ""));
        assertEquals(List.of("CONTEXT_SPEC"), all(cells, "filterType"));
        // Exactly one cell matches, so a single ctx value comes back.
        assertEquals(List.of("5:2:4"), all(cells, "ctx"));
    }

    @Test
    void aContextSpecOnASavedVersionReadsTheContextOfItsReport() throws Exception
    {
        // With version=LATEST the saved output is served, yet the spec still resolves to the same
        // ctx as a live run.
        Element cells = get("/rds/reportData/report/" + PRODUCT + "?async=off&version=LATEST&selection=" + contextSelection());
        assertEquals(List.of("5:2:4"), all(cells, "ctx"));
    }

    @Test
    void rowLimitCutsAListToItsFirstRows() throws Exception
    {
        // rowLimit=2 keeps the first two rows in their order, the second being Golf Equipment.
        Element document = get("/rds/reportData/report/" + SALES + "?async=off&rowLimit=2");
        List<?> rows = document.selectNodes("//*[local-name()='lst']//*[local-name()='group']/*[local-name()='row']");
        assertEquals(2, rows.size());
        assertEquals("Golf Equipment", ((Element) rows.get(1)).selectSingleNode(".//*[local-name()='val']").getText());
    }

    @Test
    void drillUrlsAddDrillActionsAndDrillThroughLinks() throws Exception
    {
        Element document = get("/rds/reportData/report/" + PRODUCT + "?async=off&drillurls=true&drillthroughurls=true");
        // One relative drill link per drillable context, each with its own id and an upper-case
        // DOWN.
        assertEquals(List.of("./drill?contextId=1&direction=DOWN", "./drill?contextId=2&direction=DOWN"), all(document, "actionURL"));
        // Drill-through targets are search path URLs. Four URLParameters come back, and the first
        // starts with p_Region.
        assertTrue(all(document, "url").get(0).startsWith("/rds/reportData/searchPath/content/"));
        assertEquals(4, all(document, "URLParameters").size());
        assertTrue(all(document, "URLParameters").get(0).startsWith("p_Region"));

        String html = DispatcherClient.get("/rds/reportData/report/" + PRODUCT + "?async=off&fmt=HTML&drillurls=true").body();
        // In HTML, the drill links go into a single-quoted JSON drills attribute, with & written
        // as &amp;.
        assertTrue(html.contains("drills='{\"down\":\"./drill?contextId=1&amp;direction=DOWN\"}'"), html);
    }

    @Test
    void aTextWithOnlyADrillActionKeepsItsSpanAndDrills() throws Exception
    {
        String html = DispatcherClient.get("/rds/reportData/report/" + ReportDrillTest.LINE + "?async=off&fmt=HTML&drillurls=true").body();
        // A text whose only decoration is a drill action stays wrapped in a span that carries the
        // drills attribute.
        assertTrue(html.contains("<span drills='{\"down\":\"./drill?contextId=1&amp;direction=DOWN\"}'>Camping Equipment</span>"), html);
    }

    @Test
    void drillThroughUrlsAreEncodedOnceAndReachTheirTarget() throws Exception
    {
        String url = all(get("/rds/reportData/report/" + ReportDrillTest.LINE + "?async=off&drillthroughurls=true"), "url").get(0);
        // Brackets, @, quotes and spaces are percent-encoded once, with no %25 from a second
        // encoding. Following the URL must reach Sales Summary.
        assertEquals("/rds/reportData/searchPath/content/folder%5B%40name%3D%27Samples%27%5D/report%5B%40name%3D%27Sales%20Summary%27%5D", url);
        assertEquals("Sales Summary", ReportDataRestTest.texts(get(url + "?async=off"), "txt").get(0));

        String html = DispatcherClient.get("/rds/reportData/report/" + ReportDrillTest.LINE + "?async=off&fmt=HTML&drillthroughurls=true").body();
        // In HTML, the drill-through URL is followed by its parameters, starting with
        // p_Product%20line.
        assertTrue(html.contains("drills='{\"drillthroughs\":\"" + url + "?p_Product%20line"), html);
    }

    @Test
    void getReportDataRequestFiltersByObjectIdXPathAndContextSpec() throws Exception
    {
        // Each row holds a filter type, its value escaped for the XML body, and the local name of
        // the element a match must yield: ctab, row or cell.
        String[][] filters = { { "OBJECT_ID", "productCrosstab", "ctab" },
                { "XPATH", escaped("//row[name/item/txt/val='Golf Equipment']"), "row" }, { "CONTEXT_SPEC", escaped(CONTEXT_SPEC), "cell" } };
        for (String[] filter : filters)
        {
            // Each filter runs as a SOAP session: the request starts it, and GetOutputRequest on
            // its conversation id fetches the filtered output.
            Element started = ReportDataSoapTest.call("GetReportDataRequest", ReportDataSoapTest.report(PRODUCT)
                    + "<rds:filters><rds:filterType>" + filter[0] + "</rds:filterType><rds:filterValue>" + filter[1]
                    + "</rds:filterValue></rds:filters>", 200);
            Element output = ReportDataSoapTest.call("GetOutputRequest",
                    ReportDataSoapTest.session(started.element("session").elementText("conversationID")), 200);
            Element results = output.element("output").element("LDXOutput").element("filterResultSet");
            assertEquals(List.of(filter[0]), all(results, "filterType"));
            // Exactly one element of the expected name must sit directly under a reportElement of
            // a filterResult. The filter type labels the failure.
            assertEquals(1, results.selectNodes("*[local-name()='filterResult']/*[local-name()='reportElement']/*[local-name()='" + filter[2] + "']").size(), filter[0]);
        }
    }
}
