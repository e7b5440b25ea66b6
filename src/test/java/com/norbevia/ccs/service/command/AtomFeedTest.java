/*
 * Fetches Atom feeds of the Sales Summary report over REST and checks their entries. feed is the
 * shared gate: it requires a 200 status, the Atom content type with UTF-8, and a root feed element
 * in the Atom namespace titled Sales Summary, then returns that root for title and link queries.
 * The data-set feed lists pages whose links lead to a feed of parts, and each part links on to its
 * data set. The test follows the page link by cutting off the dispatcher's URL.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.CM1;
import static com.norbevia.ccs.service.command.ReportDataRestTest.SALES;
import static com.norbevia.ccs.service.command.ServiceDescriptionTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Atom feeds of Sales Summary: its parts, its pages and their parts' data sets. */
class AtomFeedTest
{
    /**
     * Compared with a list's toString, so the order of part ids and the ", " separators both
     * matter.
     */
    static final String PARTS = "[SalesSummaryPageTitle, introText, productLineList, quarterCrosstab, logoImage, revenueChart]";
    /**
     * Paths relative to the feed root that match by local name, so the Atom namespace never has to
     * be bound.
     */
    static final String TITLES = "*[local-name()='entry']/*[local-name()='title']";
    static final String LINKS = "*[local-name()='entry']/*[local-name()='link']/@href";

    static Element feed(String pathAndQuery) throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get(pathAndQuery);
        assertEquals(200, response.statusCode(), pathAndQuery);
        assertEquals("application/atom+xml; charset=UTF-8", response.headers().firstValue("Content-Type").get());
        Element feed = xml(response);
        assertEquals("feed", feed.getName());
        assertEquals("http://www.w3.org/2005/Atom", feed.getNamespaceURI());
        assertEquals(List.of("Sales Summary"), values(feed, "*[local-name()='title']"));
        return feed;
    }

    @Test
    void aSelectionKeepsTheEntryOfThatPartWithItsOutput() throws Exception
    {
        Element feed = feed("/rds/atom/report/" + SALES + "?selection=productLineList");
        assertEquals(List.of("productLineList"), values(feed, TITLES));
        assertEquals(CM1, ((Element) feed.selectSingleNode("//*[local-name()='partID']")).getNamespaceURI());
        // The content source ends in "&v=", the selection followed by an empty v parameter.
        assertTrue(values(feed, "*[local-name()='entry']/*[local-name()='content']/@src").get(0)
                .endsWith("/rds/output/report/" + SALES + "?selection=productLineList&v="));
    }

    @Test
    void theDataSetFeedListsThePagesAndAPageSelectionItsParts() throws Exception
    {
        Element pages = feed("/rds/atom_ds/report/" + SALES);
        assertEquals(List.of("SalesSummaryPage"), values(pages, TITLES));
        String page = values(pages, LINKS).get(0);
        assertTrue(page.endsWith("/rds/atom_ds/report/" + SALES + "?selection=SalesSummaryPage&eltype=page&v="), page);

        // The link is absolute; removing the dispatcher's URL, by its length, leaves the path and
        // query that get expects.
        Element parts = feed(page.substring(DispatcherClient.dispatcher().getURL().length()));
        assertEquals(PARTS, values(parts, TITLES).toString());
        // Index 2 is the third entry, productLineList, as in PARTS.
        assertTrue(values(parts, LINKS).get(2).endsWith("/rds/reportData/report/" + SALES + "?fmt=DatasetAtom&selection=productLineList&v="));
    }

    @Test
    void theFlatDataSetFeedListsTheParts() throws Exception
    {
        assertEquals(PARTS, values(feed("/rds/atom_flat/report/" + SALES), TITLES).toString());
    }
}
