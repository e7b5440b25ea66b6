/*
 * Checks how the dispatcher's REST paths serve two PowerPlay reports: the one under PP through
 * reportData (as LDX and as HTML), reportInfo and its Atom feed, and the one under PP8 through
 * reportData, reportInfo and outputFormat. A run without async=off goes through
 * ReportDataRestTest.start, which expects a 303 receipt, and then session with an empty verb reads
 * the conversation's output. A run with async=off is a single get. The PDF, CSV and XLS outputs
 * are compared with stub files under PP8_FOLDER.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX2;
import static com.norbevia.ccs.service.command.ReportDataRestTest.session;
import static com.norbevia.ccs.service.command.ReportDataRestTest.start;
import static com.norbevia.ccs.service.command.ReportDataRestTest.texts;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * PowerPlay reports on the sample content: Revenue by Region, fetched from its PowerPlay gateway
 * (mapped onto the dispatcher by the settings), and Revenue by Product Line, a PowerPlay 8 report
 * served by the dispatcher's PowerPlay actions.
 */
class PowerPlayReportsTest
{
    /**
     * Store IDs of the two reports; they appear only as the report segment of the request paths.
     */
    static final String PP = "iec1b782cfcb640e988e2a0ed894ed96b";
    static final String PP8 = "i7be1df33971148fea15656c7989e2eed";
    /**
     * Expected verbatim in two places: as the url of the cht element in the LDX and as the src of
     * the img tag in the HTML.
     */
    static final String CHART = "http://ppgateway/powerplay?chart=revenue-by-region.png";
    /**
     * A relative path, so Path.of resolves it against the working directory; the tests must run
     * from the project root to find the stubs.
     */
    static final String PP8_FOLDER = "stubs/content/team/samples/powerplay/revenue-by-product-line/";

    @Test
    void reportDataIsTheGatewaysCrosstabAndChartWithTheStaticStyles() throws Exception
    {
        // Without async=off the run answers a 303 receipt, and reading the session with an empty
        // verb gives the finished LDX.
        Element ldx = xml(session(start("/rds/reportData/report/" + PP, 303), ""));
        assertEquals(LDX2, ldx.getNamespaceURI());
        // Texts are in document order: the measure and the two years, then the three regions, then
        // the six cell values.
        assertEquals(List.of("Revenue", "2023", "2024", "Americas", "Asia Pacific", "Europe",
                "6201900", "6650350", "3792650", "3622900", "4796350", "5112850"), texts(ldx, "txt"));
        assertEquals(List.of(CHART), values(ldx, "//*[local-name()='cht']/*[local-name()='url']"));
        // The order is part of the check, with the exception style stl1 after the two named
        // styles; the HTML test below looks for its CSS rule.
        assertEquals(List.of("ppHeader", "ppCell", "stl1"), values(ldx, "*[local-name()='styleGroup']/*[local-name()='name']"));
    }

    @Test
    void htmlShowsTheCrosstabWithTheStyleOfACellsExceptionAndTheChart() throws Exception
    {
        HttpResponse<String> response = session(start("/rds/reportData/report/" + PP + "?fmt=HTML", 303), "");
        assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/html"));
        String html = response.body();
        // The exception style must reach the page twice: as a CSS rule here, and below as a second
        // class on the single cell holding 3622900.
        assertTrue(html.contains(".stl1 {font-weight:bold; color:#CC0000;"), html);
        assertTrue(html.contains("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" id=\"crosstab\""), html);
        assertTrue(html.contains("<td><span class=\"ppCell stl1\">3622900</span></td>"), html);
        assertTrue(html.contains("<img id=\"chart\" src=\"" + CHART + "\"/>"), html);
    }

    @Test
    void reportInfoIsTheMetadataOfTheCrosstabAndChartPagesWithTheStaticLayout() throws Exception
    {
        // With async=off the body is the metadata itself rather than a receipt.
        Element info = xml(DispatcherClient.get("/rds/reportInfo/report/" + PP + "?async=off"));
        assertEquals("http://developer.norbevia.com/schemas/rds/types/2", info.getNamespaceURI());
        // Two pages, in order: the crosstab's page and then the chart's page.
        assertEquals(List.of("page", "chartPage"), values(info, "*[local-name()='page']/*[local-name()='id']"));
        // The crosstab titles are the three region members followed by the two years, the same
        // labels the LDX test reads.
        assertEquals(List.of("Americas", "Asia Pacific", "Europe", "2023", "2024"),
                values(info, "//*[local-name()='MCrossTab']//*[local-name()='title']"));
        assertEquals(List.of("chart"), values(info, "//*[local-name()='MChart']/*[local-name()='id']"));
        // The layout references the crosstab before the chart, the same order as the partIDs of
        // the Atom entries.
        assertEquals(List.of("crosstab", "chart"), values(info, "*[local-name()='layout']//*[local-name()='LReference']/*[local-name()='id']"));
    }

