/*
 * Checks three things for Quarterly Revenue. The REST outputFormat path must answer rendered bytes
 * with each format's content type, equal to files under REPORT. The outputFormats list must come
 * in XML, JSON and CSV. The SOAP requests must answer a format URL and the same list, reusing
 * ReportDataSoapTest's call and SavedOutputTest's paths. A cookie for an account the content does
 * not define gets 403 on REST and a fault on SOAP for capability-gated formats, while HTML still
 * renders. The last test starts a REST output conversation and reads it over SOAP by its ID.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataSoapTest.RDS;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.call;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.report;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.session;
import static com.norbevia.ccs.service.command.SavedOutputTest.QUARTERLY;
import static com.norbevia.ccs.service.command.SavedOutputTest.REPORT;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Server-rendered formats of Quarterly Revenue and the list of formats, for the anonymous account
 * of the sample content (which may generate CSV, PDF, XLS and XML) and for a caller whose account
 * the sample content does not define (no capabilities).
 */
class OutputFormatTest
{
    /**
     * Order matters: the XML list is compared with it directly, the CSV body is it joined, and the
     * JSON literal repeats it.
     */
    static final List<String> ANONYMOUS_FORMATS = List.of("CSV", "PDF", "spreadsheetML", "XLWA", "xlsxData", "XML", "MHT");

    /** The cookie of a caller whose account the sample content does not define. */
    static final String[] WITHOUT_CAPABILITIES = { "Cookie", "cam_passport=no-account" };

    static List<String> names(Element formats)
    {
        // Texts of the supportedFormats children in document order; for the anonymous account this
        // equals ANONYMOUS_FORMATS.
        return formats.element("supportedFormats").elements().stream().map(e -> ((Element) e).getText()).toList();
    }

    @Test
    void outputFormatAnswersTheBytesTheServerRendersWithTheirContentType() throws Exception
    {
        // Each row gives the format name for the path, the file under REPORT holding the expected
        // body, and the expected content type. Bodies are compared as UTF-8 strings.
        String[][] formats = { { "PDF", "report.pdf", "application/pdf" }, { "CSV", "report.csv", "text/csv" },
                { "XLS", "report.xls", "application/vnd.ms-excel" }, { "XML", "report.xml", "text/xml" } };
        for (String[] format : formats)
        {
            HttpResponse<String> response = DispatcherClient.get("/rds/outputFormat/report/" + QUARTERLY + "/" + format[0] + "?async=off");
            assertEquals(200, response.statusCode(), format[0]);
            assertEquals(format[2], response.headers().firstValue("Content-Type").get(), format[0]);
            assertEquals(Files.readString(REPORT.resolve(format[1]), StandardCharsets.UTF_8), response.body(), format[0]);
        }
    }

    @Test
    void outputFormatsListsTheFormatsOfTheUsersCapabilitiesInXmlJsonAndCsv() throws Exception
    {
        String path = "/rds/outputFormats/report/" + QUARTERLY;
        assertEquals(ANONYMOUS_FORMATS, names(xml(DispatcherClient.get(path))));

        HttpResponse<String> json = DispatcherClient.get(path + "/json");
        assertEquals("application/json", json.headers().firstValue("Content-Type").get());
        assertEquals("{\"supportedFormats\":[\"CSV\",\"PDF\",\"spreadsheetML\",\"XLWA\",\"xlsxData\",\"XML\",\"MHT\"]}", json.body());

        HttpResponse<String> csv = DispatcherClient.get(path + "/csv");
        assertEquals("text/csv", csv.headers().firstValue("Content-Type").get());
        // The CSV list is a single line joined with ", ".
        assertEquals(String.join(", ", ANONYMOUS_FORMATS), csv.body());
    }

    @Test
    void soapAnswersTheOutputFormatUrlAndTheFormats() throws Exception
    {
        Element url = call("GetOutputFormatRequest", report(QUARTERLY) + "<rds:outputFormatName>PDF</rds:outputFormatName>", 200);
        // The answered URL is absolute, starting with the dispatcher's URL.
        assertEquals(DispatcherClient.dispatcher().getURL() + "/rds/outputformat/report/" + QUARTERLY + "/PDF", url.elementText("outputFormatURL"));

        assertEquals(ANONYMOUS_FORMATS, names(call("GetOutputFormatsRequest", report(QUARTERLY), 200)));
    }

    @Test
    void withoutTheCapabilityAFormatIsForbiddenAndNotListed() throws Exception
    {
        HttpResponse<String> pdf = DispatcherClient.get("/rds/outputFormat/report/" + QUARTERLY + "/PDF?async=off", WITHOUT_CAPABILITIES);
        assertEquals(403, pdf.statusCode());
        assertEquals("error", xml(pdf).getName());
        // A format that needs no capability is still served.
        assertEquals(200, DispatcherClient.get("/rds/outputFormat/report/" + QUARTERLY + "/HTML?async=off", WITHOUT_CAPABILITIES).statusCode());
        // Without capabilities, MHT is the only format listed.
        assertEquals(List.of("MHT"), names(xml(DispatcherClient.get("/rds/outputFormats/report/" + QUARTERLY, WITHOUT_CAPABILITIES))));

        // SOAP reads the capabilities from the content manager's session.
        HttpResponse<String> soap = DispatcherClient.soap("", RDS, DispatcherClient.envelope("<rds:GetOutputFormatRequest xmlns:rds=\"" + RDS + "\">"
                + report(QUARTERLY) + "<rds:outputFormatName>XML</rds:outputFormatName></rds:GetOutputFormatRequest>"), WITHOUT_CAPABILITIES);
        // XML is a format the anonymous account may produce, yet here it is refused as a fault
        // with HTTP 500.
        assertEquals(500, soap.statusCode());
        assertEquals("Fault", DispatcherClient.body(soap).getName());
    }

    @Test
    void getOutputRequestOnAnOutputFormatConversationAnswersOverSoap() throws Exception
    {
        // start is expected to answer 303, and its return value is used as the conversation ID
        // that session wraps for GetOutputRequest.
        String id = ReportDataRestTest.start("/rds/outputFormat/report/" + QUARTERLY + "/PDF", 303);
        assertEquals("GetOutputResponse", call("GetOutputRequest", session(id), 200).getName());
    }
}
