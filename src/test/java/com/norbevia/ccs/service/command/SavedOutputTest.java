/*
 * Tests that requests naming a version, burst or locale answer saved outputs of Quarterly Revenue
 * rather than a fresh run. It also checks that providerOutput answers saved bytes and redirects
 * images, that saveOutput stores a run which LATEST then reads, and that savestate serializes a
 * conversation. Saved files are compared against stub content under REPORT and a sibling folder,
 * read relative to the working directory. In the Weekly Revenue test, the LATEST check before
 * saving must run while no version exists.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.texts;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.p2pd.DispatcherClient;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Saved versions and outputs of the sample report Quarterly Revenue (folder Archive): its latest
 * version (Q4 2024: LDX in English and French, a PDF, one LDX per burst) and an older one (Q3 2024);
 * saving the output of Weekly Revenue; the saved state of a conversation.
 */
class SavedOutputTest
{
    /**
     * Store ids of the two reports. WEEKLY is also used by ReportInfoTest for its error case.
     */
    static final String QUARTERLY = "i4e2b9a7c1d3f4e5a6b7c8d9e0f1a2b3c";
    static final String WEEKLY = "i9d8c7b6a5f4e43d2c1b0a9f8e7d6c5b4";
    static final Path REPORT = Path.of("stubs/content/team/archive/quarterly-revenue");

    /**
     * Runs Quarterly Revenue synchronously with the extra query and answers the first txt text,
     * the title. The query serves as the failure message.
     */
    static String title(String query) throws Exception
    {
        HttpResponse<String> response = DispatcherClient.get("/rds/reportData/report/" + QUARTERLY + "?async=off&" + query);
        assertEquals(200, response.statusCode(), query);
        return texts(xml(response), "txt").get(0);
    }

    @Test
    void reportDataWithAVersionAnswersTheSavedOutputNotANewRun() throws Exception
    {
        // No version runs the report. LATEST and LOND both answer the Q4 saved output,
        // VERSION_NAME with versionID picks Q3 by its time, and burstKey with burstID picks the
        // Europe burst.
        assertEquals("Quarterly Revenue", title(""));
        assertEquals("Quarterly Revenue, Q4 2024", title("version=LATEST"));
        assertEquals("Quarterly Revenue, Q4 2024", title("version=LOND"));
        assertEquals("Quarterly Revenue, Q3 2024", title("version=VERSION_NAME&versionID=2024-09-30T18:00:00Z"));
        assertEquals("Quarterly Revenue, Q4 2024: Europe", title("burstKey=Europe&burstID=2"));
    }

    @Test
    void theSavedOutputIsTheOneInTheRequestsLocaleAndAnUnknownVersionIsNotFound() throws Exception
    {
        // Accept-Language fr-CA selects the French LDX of the latest version.
        HttpResponse<String> french = DispatcherClient.get("/rds/reportData/report/" + QUARTERLY + "?async=off&version=LATEST",
                "Accept-Language", "fr-CA");
        assertEquals("Chiffre d'affaires trimestriel, T4 2024", texts(xml(french), "txt").get(0));

        // A versionID matching no saved version answers 404 with an error element.
        HttpResponse<String> missing = DispatcherClient.get("/rds/reportData/report/" + QUARTERLY
                + "?async=off&version=VERSION_NAME&versionID=1999-12-31T00:00:00Z");
        assertEquals(404, missing.statusCode());
        assertEquals("error", xml(missing).getName());
    }

    @Test
    void providerOutputAnswersTheSavedOutputsBytesAndRedirectsItsImages() throws Exception
    {
        HttpResponse<String> ldx = DispatcherClient.get("/rds/providerOutput/report/" + QUARTERLY);
        assertEquals(200, ldx.statusCode());
        assertEquals("text/xml", ldx.headers().firstValue("Content-Type").get());
        // The body must equal the saved English LDX file exactly, with text/xml as its type.
        assertEquals(Files.readString(REPORT.resolve("a-2024-q4/a-en/ldx.xml")), ldx.body());

        HttpResponse<String> pdf = DispatcherClient.get("/rds/providerOutput/report/" + QUARTERLY + "?fmt=PDF");
        assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
        // fmt=PDF answers the saved PDF instead.
        assertEquals(Files.readString(REPORT.resolve("report.pdf")), pdf.body());

        HttpResponse<String> image = DispatcherClient.get("/rds/providerOutput/report/" + QUARTERLY + "/images/chart.png");
        assertEquals(302, image.statusCode());
        String location = URLDecoder.decode(image.headers().firstValue("Location").get(), StandardCharsets.UTF_8);
        // The Location is relative to the image's path. From
        // /rds/providerOutput/report/<id>/images/, five ../ steps climb to /, so it resolves to
        // /gdi/i<32 hex>/graphic[@name="chart.png"], the same form as versionBase below. It is
        // URL-decoded before matching.
        assertTrue(location.matches("(\\.\\./){5}gdi/i[0-9a-f]{32}/graphic\\[@name=\"chart\\.png\"\\]"), location);
    }

    @Test
    void savedOutputIsReadAfterwardsAsTheLatestVersion() throws Exception
    {
        String report = "/rds/reportData/report/" + WEEKLY + "?async=off";
        // No version yet: LATEST runs the report, and a live run has no version base.
        assertTrue(!DispatcherClient.get(report + "&version=LATEST").body().contains("versionBase"));

        // saveOutput=true runs the report, answers its output and stores that output.
        HttpResponse<String> saved = DispatcherClient.get(report + "&saveOutput=true");
        assertEquals(200, saved.statusCode());
        assertEquals("Weekly Revenue", texts(xml(saved), "txt").get(0));

        HttpResponse<String> latest = DispatcherClient.get(report + "&version=LATEST");
        assertEquals(200, latest.statusCode());
        // A versionBase of the /gdi/i<32 hex> form shows that LATEST now reads the stored run.
        assertTrue(xml(latest).elementText("versionBase").matches("/gdi/i[0-9a-f]{32}"), latest.body());
        assertEquals("Weekly Revenue", texts(xml(latest), "txt").get(0));
        // The server rendered the run in HTML too and saved that beside it.
        HttpResponse<String> html = DispatcherClient.get("/rds/providerOutput/report/" + WEEKLY + "?fmt=HTML");
        assertEquals(Files.readString(Path.of("stubs/content/team/archive/weekly-revenue/report.html")), html.body());
    }

    @Test
    void saveStateAnswersTheSerializedConversationAsText() throws Exception
    {
        // Starts an asynchronous conversation. savestate on that conversation answers text/plain.
        String id = ReportDataRestTest.start("/rds/reportData/report/" + QUARTERLY, 303);
        HttpResponse<String> state = ReportDataRestTest.session(id, "/savestate");
        assertEquals(200, state.statusCode());
        assertEquals("text/plain", state.headers().firstValue("Content-Type").get());
        // The body is CCLWeb64 text of a Java-serialized Conversation, so decoding and reading it
        // must give back the conversation object.
        Conversation conversation = (Conversation) new ObjectInputStream(new ByteArrayInputStream(CCLWeb64.decode(state.body()))).readObject();
        assertEquals("storeID(\"" + QUARTERLY + "\")", conversation.getProperty("searchPath"));
        // The properties hold the report's storeID search path and the class name of the command
        // that runs it.
        assertEquals(ReportOutputCommand.class.getName(), conversation.getProperty("command"));
    }
}