    @Test
    void theAtomFeedHasAnEntryForTheCrosstabAndOneForTheChart() throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get("/rds/atom/report/" + PP);
        // An exact match that includes the charset parameter.
        assertEquals("application/atom+xml; charset=UTF-8", response.headers().firstValue("Content-Type").get());
        Element feed = xml(response);
        assertEquals(List.of("Revenue by Region"), values(feed, "*[local-name()='title']"));
        assertEquals(List.of("crosstab", "chart"), values(feed, "*[local-name()='entry']/*[local-name()='partID']"));
        // Index 1 is the chart entry, by the partID order checked just above; its src ends with an
        // empty v parameter.
        assertTrue(values(feed, "*[local-name()='entry']/*[local-name()='content']/@src").get(1)
                .endsWith("/rds/output/report/" + PP + "?selection=chart&v="));
    }

    @Test
    void reportDataOfAPowerPlay8ReportIsTheLdxOfItsPowerPlayLdxAction() throws Exception
    {
        // This report is run synchronously, yet it answers in the same LDX2 namespace as the
        // gateway report.
        Element ldx = xml(DispatcherClient.get("/rds/reportData/report/" + PP8 + "?async=off"));
        assertEquals(LDX2, ldx.getNamespaceURI());
        // Five labels, then four cells: two product lines times two years.
        assertEquals(List.of("Revenue", "2023", "2024", "Camping Equipment", "Golf Equipment", "5481300", "5902150", "2761900", "2893400"),
                texts(ldx, "txt"));
    }

    @Test
    void reportInfoOfAPowerPlay8ReportIsTheMetadataOfItsCrosstabAndChart() throws Exception
    {
        Element info = xml(DispatcherClient.get("/rds/reportInfo/report/" + PP8 + "?async=off"));
        assertEquals(List.of("Camping Equipment", "Golf Equipment", "2023", "2024"),
                values(info, "//*[local-name()='MCrossTab']//*[local-name()='title']"));
        assertEquals(List.of("chart"), values(info, "//*[local-name()='MChart']/*[local-name()='id']"));
        // The asynchronous route, through a receipt and sessionOutput, must give the same
        // metadata; both are compared as serialised XML strings.
        assertEquals(info.asXML(), xml(session(start("/rds/reportInfo/report/" + PP8, 303), "")).asXML());
    }

    /** The output in the format, as the content store holds it for the report, with its content type. */
    static void assertOutputFormat(String format, String contentType, String file) throws Exception
    {
        // The format is a path segment after the report ID, and async=off keeps the request to a
        // single round trip.
        HttpResponse<String> response = DispatcherClient.get("/rds/outputFormat/report/" + PP8 + "/" + format + "?async=off");
        // The body is the failure message, so an error answer shows up in the test report.
        assertEquals(200, response.statusCode(), response.body());
        assertEquals(contentType, response.headers().firstValue("Content-Type").get());
        // readString decodes the stub as UTF-8 and the response body is a String, so even the PDF
        // and XLS stubs are compared as decoded text.
        assertEquals(Files.readString(Path.of(PP8_FOLDER + file)), response.body());
    }

    @Test
    void pdfIsTheOutputOfAPowerPlayServiceRunReadFromTheSavedReportVersion() throws Exception
    {
        // Same route as CSV and XLS; only the format, the content type and the stub file differ.
        assertOutputFormat("PDF", "application/pdf", "report.pdf");
    }

    @Test
    void csvIsTheAnswerOfThePowerPlayServiceAction() throws Exception
    {
        assertOutputFormat("CSV", "text/csv", "data.csv");
    }

    @Test
    void xlsIsTheAnswerOfThePowerPlayServiceAction() throws Exception
    {
        assertOutputFormat("XLS", "application/vnd.ms-excel", "data.xls");
    }
}
