/*
 * Reads the endpoint address from the generated WSDL of Sales Summary and posts requests in the
 * RAAS namespace to it, with no SOAP action. call requires a 200 reply whose body element is the
 * operation name plus Response, in RAAS. run drives the two-step exchange: the first call answers
 * a working session with a conversationID, and the second sends that ID back with the same content
 * and must answer complete. Tests compare answers with what the WSDL declares, such as the version
 * element's name and the row's element names. The LDX test reuses the endpoint with one path
 * segment swapped.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.SALES;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.RAAS;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.SALES_WSDL;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** The operations of Sales Summary's generated WSDL, posted to the endpoint it names. */
class GeneratedSoapTest
{
    /** The endpoint of the report's WSDL, below the dispatcher's URL. */
    static String endpoint() throws Exception
    {
        // The first address location in the WSDL is absolute, so the dispatcher's URL prefix is
        // cut off to leave a path for soap.
        String location = values(xml(DispatcherClient.get(SALES_WSDL)), "//*[local-name()='address']/@location").get(0);
        return location.substring(DispatcherClient.dispatcher().getURL().length());
    }

    static Element call(String path, String operation, String content) throws Exception
    {
        // The request element sets RAAS as the default namespace, so unprefixed children in
        // content, such as session or format, are in RAAS too.
        HttpResponse<String> response = DispatcherClient.soap(path, null, DispatcherClient.envelope(
                "<" + operation + "Request xmlns=\"" + RAAS + "\">" + content + "</" + operation + "Request>"));
        assertEquals(200, response.statusCode(), operation);
        Element answer = DispatcherClient.body(response);
        assertEquals(operation + "Response", answer.getName());
        assertEquals(RAAS, answer.getNamespaceURI());
        return answer;
    }

    /** Starts the operation, then asks for its outcome with the session it answered. */
    static Element run(String path, String operation, String content) throws Exception
    {
        Element started = call(path, operation, content);
        assertEquals("working", started.element("session").elementText("status"));
        // The session element goes before the original content. For GetFormatted_productLineList,
        // for example, <format>HTML</format> follows the session.
        Element done = call(path, operation, "<session><conversationID>" + started.element("session").elementText("conversationID")
                + "</conversationID></session>" + content);
        assertEquals("complete", done.element("session").elementText("status"));
        return done;
    }

    /** The names of the elements at the XPath, in order. */
    static List<String> names(Element root, String xpath)
    {
        // Local names in document order. The raw List cast lets the same stream work whatever
        // element type selectNodes declares.
        return ((List<?>) root.selectNodes(xpath)).stream().map(n -> ((Element) n).getName()).toList();
    }

    @Test
    void getReportAnswersTheWholeReportInTheReportsNamespace() throws Exception
    {
        Element report = run(endpoint(), "GetReport", "").element("report");
        assertEquals(RAAS, report.getNamespaceURI());
        // The body's children must be these five in this order; SalesSummaryPageTitle is not among
        // them.
        assertEquals(List.of("introText", "productLineList", "quarterCrosstab", "logoImage", "revenueChart"),
                names(report, "*[local-name()='SalesSummaryPage']/*[local-name()='body']/*"));
    }

    @Test
    void getWithTheVersionElementTheWsdlNamesAnswersTheSavedVersion() throws Exception
    {
        Element wsdl = xml(DispatcherClient.get(SALES_WSDL));
        // The saved run's title and its list's one row differ from a new run's.
        for (String[] operation : new String[][] { { "GetReport", "Sales Summary (saved run)" }, { "Get_productLineList", "5482300" } })
        {
            // The version element's name is read from the WSDL: the element of type
            // VersionSelection inside the operation's RequestType. One call is enough, since the
            // saved version must answer complete without the working step that run goes through.
            String version = values(wsdl, "//*[@name='" + operation[0] + "RequestType']//*[@type='VersionSelection']/@name").get(0);
            Element response = call(endpoint(), operation[0], "<" + version + "><versionType>LATEST</versionType></" + version + ">");
            assertEquals("complete", response.element("session").elementText("status"), operation[0]);
            assertTrue(values(response, ".//*[local-name()='val']").contains(operation[1]), operation[0]);
        }
    }

    @Test
    void getOfAListAnswersThatListAloneTypedAsTheWsdlSays() throws Exception
    {
        Element results = run(endpoint(), "Get_productLineList", "").element("results");
        assertEquals(RAAS, results.getNamespaceURI());
        // Apart from any styleGroup, the results hold only the productLineList element.
        assertEquals(List.of("productLineList"), names(results, "*[local-name()!='styleGroup']"));
        // The first row's element names must equal the elements declared in the WSDL's
        // productLineList_row type, in the same order.
        assertEquals(values(xml(DispatcherClient.get(SALES_WSDL)), "//*[@name='productLineList_row']//*[local-name()='element']/@name"),
                names(results, "*/*[local-name()='row'][1]/*"));
    }

    @Test
    void getFormattedOfAListAnswersItInTheAskedFormat() throws Exception
    {
        String html = run(endpoint(), "GetFormatted_productLineList", "<format>HTML</format>").elementText("results");
        assertTrue(html.startsWith("<!DOCTYPE HTML>") && html.contains("id=\"productLineList\""), html);
        assertFalse(html.contains("Asia Pacific"));
    }

    @Test
    void theLdxEndpointAnswersTheReportAsLdxResults() throws Exception
    {
        // The same endpoint with its /rds/Simple/ segment replaced by /rds/LDX/; the results must
        // begin with a document element.
        Element results = run(endpoint().replace("/rds/Simple/", "/rds/LDX/"), "GetReport", "").element("results");
        assertEquals("document", ((Element) results.elements().get(0)).getName());
        assertTrue(values(results, ".//*[local-name()='id']").contains("productLineList"));
    }

    @Test
    void aPromptPageRequestAtTheEndpointFindsItsReportByTheEncodedPath() throws Exception
    {
        String url = call(endpoint(), "GetPromptPage", "").elementText("url");
        // %28 and %22 are the URL encodings of '(' and '"', so the URL must carry storeID("…")
        // around SALES.
        assertTrue(url.contains("ui.object=storeID%28%22" + SALES + "%22%29"), url);
    }
}
