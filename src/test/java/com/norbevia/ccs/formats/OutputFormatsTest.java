/*
 * Requests the sample report in each output format through the synchronous reportData URL and
 * checks each rendering's content type and telling markers. get asserts 200 and a content-type
 * prefix, and xml parses on top of it. Later tests also go through the asynchronous 303 receipt,
 * SOAP envelopes and the v and version parameters, to check how LDX converts between its three
 * namespaces.
 */
package com.norbevia.ccs.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.norbevia.p2pd.DispatcherClient;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The output formats of /rds/reportData, picked with fmt, on the sample report Sales Summary (a
 * list, a crosstab, texts, an image and a chart), and the LDX version conversions.
 */
class OutputFormatsTest
{
    private static final String ID = "id35bee0a655b4a5593573ae3b27295dd";
    /**
     * async=off gives the answer directly. Because the URL already has a query, each test's
     * parameters start with &.
     */
    private static final String REPORT = "/rds/reportData/report/" + ID + "?async=off";
    private static final String LDX2 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904";
    private static final String LDX3 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310";
    private static final String LDX1 = "http://developer.norbevia.com/schemas/rds/contentmodel/1";

    private static HttpResponse<String> get(String query, String type) throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get(REPORT + query);
        assertEquals(200, response.statusCode(), response.body());
        // The header is lower-cased and prefix-matched, so a charset parameter still passes. A
        // missing header becomes "" and fails the check.
        assertTrue(response.headers().firstValue("Content-Type").orElse("").toLowerCase().startsWith(type),
                response.headers().toString());
        return response;
    }

    private static Element xml(String query, String type) throws Exception
    {
        return DispatcherClient.xml(get(query, type));
    }

    @Test
    void anUnknownFmtGivesTheLdxAsWithoutFmt() throws Exception
    {
        // An unknown fmt falls back to the V2 LDX, byte for byte the same as a request without
        // fmt.
        String ldx = get("&fmt=NoSuchFormat", "text/xml").body();
        assertTrue(ldx.startsWith("<document xmlns=\"" + LDX2 + "\">"), ldx);
        assertEquals(get("", "text/xml").body(), ldx);
    }

    @Test
    void htmlIsAWholePageWithItsCss() throws Exception
    {
        String html = get("&fmt=HTML", "text/html").body();
        assertTrue(html.startsWith("<!DOCTYPE HTML><html>"), html);
        assertTrue(html.contains("<style type=\"text/css\">.title {font-family:Arial; font-size:16pt;"), html);
        assertTrue(html.contains("<span id=\"SalesSummaryPageTitle\" class=\"title\">Sales Summary</span>"), html);
        assertTrue(html.contains("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" id=\"productLineList\""), html);
        assertTrue(html.contains("id=\"quarterCrosstab\""), html);
        assertTrue(html.contains("<img id=\"logoImage\" src=\"/norbevia/samples/images/logo.png\" alt=\"Company logo\"/>"), html);
        // The chart's img is followed directly by its image map, whose id is the image id plus
        // "__map".
        assertTrue(html.contains("<img id=\"revenueChart\" src=\"/norbevia/samples/images/revenue-chart.png\" usemap=\"#revenueChart__map\" />"
                + "<map id=\"revenueChart__map\""), html);
        assertTrue(html.endsWith("</div></body></html>"), html);
    }

    @Test
    void htmlFragmentTakesInlineStylesAndTheCssSuffix() throws Exception
    {
        // The fragment inlines styles by default, so it has no class attributes and the suffix has
        // nothing to apply to.
        String inline = get("&fmt=HTMLFragment&cssSuffix=_s", "text/html").body();
        assertTrue(inline.startsWith("<div><div id=\"SalesSummaryPage\">"), inline);
        assertTrue(inline.contains("<span id=\"SalesSummaryPageTitle\" style=\"font-family:Arial; font-size:16pt;"), inline);
        assertFalse(inline.contains("class=") || inline.contains("<html"), inline);

        // With inlineStyles=false, a scoped style block defines the classes with the suffix, e.g.
        // title becomes title_s. No unsuffixed class such as lc is left in the markup.
        String classes = get("&fmt=HTMLFragment&inlineStyles=false&cssSuffix=_s", "text/html").body();
        assertTrue(classes.startsWith("<div><style type=\"text/css\" scoped=\"true\">.title_s {"), classes);
        assertTrue(classes.contains("<span id=\"SalesSummaryPageTitle\" class=\"title_s\">Sales Summary</span>"), classes);
        assertFalse(classes.contains("class=\"lc\""), classes);
    }

    @Test
    void jsonWritesRepeatingElementsAsArrays() throws Exception
    {
        JSONObject json = JSONObject.parse(get("&fmt=JSON", "application/json").body());
        Map<?, ?> document = (Map<?, ?>) json.get("document");
        // Repeating elements become arrays even when there is a single one, which is why page is
        // read as a list.
        assertEquals(5, ((List<?>) document.get("styleGroup")).size());
        List<?> pages = (List<?>) ((Map<?, ?>) document.get("pages")).get("page");
        Map<?, ?> page = (Map<?, ?>) pages.get(0);
        assertEquals("SalesSummaryPage", page.get("id"));
        assertEquals(5, ((List<?>) ((Map<?, ?>) page.get("body")).get("item")).size());
    }

    @Test
    void dataSetHasATablePerListAndCrosstab() throws Exception
    {
        Element dataSet = xml("&fmt=DataSet", "text/xml");
        assertEquals("http://www.ibm.com/xmlns/prod/norbevia/dataSet/201006", dataSet.getNamespaceURI());
        // Index 1 is the second child. The list and crosstab tables follow the first child in that
        // order.
        Element list = (Element) dataSet.elements().get(1);
        assertEquals("productLineList", list.elementText("id"));
        assertEquals(6, list.elements("row").size());
        assertEquals("Camping Equipment", list.element("row").elementText("Product__line"));
        Element crosstab = (Element) dataSet.elements().get(2);
        assertEquals("quarterCrosstab", crosstab.elementText("id"));
        assertEquals("1420500", crosstab.element("row").elementText("Americas"));
    }

    @Test
    void dataSetAtomEntriesCarryTheFeedsIdPrefix() throws Exception
    {
        Element feed = xml("&fmt=DataSetAtom", "application/atom+xml");
        assertEquals("feed", feed.getName());
        // The feed id is a tag URI built from the report's path with spaces encoded as %20. Each
        // entry's id uses its table id and row instead.
        assertEquals("tag:ibm-norbevia.com,2011:Team%20Content/Samples/Sales%20Summary", feed.elementText("id"));
        assertEquals("Sales Summary", feed.elementText("title"));
        Element entry = (Element) feed.elements("entry").get(1);
        assertEquals("tag:ibm-norbevia.com,2011:productLineList/Row1", entry.elementText("id"));
        assertEquals("Camping Equipment", entry.element("content").element("row").elementText("Product__line"));
    }

    @Test
    void dataSetJsonIsTheDataSetAsJson() throws Exception
    {
        JSONObject json = JSONObject.parse(get("&fmt=DataSetJSON", "application/json").body());
        List<?> tables = (List<?>) ((Map<?, ?>) json.get("dataSet")).get("dataTable");
        Map<?, ?> list = (Map<?, ?>) tables.get(1);
        assertEquals("productLineList", list.get("id"));
        assertEquals("Golf Equipment", ((Map<?, ?>) ((List<?>) list.get("row")).get(1)).get("Product__line"));
    }

    @Test
    void simpleIsRaasXmlInTheReportsNamespace() throws Exception
    {
        Element report = xml("&fmt=Simple", "text/xml");
        assertEquals("report", report.getName());
        assertEquals("http://developer.norbevia.com/schemas/raas/Sales__Summary", report.getNamespaceURI());
        Element body = report.element("SalesSummaryPage").element("body");
        assertEquals("Camping Equipment", body.element("productLineList").element("row").element("Product__line").elementText("val"));
        assertTrue(body.element("quarterCrosstab").element("Americas") != null, report.asXML());
        assertTrue(body.element("revenueChart").elementText("url").endsWith("/samples/images/revenue-chart.png"), report.asXML());
        // Simple output is V1 only, so a V3 request for it is refused.
        assertEquals(400, DispatcherClient.get(REPORT + "&fmt=Simple&v=3").statusCode());
    }

    @Test
    void fragmentIsAPortalFragmentHoldingTheHtml() throws Exception
    {
        Element fragment = xml("&fmt=Fragment", "text/xml");
        assertEquals("http://developer.norbevia.com/fragments/1/", fragment.getNamespaceURI());
        Element markup = fragment.element("markup");
        assertEquals("text/html", markup.elementText("mimeType"));
        Element page = markup.element("markupXml").element("div");
        assertEquals("SalesSummaryPage", page.attributeValue("id"));
        // The page's HTML inside the fragment carries inline styles, not classes.
        assertTrue(page.asXML().contains("style=\"font-family:Arial; font-size:16pt;"), page.asXML());
    }

    @Test
    void imageIsAPngOfTheSizeAsked() throws Exception
    {
        HttpResponse<byte[]> response = DispatcherClient.getBytes(REPORT + "&fmt=Image&width=300&height=200");
        assertEquals(200, response.statusCode());
        assertEquals("image/png", response.headers().firstValue("Content-Type").orElse(""));
        byte[] png = response.body();
        // The first eight bytes must be the PNG signature.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, Arrays.copyOf(png, 8));
        // The signature, chunk length and chunk type take 16 bytes, so width and height are the
        // next two big-endian ints, which ByteBuffer reads by default.
        ByteBuffer header = ByteBuffer.wrap(png, 16, 8);
        assertEquals(300, header.getInt());
        assertEquals(200, header.getInt());
    }

    @Test
    void csvIsPassedThroughFromTheBackEnd() throws Exception
    {
        // The stub file is read relative to the working directory. The response must equal its
        // UTF-8 text exactly.
        String csv = new String(Files.readAllBytes(new File("stubs/content/team/samples/sales-summary/data.csv").toPath()), "UTF-8");
        assertEquals(csv, get("&fmt=CSV", "text/plain").body());
    }

    @Test
    void csvInLowerCaseIsCsvSyncAsyncAndOverSoap() throws Exception
    {
        String csv = get("&fmt=CSV", "text/plain").body();
        assertEquals(csv, get("&fmt=csv", "text/plain").body());
        // Without async=off, the request answers 303 with a receipt holding a conversationID, and
        // the session output for it is the same CSV.
        HttpResponse<String> receipt = DispatcherClient.get("/rds/reportData/report/" + ID + "?fmt=csv");
        assertEquals(303, receipt.statusCode());
        String conversation = "/rds/sessionOutput/conversationID/" + DispatcherClient.xml(receipt).elementText("conversationID");
        assertEquals(csv, DispatcherClient.get(conversation).body());

        String rds = "http://developer.norbevia.com/schemas/rds/types/2";
        // Over SOAP, GetReportDataRequest returns a session whose conversationID GetOutputRequest
        // then exchanges for the CSV in FormatOutput.
        String id = DispatcherClient.body(DispatcherClient.soap("", rds, DispatcherClient.envelope("<GetReportDataRequest xmlns=\"" + rds
                + "\"><sourceID>" + ID + "</sourceID><sourceType>report</sourceType><format>csv</format></GetReportDataRequest>")))
                .element("session").elementText("conversationID");
        HttpResponse<String> output = DispatcherClient.soap("", rds, DispatcherClient.envelope("<GetOutputRequest xmlns=\"" + rds
                + "\"><session><conversationID>" + id + "</conversationID></session></GetOutputRequest>"));
        assertEquals(200, output.statusCode(), output.body());
        assertEquals(csv, DispatcherClient.body(output).element("output").elementText("FormatOutput"));
    }

    @Test
    void v3OutputIsDowngradedForAV2Request() throws Exception
    {
        // v=3 gives V3 LDX, while a default request with includeLayout still gives V2.
        assertTrue(get("&v=3", "text/xml").body().startsWith("<document xmlns=\"" + LDX3 + "\">"));
        String v2 = get("&includeLayout=true", "text/xml").body();
        assertTrue(v2.startsWith("<document xmlns=\"" + LDX2 + "\">"), v2);
        // A V3 cell holds cspan before rspan, a V2 cell the other way round.
        assertTrue(v2.contains("<cell><rspan>1</rspan><cspan>1</cspan>"), v2);
    }

    @Test
    void v2IsDowngradedToV1ForOutputAndTheLegacyProtocol() throws Exception
    {
        // /rds/output and the legacy SOAP GetReportContentParam, which addresses the report by a
        // storeID searchPath, both answer in V1.
        Element output = DispatcherClient.xml(DispatcherClient.get("/rds/output/report/" + ID + "?async=off"));
        HttpResponse<String> legacy = DispatcherClient.soap("", "legacy", DispatcherClient.envelope(
                "<rds:GetReportContentParam xmlns:rds=\"http://developer.norbevia.com/schemas/rds/types/1\">"
                + "<searchPath>storeID(\"" + ID + "\")</searchPath></rds:GetReportContentParam>"));
        Element content = DispatcherClient.xml(legacy).element("Body").element("GetOutputResponse").element("output").element("ContentOutput");
        for (Element document : new Element[] { output, content.element("document") })
        {
            assertEquals(LDX1, document.getNamespaceURI());
            // V1 has no pages element, and every text has a formatted value.
            assertEquals("SalesSummaryPage", document.element("page").elementText("id"));
            assertTrue(document.asXML().contains("<val>Total</val><fmtVal>Total</fmtVal>"), document.asXML());
        }
    }

    @Test
    void savedV2OutputIsUpgradedForAV3Request() throws Exception
    {
        // version=LATEST serves the saved run, which is V2, so v=3 makes it be upgraded. Its cells
        // then hold cspan before rspan.
        String v3 = get("&version=LATEST&v=3", "text/xml").body();
        assertTrue(v3.startsWith("<document xmlns=\"" + LDX3 + "\">"), v3);
        assertTrue(v3.contains("Sales Summary (saved run)") && v3.contains("<cell><cspan>1</cspan><rspan>1</rspan>"), v3);
    }
}
