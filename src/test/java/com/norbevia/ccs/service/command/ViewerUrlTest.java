/*
 * Checks that Quarterly Revenue's viewer URL comes back the same over REST, the SOAP
 * GetNorbeviaURLRequest, and a generated SOAP request to the /rds/Simple endpoint. That URL is the
 * gateway setting followed by a run action on the report's storeID. The REST command name is read
 * from CommandMap by reflection. One test checks that a prompt value reaches the viewer as a
 * selectChoices document.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataSoapTest.call;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.report;
import static com.norbevia.ccs.service.command.SavedOutputTest.QUARTERLY;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.p2pd.DispatcherClient;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** The viewer URL of Quarterly Revenue, built on the configured gateway, over REST, SOAP and generated SOAP. */
class ViewerUrlTest
{
    static String viewerURL() throws Exception
    {
        // ui.object carries storeID("<id>") with its parentheses and quotes percent-encoded.
        return DispatcherClient.dispatcher().getSettings().getValue("gateway", true)
                + "?b_action=norbeviaViewer&ui.action=run&ui.object=storeID%28%22" + QUARTERLY + "%22%29";
    }

    /** The REST command name CommandMap registers for NorbeviaURLCommand (the key that is no SOAP request). */
    static String restCommand() throws Exception
    {
        // m_map is private, so setAccessible is needed to read the map of the CommandMap instance.
        Field map = CommandMap.class.getDeclaredField("m_map");
        map.setAccessible(true);
        // Keeps the first key mapped to NorbeviaURLCommand's class name that doesn't end in
        // "request", compared case-sensitively. get() throws if no key qualifies.
        return ((Map<?, ?>) map.get(CommandMap.getInstance())).entrySet().stream()
                .filter(e -> NorbeviaURLCommand.class.getName().equals(e.getValue()) && !e.getKey().toString().endsWith("request"))
                .map(e -> e.getKey().toString()).findFirst().get();
    }

    @Test
    void restAnswersTheViewerUrl() throws Exception
    {
        // useGatewayURI=true builds the reply URL on the gateway, as viewerURL does.
        HttpResponse<String> response = DispatcherClient.get("/rds/" + restCommand() + "/report/" + QUARTERLY + "?useGatewayURI=true");
        assertEquals(200, response.statusCode());
        Element reply = xml(response);
        assertEquals("GetNorbeviaURLResponse", reply.getName());
        assertEquals(viewerURL(), reply.elementText("url"));
    }

    @Test
    void soapAndGeneratedSoapAnswerTheViewerUrl() throws Exception
    {
        Element reply = call("GetNorbeviaURLRequest", report(QUARTERLY), 200);
        assertEquals("GetNorbeviaURLResponse", reply.getName());
        assertEquals(viewerURL(), reply.elementText("url"));

        // The endpoint path holds storeID("<id>") with its quotes as %22. The request is an empty
        // element in the raas/1 namespace.
        HttpResponse<String> generated = DispatcherClient.soap("/rds/Simple/storeID(%22" + QUARTERLY + "%22)", "", DispatcherClient.envelope(
                "<raas:GetNorbeviaURLRequest xmlns:raas=\"http://developer.norbevia.com/schemas/raas/1\"/>"));
        assertEquals(200, generated.statusCode(), generated.body());
        assertEquals(viewerURL(), DispatcherClient.body(generated).elementText("url"));
    }

    @Test
    void promptValuesGoToTheViewerAsWellFormedChoices() throws Exception
    {
        // "R&amp;D" is escaped for the SOAP body, so the prompt value is R&D. The text after
        // "&p_pYear=" (9 characters) is taken to the end of the URL, so p_pYear must be the last
        // parameter.
        String url = call("GetNorbeviaURLRequest", report(QUARTERLY) + PromptSoapTest.year("R&amp;D"), 200).elementText("url");
        // After URL decoding and decodeName, the & appears as &amp; inside the attribute, so the
        // choices are well-formed XML.
        assertEquals("<selectChoices><selectOption useValue=\"R&amp;D\"/></selectChoices>",
                CCSFormatter.decodeName(URLDecoder.decode(url.substring(url.indexOf("&p_pYear=") + 9), StandardCharsets.UTF_8)));
    }
}
