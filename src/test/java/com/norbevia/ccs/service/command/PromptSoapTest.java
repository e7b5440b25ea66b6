/*
 * Drives the same prompt conversation over SOAP, using the helpers of ReportDataSoapTest.
 * GetReportPromptsRequest opens the conversation and answers its first page at once.
 * ForwardRequest, BackRequest and FinishRequest carry the session element, plus any answer that
 * year builds. GetPromptDescriptionRequest and GetPromptPageRequest are checked as single calls
 * whose conversationID or promptID is fed to the next call.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.PromptRestTest.REVENUE;
import static com.norbevia.ccs.service.command.ReportDataRestTest.values;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.call;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.report;
import static com.norbevia.ccs.service.command.ReportDataSoapTest.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/** Prompting over SOAP on the sample report Revenue by Year (a required year, then an optional region). */
class PromptSoapTest
{
    /**
     * Builds the rds-prefixed promptValues for pYear with one inclusive value. The prefix relies
     * on the xmlns:rds that call declares on the request element.
     */
    static String year(String use)
    {
        return "<rds:promptValues><rds:name>pYear</rds:name><rds:values><rds:item><rds:SimplePValue><rds:inclusive>true</rds:inclusive>"
                + "<rds:useValue>" + use + "</rds:useValue></rds:SimplePValue></rds:item></rds:values></rds:promptValues>";
    }

    /** The id of the prompt page in the LDX output of the response. */
    static String page(Element response)
    {
        // Each child is taken by its exact name through output, LDXOutput and document, and only
        // the first page element is read.
        Element document = response.element("output").element("LDXOutput").element("document");
        return document.element("pages").element("page").elementText("id");
    }

    /** Starts a prompt conversation and answers its id. */
    static String collect() throws Exception
    {
        // Unlike run in ReportDataSoapTest, this response already holds the first page rather than
        // a working status to poll.
        Element response = call("GetReportPromptsRequest", report(REVENUE), 200);
        assertEquals("GetOutputResponse", response.getName());
        assertEquals("YearPromptPage", page(response));
        return response.element("session").elementText("conversationID");
    }

    @Test
    void getReportPromptsRequestAnswersTheFirstPromptPage() throws Exception
    {
        assertTrue(collect().length() > 0);
    }

    @Test
    void forwardAndBackRequestsMoveBetweenThePromptPages() throws Exception
    {
        String id = collect();
        // The session and the year answer go side by side inside the same request element.
        assertEquals("RegionPromptPage", page(call("ForwardRequest", session(id) + year("2024"), 200)));
        assertEquals("YearPromptPage", page(call("BackRequest", session(id), 200)));
    }

    @Test
    void finishRequestCompletesOnceTheRequiredValueIsThere() throws Exception
    {
        // With the year supplied, finish completes at once, and the answers sit under output as
        // PromptAnswerOutput.
        Element answers = call("FinishRequest", session(collect()) + year("2024"), 200).element("output").element("PromptAnswerOutput");
        assertEquals(List.of("pYear"), values(answers, "promptValues", "name"));
    }

    @Test
    void getPromptDescriptionRequestAnswersThePromptsAndTheirConversation() throws Exception
    {
        Element response = call("GetPromptDescriptionRequest", report(REVENUE), 200);
        assertEquals(List.of("pYear"), values(response, "prompt", "name"));
        // The conversationID is read as a direct child of the response.
        String id = response.elementText("conversationID");

        // Sending the conversationID back with a year moves the description on to the region
        // prompt.
        Element next = call("GetPromptDescriptionRequest", report(REVENUE) + "<rds:conversationID>" + id + "</rds:conversationID>" + year("2023"), 200);
        assertEquals(List.of("pRegion"), values(next, "prompt", "name"));
    }

    @Test
    void getPromptPageRequestStoresTheAnswersThatGetPromptAnswersRequestReads() throws Exception
    {
        Element page = call("GetPromptPageRequest", report(REVENUE) + year("2024"), 200);
        String promptID = page.elementText("promptID");
        assertTrue(page.elementText("url").contains("&promptID=" + promptID), page.elementText("url"));

        // The promptID alone, without any report, is enough to read the stored answers back.
        Element answers = call("GetPromptAnswersRequest", "<rds:promptID>" + promptID + "</rds:promptID>", 200);
        assertEquals("GetPromptAnswersResponse", answers.getName());
        assertEquals(List.of("2024"), values(answers, "SimplePValue", "useValue"));
    }
}
