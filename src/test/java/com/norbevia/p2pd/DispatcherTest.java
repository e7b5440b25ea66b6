/*
 * Checks, over plain HTTP, what the dispatcher serves without running a report: the API version,
 * WSDLs that name its own URL, schemas by name, error replies, and redirects for output resources.
 * It also checks stopping and restarting, and that editing a saved settings file changes a running
 * service. Most tests share the one dispatcher that DispatcherClient starts lazily on a free port
 * from the relative path prod/configuration/rds.xml, so the tests must run from the project root.
 * Tests that stop it rely on the next DispatcherClient call starting a fresh one.
 */
package com.norbevia.p2pd;

import static com.norbevia.p2pd.DispatcherClient.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norbevia.ccs.service.ConfigMgr;

/** The start and the service descriptions and schemas it serves without a report. */
class DispatcherTest
{
    @Test
    void startsConfiguresAndStops() throws Exception
    {
        // The expected data limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        Dispatcher dispatcher = DispatcherClient.dispatcher();
        assertEquals(10L * 1024 * 1024, ConfigMgr.getInstance().getDataLimit());
        assertTrue(ConfigMgr.getInstance().getFilePath().endsWith("prod/templates/ccs"));
        assertEquals(200, get("/rds/apiVersion").statusCode());

        // The local variable still holds the stopped instance, so its old URL can be probed below.
        DispatcherClient.stop();
        // This uses its own client rather than DispatcherClient.get, which would start a new
        // dispatcher. The stopped port must refuse the connection, which gives an IOException
        // rather than any HTTP status.
        assertThrows(java.io.IOException.class, () -> HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(dispatcher.getURL() + "/rds/apiVersion")).build(), HttpResponse.BodyHandlers.ofString()));
        // the next request starts a new dispatcher, configured from the settings file again
        assertEquals(200, get("/rds/apiVersion").statusCode());
        // The same limit after the restart shows the new dispatcher read the settings file again.
        assertEquals(10L * 1024 * 1024, ConfigMgr.getInstance().getDataLimit());
    }

    @Test
    void aSavedSettingsFileReconfiguresTheRunningService(@TempDir Path dir) throws Exception
    {
        // A copy of the settings in the project's layout, whose relative paths reach the templates and content through links.
        Path settings = Files.createDirectories(dir.resolve("prod/configuration")).resolve("rds.xml");
        // The copy sits in a temporary tree laid out like the project, and the links make the
        // copy's relative paths reach the real templates and stubs folders.
        Files.copy(Path.of("prod/configuration/rds.xml"), settings);
        Files.createSymbolicLink(dir.resolve("prod/templates"), Path.of("prod/templates").toAbsolutePath());
        Files.createSymbolicLink(dir.resolve("stubs"), Path.of("stubs").toAbsolutePath());
        // A second dispatcher, apart from the shared one; port 0 lets it take a free port.
        Dispatcher dispatcher = Dispatcher.start(settings.toFile(), 0);
        try
        {
            // The file is rewritten after start, so the 400 below can only come from the running
            // service picking up the edited value.
            Files.writeString(settings, Files.readString(settings).replace("<crn:value>10</crn:value>", "<crn:value>0</crn:value>"));
            HttpResponse<String> run = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(dispatcher.getURL()
                    + "/rds/reportData/report/id35bee0a655b4a5593573ae3b27295dd?async=off")).build(), HttpResponse.BodyHandlers.ofString());
            // With the edited limit, a synchronous run (async=off) of this report must be refused
            // as too large.
            assertEquals(400, run.statusCode());
            assertTrue(run.body().contains("is larger than the service allows"), run.body());
        }
        finally
        {
            // Stopping in finally releases the port even when an assertion fails.
            dispatcher.stop();
            // the shared dispatcher is configured from the shipped settings again
            DispatcherClient.stop();
        }
    }

    @Test
    void staticWsdlNamesThisService() throws Exception
    {
        HttpResponse<String> wsdl = get("/rds/wsdl");
        assertEquals(200, wsdl.statusCode());
        // The free port changes from run to run, so the location must carry this dispatcher's
        // actual URL, not a fixed address.
        assertTrue(wsdl.body().contains("location=\"" + DispatcherClient.dispatcher().getURL() + "\""), wsdl.body());
        assertTrue(wsdl.body().contains("GetReportDataRequest"));
    }

    @Test
    void apiVersionIsTheSchemasVersion() throws Exception
    {
        HttpResponse<String> version = get("/rds/apiVersion");
        assertEquals(200, version.statusCode());
        // The body must be exactly "3.0", with no trailing whitespace.
        assertEquals("3.0", version.body());
        assertTrue(version.headers().firstValue("Content-Type").get().startsWith("text/plain"));
    }

    @Test
    void schemasAreServedByName() throws Exception
    {
        HttpResponse<String> schema = get("/rds/rdsschema2.xsd");
        assertEquals(200, schema.statusCode());
        assertTrue(schema.body().contains("targetNamespace=\"http://developer.norbevia.com/schemas/rds/types/2\""));
    }

    @Test
    void signInServiceDescribesItself() throws Exception
    {
        HttpResponse<String> wsdl = get("/rds/auth/wsdl");
        assertTrue(wsdl.body().contains("location=\"" + DispatcherClient.dispatcher().getURL() + "\""), wsdl.body());
        assertTrue(get("/rds/auth/BiBus.xsd").body().contains("name=\"biBusHeader\""));
        assertTrue(get("/rds/auth/AuthService.xsd").body().contains("name=\"logonRequest\""));
        // An unknown path under /rds/auth answers an <error> body; its status is not checked here,
        // unlike /rds/nosuch below, which must be 400.
        assertTrue(get("/rds/auth/nosuch").body().startsWith("<error>"));
    }

    @Test
    void unknownCommandIsARequestError() throws Exception
    {
        HttpResponse<String> error = get("/rds/nosuch");
        assertEquals(400, error.statusCode());
        assertTrue(error.body().contains("<rds:error"), error.body());
        assertTrue(error.body().contains("The request is not valid."), error.body());
    }

    @Test
    void resourcesOfOutputRedirect() throws Exception
    {
        // The path is the report id, the format HTML, then a resource path. Java's HttpClient does
        // not follow redirects by default, so the 302 itself is visible, and its Location must end
        // with the resource part.
        HttpResponse<String> redirect = get("/rds/outputFormat/report/i0123456789abcdef0123456789abcdef/HTML/skins/x.css");
        assertEquals(302, redirect.statusCode());
        assertTrue(redirect.headers().firstValue("Location").get().endsWith("skins/x.css"), redirect.headers().toString());
    }
}
