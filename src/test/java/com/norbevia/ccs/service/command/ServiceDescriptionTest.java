/*
 * Walks the web service descriptions as a client would. The WSIL root links to Team Content, whose
 * document lists folders, and the Samples folder lists reports whose descriptions point to their
 * WSDL. follow turns each absolute link into a dispatcher path, and values reads nodes by XPath.
 * The WSDL tests check Sales Summary's operations, endpoint and prompt type, and that a logged-off
 * passport is refused.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;

/** WSIL of the sample content and the WSDL of Sales Summary, as clients find them by following the links. */
class ServiceDescriptionTest
{
    static final String SALES_WSDL = "/rds/wsdl/path/Team%20Content/Samples/Sales%20Summary";
    static final String RAAS = "http://developer.norbevia.com/schemas/raas/Sales__Summary";

    /** The answer to a link of the service: its path below the dispatcher's URL. */
    static HttpResponse<String> follow(String location) throws Exception
    {
        // Links are absolute. The assertion checks that they point back to this dispatcher before
        // the base is cut off to give the path that get takes.
        String base = DispatcherClient.dispatcher().getURL();
        assertTrue(location.startsWith(base), location);
        return DispatcherClient.get(location.substring(base.length()));
    }

    static List<String> values(Element root, String xpath)
    {
        // getText works on attributes as well as elements, so XPaths ending in @name or @location
        // answer their values. ReportDrillTest uses this too.
        return ((List<?>) root.selectNodes(xpath)).stream().map(n -> ((Node) n).getText()).toList();
    }

    @Test
    void wsilListsTheContentRootThenItsFolderThenItsReportsWithTheirWsdl() throws Exception
    {
        Element root = xml(DispatcherClient.get("/rds/wsil"));
        assertEquals("http://schemas.xmlsoap.org/ws/2001/10/inspection/", root.getNamespaceURI());
        assertEquals(List.of("Team Content"), values(root, "*[local-name()='link']/*[local-name()='abstract']"));

        Element content = xml(follow(root.selectSingleNode("*[local-name()='link']/@location").getText()));
        // The folders of Team Content come back in alphabetical order.
        assertEquals(List.of("Archive", "Prompted Samples", "Samples"), values(content, "*[local-name()='link']/*[local-name()='abstract']"));

        // The predicate picks the link whose abstract is Samples, wherever it stands among the
        // links.
        Element samples = xml(follow(content.selectSingleNode("*[local-name()='link'][*[local-name()='abstract']='Samples']/@location").getText()));
        assertEquals(List.of("Line Revenue", "Product Revenue", "Regional Sales", "Sales Summary"), values(samples, "*[local-name()='service']/*[local-name()='name']"));
        // Sales Summary is fourth of the sorted names, so index 3 holds its WSDL link.
        assertTrue(values(samples, "*[local-name()='service']/*[local-name()='description']/@location").get(3).endsWith(SALES_WSDL));
    }

    @Test
    void wsdlOfAReportHasOperationsForEachNamedPartAndItsParameter() throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get(SALES_WSDL);
        assertEquals(200, response.statusCode());
        Element wsdl = xml(response);
        assertEquals(RAAS, wsdl.attributeValue("targetNamespace"));
        List<String> operations = values(wsdl, "*[local-name()='portType']/*[local-name()='operation']/@name");
        // Six parts times three prefixes: each of the 18 operation names must be in the portType.
        for (String part : new String[] { "SalesSummaryPage", "introText", "productLineList", "quarterCrosstab", "logoImage", "revenueChart" })
            for (String operation : new String[] { "get_", "getFormatted_", "drill_" })
                assertTrue(operations.contains(operation + part), operation + part);
        assertTrue(values(wsdl, "//*[local-name()='address']/@location").get(0).contains("/rds/Simple/"));
        // The prompt answers type lists the report's pYear parameter, then advanced and extension,
        // in that order.
        assertEquals(List.of("pYear", "advanced", "extension"),
                values(wsdl, "//*[local-name()='complexType'][@name='PromptAnswersType']//*[local-name()='element']/@name"));
    }

    @Test
    void wsdlForAPassportThatWasLoggedOffAnswersTheSignOnError() throws Exception
    {
        String cookie = DispatcherClient.logon();
        // The cookie is logged off first. The same cookie must then be refused with 403 and the
        // sign-on message.
        DispatcherClient.get("/rds/auth/logoff", "Cookie", cookie);

        HttpResponse<String> response = DispatcherClient.get(SALES_WSDL, "Cookie", cookie);
        assertEquals(403, response.statusCode());
        assertEquals("The user could not be authenticated.", xml(response).elementText("message"));
    }
}
