/*
 * Checks the sample dashboard's endpoints through the dispatcher: its LDX, its report info, its
 * prompts and PNG renderings of it. When a run goes asynchronous, the helpers follow its single
 * 303 to the session output. An XPath helper rewrites plain element names into local-name tests,
 * so the checks work whatever the namespaces. The tests compare widget URIs, style groups and
 * layout values, and they sample pixels of the rendered page.
 */
package com.norbevia.ccs.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The sample dashboard (Samples/Dashboards/Sales Dashboard) through the dispatcher: widget w1 shows the most
 * recent output of Sales Summary, widget w2 Regional Sales, side by side on one page.
 */
class DashboardRestTest
{
    static final String DASHBOARD = "i8b58834c74a14b4a8c307aae4ffa0263";
    static final String SALES = "id35bee0a655b4a5593573ae3b27295dd";
    static final String REGIONAL = "if0d3117179cc47a99b645cf404600250";

    /** Where an asynchronous run redirects to its session output, else null. */
    static String redirect(HttpResponse<?> response)
    {
        String location = response.headers().firstValue("Location").orElse(null);
        // The Location is trimmed to start at "/rds/", giving a path that DispatcherClient can
        // request again. Any status other than 303 yields null.
        return response.statusCode() == 303 ? location.substring(location.indexOf("/rds/")) : null;
    }

    static Element xml(String pathAndQuery) throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get(pathAndQuery);
        // At most one redirect is followed, and the 200 check then applies to the session output.
        if (redirect(response) != null)
            response = DispatcherClient.get(redirect(response));
        assertEquals(200, response.statusCode(), response.body());
        return DispatcherClient.xml(response);
    }

    static List<String> texts(Element root, String xpath)
    {
        return root.selectNodes(xpath.replaceAll("(^|/)(\\w+)", "$1*[local-name()='$2']")).stream().map(n -> ((Element) n).getText()).toList();
    }

    static List<String> all(Element root, String name)
    {
        // Collects every element of that name anywhere under root, in document order.
        return texts(root, "//" + name);
    }

    static BufferedImage png(String pathAndQuery) throws Exception
    {
        HttpResponse<byte[]> response = DispatcherClient.getBytes(pathAndQuery);
        if (redirect(response) != null)
            response = DispatcherClient.getBytes(redirect(response));
        assertEquals(200, response.statusCode());
        // The exact content type must be image/png before the bytes are decoded.
        assertEquals("image/png", response.headers().firstValue("Content-Type").get());
        return ImageIO.read(new ByteArrayInputStream(response.body()));
    }

    @Test
    void reportDataAnswersTheDashboardLdxWithTheWidgetsReportUrlsAndStyleGroups() throws Exception
    {
        // async=off makes the dispatcher answer with the LDX directly instead of redirecting.
        Element ldx = xml("/rds/reportData/report/" + DASHBOARD + "?async=off");
        assertEquals(List.of("Page1"), texts(ldx, "pages/page/id"));
        assertEquals(List.of("Sales Summary", "Regional Sales"), texts(ldx, "//widget/id"));
        // Only the widget that shows the most recent output asks for the latest version.
        List<String> uris = all(ldx, "widgetURI");
        // The first widget shows the most recent output and asks for version LATEST. The second
        // runs its report and asks for NEW.
        assertTrue(uris.get(0).endsWith("/rds/pagedReportData/report/" + SALES + "?version=LATEST"), uris.get(0));
        assertTrue(uris.get(1).endsWith("/rds/pagedReportData/report/" + REGIONAL + "?version=NEW"), uris.get(1));
        assertEquals(List.of("viewer", "viewer"), all(ldx, "type"));
        assertEquals(List.of("PS1", "WS1", "DS1", "DS2"), texts(ldx, "styleGroup/name"));
        // Four layout values per widget in document order, matching the 360-square widgets placed
        // at 20,20 and 400,20.
        assertEquals(List.of("360", "360", "20", "20", "360", "360", "400", "20"), all(ldx, "val"));
    }

    @Test
    void reportInfoListsTheWidgetsAndReportPromptsPointsThemAtTheirPrompts() throws Exception
    {
        Element info = xml("/rds/reportInfo/report/" + DASHBOARD);
        assertEquals("http://developer.norbevia.com/schemas/rds/types/2", info.getNamespaceURI());
        assertEquals(2, all(info, "MWidget").size());
        assertTrue(all(info, "widgetURI").get(1).endsWith("/rds/pagedReportData/report/" + REGIONAL + "?version=NEW"));

        // Prompt mode: a report widget points at the report's prompts, a most recent output stays.
        List<String> uris = all(xml("/rds/reportPrompts/report/" + DASHBOARD), "widgetURI");
        assertTrue(uris.get(0).endsWith("/rds/pagedReportData/report/" + SALES + "?version=LATEST"), uris.get(0));
        // In prompt mode the report widget's URI is switched to the report's prompts, while the
        // most recent output keeps its paged data URI.
        assertTrue(uris.get(1).endsWith("/rds/reportPrompts/report/" + REGIONAL), uris.get(1));
    }

    @Test
    void imageDrawsTheLaidOutWidgetsAndTheStaticVersionTheirIcons() throws Exception
    {
        // The page is 1000 x 800 (widgets at x 20 and 400, 360 square, plus a margin), drawn at half size.
        BufferedImage image = png("/rds/pagedReportData/report/" + DASHBOARD + "?fmt=Image&width=500&height=400");
        assertEquals(500, image.getWidth());
        assertEquals(400, image.getHeight());
        // Pixels are masked with 0xFFFFFF to drop alpha before they are compared with these RGB
        // colours.
        int page = 0xE8EEF4, icon = 0xC0C0C0;
        assertEquals(page, image.getRGB(195, 100) & 0xFFFFFF);
        assertNotEquals(page, image.getRGB(100, 100) & 0xFFFFFF);
        assertNotEquals(icon, image.getRGB(100, 100) & 0xFFFFFF);
        // Each widget draws its report's paged run, whose title is in its style's colour at the widget's top.
        for (int left : new int[] { 10, 200 })
            assertTrue(IntStream.range(left, left + 100).anyMatch(x -> IntStream.range(10, 25).anyMatch(y -> (image.getRGB(x, y) & 0xFFFFFF) == 0x003366)),
                    "widget at " + left);

        // The STATIC version draws icons instead of runs, so x 100 and x 290, inside the first and
        // second widget, both show the icon colour.
        BufferedImage still = png("/rds/pagedReportData/report/" + DASHBOARD + "?fmt=Image&width=500&height=400&version=STATIC");
        assertEquals(page, still.getRGB(195, 100) & 0xFFFFFF);
        assertEquals(icon, still.getRGB(100, 100) & 0xFFFFFF);
        assertEquals(icon, still.getRGB(290, 100) & 0xFFFFFF);
    }
}
