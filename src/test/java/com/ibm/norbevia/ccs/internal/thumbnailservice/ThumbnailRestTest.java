package com.ibm.norbevia.ccs.internal.thumbnailservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.Dispatcher;
import com.norbevia.p2pd.DispatcherClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Thumbnails of the sample report Regional Sales and the sample dashboard, made through the
 * service's own loop-back call to pagedReportData?fmt=Image.
 */
class ThumbnailRestTest
{
    static final String REGIONAL = "if0d3117179cc47a99b645cf404600250";
    static final String DASHBOARD = "i8b58834c74a14b4a8c307aae4ffa0263";
    /** Month-End Forecast: its paged run works 3 seconds. */
    static final String FORECAST = "i8e49534b0cea4907a09631b6cc945fdc";

    static void assertDefaultIcon(HttpResponse<byte[]> response) throws Exception
    {
        assertEquals(200, response.statusCode());
        assertEquals("no-cache", response.headers().firstValue("Cache-Control").get());
        assertArrayEquals(Files.readAllBytes(Path.of("prod/templates/icd/images/icon_dashboard_64.gif")), response.body());
    }

    @Test
    void aThumbnailOfAReportOrADashboardIsAPngCachedForADay() throws Exception
    {
        for (String id : new String[] { REGIONAL, DASHBOARD })
        {
            HttpResponse<byte[]> response = DispatcherClient.getBytes("/rds/thumbnail/report/" + id);
            assertEquals(200, response.statusCode());
            assertEquals("image/png", response.headers().firstValue("Content-Type").get());
            assertEquals("max-age=86400", response.headers().firstValue("Cache-Control").get(), id);
            assertTrue(response.headers().firstValue("Expires").isPresent());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
            assertEquals(128, image.getWidth());
            assertEquals(128, image.getHeight());
        }
    }

    @Test
    void aReportThatFailsGivesTheDefaultIcon() throws Exception
    {
        // Not found (404) and a malformed store ID (400, a branch of its own).
        assertDefaultIcon(DispatcherClient.getBytes("/rds/thumbnail/report/i00000000000000000000000000000000"));
        assertDefaultIcon(DispatcherClient.getBytes("/rds/thumbnail/report/i123"));
    }

    /** A thumbnail of a caller whose loop-back call the back end answers only after a second. */
    static HttpResponse<byte[]> slow(String id, String options) throws Exception
    {
        Dispatcher.addService("/rds/pagedReportData/", (path, action, body, request, response) -> {
            if (String.valueOf(request.getHeader("Cookie")).contains("slow=1"))
                java.util.concurrent.locks.LockSupport.parkNanos(1_000_000_000L);
            return false;
        });
        return DispatcherClient.getBytes("/rds/thumbnail/report/" + id + options, "Cookie", "slow=1");
    }

    @Test
    void aReportThatTakesLongerThanTheWaitThresholdGivesTheDefaultIcon() throws Exception
    {
        assertDefaultIcon(slow(REGIONAL, "?waitThreshold=200"));
    }

    @Test
    void aReportWhoseRunOutlastsTheFirstCallIsDrawnWhenTheThresholdWaitsForIt() throws Exception
    {
        HttpResponse<byte[]> response = DispatcherClient.getBytes("/rds/thumbnail/report/" + FORECAST + "?waitThreshold=20000");
        assertEquals("image/png", response.headers().firstValue("Content-Type").get());
        assertEquals("max-age=86400", response.headers().firstValue("Cache-Control").get());
    }

    @Test
    void aRunThatOutlastsTheWaitThresholdIsLeftAtTheThreshold() throws Exception
    {
        // The service's redirects are followed one at a time, so the threshold ends the waits on the run.
        long start = System.currentTimeMillis();
        assertDefaultIcon(DispatcherClient.getBytes("/rds/thumbnail/report/" + FORECAST + "?waitThreshold=500"));
        assertTrue(System.currentTimeMillis() - start < 2500, "answered after the 3 seconds of the run");
    }

    @Test
    void aDashboardThatTakesLongerOrMayNotWaitIsDrawnWithItsWidgetIcons() throws Exception
    {
        // The second asks for no wait at all, so the static drawing is asked for at once.
        for (HttpResponse<byte[]> response : List.of(slow(DASHBOARD, "?waitThreshold=200"),
                DispatcherClient.getBytes("/rds/thumbnail/report/" + DASHBOARD + "?waitThreshold=0")))
        {
            assertEquals("max-age=86400", response.headers().firstValue("Cache-Control").get());
            // The page is drawn 1024 square at an eighth: widget w1 from 2.5 to 47.5.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
            assertEquals(0xC0C0C0, image.getRGB(25, 25) & 0xFFFFFF);
            assertEquals(0xE8EEF4, image.getRGB(25, 80) & 0xFFFFFF);
        }
    }
}
