/*
 * Exercises the REST prompt commands on one report. reportPrompts and collectPrompts open a
 * conversation whose pages are read through sessionOutput. Verbs such as forward, back, finish and
 * reprompt are sent on the same conversation ID, and each must answer 303 before the new state is
 * read. Answers travel either as p_ query parameters or as promptValues XML inside xmlData, which
 * value builds. promptDescription, promptPage, promptAnswers and treePromptNode are checked as
 * single requests, with promptDescription carrying its conversation ID inside xmlData.
 */
package com.norbevia.ccs.service.command;

import static com.norbevia.ccs.service.command.ReportDataRestTest.LDX2;
import static com.norbevia.ccs.service.command.ReportDataRestTest.REGIONAL;
import static com.norbevia.ccs.service.command.ReportDataRestTest.session;
import static com.norbevia.ccs.service.command.ReportDataRestTest.start;
import static com.norbevia.ccs.service.command.ReportDataRestTest.texts;
import static com.norbevia.ccs.service.command.ReportDataRestTest.values;
import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.DispatcherClient;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Prompting over REST on the sample report Revenue by Year: page 1 asks the required year (pYear),
 * page 2 the optional region (pRegion), a tree of regions and their countries.
 */
class PromptRestTest
{
    /**
     * Store ID of the report; PromptSoapTest imports it too.
     */
    static final String REVENUE = "i3f2c4004165446e8843e5117366bf8cb";
    /**
     * The namespace answered when a request adds v=3.
     */
    static final String RDS3 = "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310";

    /** The id of the prompt page, once its namespace and its secondary operations (in order) are checked. */
    static String page(Element document, List<String> operations)
    {
        // A prompt page is an LDX document, so it carries the LDX2 namespace.
        assertEquals(LDX2, document.getNamespaceURI());
        // Compared as a list, so order matters: the first page has no BACK, and a middle page has
        // BACK after FORWARD.
        assertEquals(operations, values(document, "secondaryOperations", "value"));
        // Only the first page id in document order is taken.
        return ((Element) document.selectSingleNode("//*[local-name()='page']/*[local-name()='id']")).getText();
    }

    /** Sends the step on the conversation, follows its receipt and answers the output. */
    static Element step(String id, String verb) throws Exception
    {
        // The verb request must answer 303, with the verb as the failure message so a failing step
        // names itself; the second request, with an empty verb, reads whatever the conversation
        // now holds.
        assertEquals(303, session(id, verb).statusCode(), verb);
        return xml(session(id, ""));
    }

    /**
     * Builds one inclusive simple value for the named prompt. The name and use value are
     * concatenated unescaped, so they must not contain XML markup; value("pYear", "2023") puts
     * 2023 in useValue.
     */
    static String value(String name, String use)
    {
        return "<promptValues><name>" + name + "</name><values><item><SimplePValue><inclusive>true</inclusive><useValue>" + use
                + "</useValue></SimplePValue></item></values></promptValues>";
    }

    /** The prompt description for the xmlData content; its first prompt's name, required and tree flags. */
    static Element describe(String content, String options, List<String> prompt) throws Exception
    {
        // The content is wrapped in an x root because it may hold several siblings (a
        // conversationID and a promptValues), and the whole is then URL-encoded. The options are
        // appended raw, so they must begin with &.
        Element response = xml(DispatcherClient.get("/rds/promptDescription/report/" + REVENUE + "?xmlData="
                + URLEncoder.encode("<x>" + content + "</x>", StandardCharsets.UTF_8) + options));
        Element first = response.element("prompts").element("prompt");
        // The required and tree flags are compared as their text, "true" or "false".
        assertEquals(prompt, List.of(first.elementText("name"), first.elementText("required"), first.elementText("tree")));
        return response;
    }

    @Test
    void reportPromptsAnswersTheFirstPromptPageAndRunsOnlyAsynchronously() throws Exception
    {
        // reportPrompts is started without async=off and answers the expected 303 receipt.
        String id = start("/rds/reportPrompts/report/" + REVENUE, 303);
        assertEquals("YearPromptPage", page(xml(session(id, "")), List.of("FORWARD", "FINISH", "RELEASE")));

        // collectPrompts with async=off is refused with 400, so prompting only happens inside a
        // conversation.
        assertEquals(400, DispatcherClient.get("/rds/collectPrompts/report/" + REVENUE + "?async=off").statusCode());
    }

    @Test
    void forwardAnswersTheNextPageBackThePreviousAndTheLastAnswersCompleteTheConversation() throws Exception
    {
        String id = start("/rds/collectPrompts/report/" + REVENUE, 303);
        // The first page is read and only parsed here; the previous test checks its content.
        xml(session(id, ""));
        // The operations of a page that has both a previous page and a next page.
        List<String> middle = List.of("FORWARD", "BACK", "FINISH", "RELEASE");
        assertEquals("RegionPromptPage", page(step(id, "/forward?p_pYear=2024"), middle));
        assertEquals("YearPromptPage", page(step(id, "/back"), List.of("FORWARD", "FINISH", "RELEASE")));
        // The same prompt is answered again, this time through xmlData and with 2023. The final
        // answers show that this later value replaced 2024.
        assertEquals("RegionPromptPage", page(step(id, "/forward?xmlData=" + URLEncoder.encode("<x>" + value("pYear", "2023") + "</x>", StandardCharsets.UTF_8)), middle));

        // Answering the last page moves past it: the conversation now holds promptAnswers instead
        // of an LDX page.
        Element answers = step(id, "/forward?p_pRegion=Europe");
        assertEquals("promptAnswers", answers.getName());
        assertEquals(List.of("pYear", "pRegion"), values(answers, "promptValues", "name"));
        assertEquals(List.of("2023", "Europe"), values(answers, "SimplePValue", "useValue"));
        // One more forward after completion gives back the identical promptAnswers.
        assertEquals(answers.asXML(), step(id, "/forward").asXML());
    }

    @Test
    void repromptShowsThePageAgainAndFinishCompletesOnceTheRequiredValueIsThere() throws Exception
    {
        String id = start("/rds/reportPrompts/report/" + REVENUE, 303);
        xml(session(id, ""));
        List<String> first = List.of("FORWARD", "FINISH", "RELEASE");
        // finish without the required pYear stays on the year page.
        assertEquals("YearPromptPage", page(step(id, "/finish"), first));
        // reprompt with a value still shows the year page, yet the next finish completes without a
        // new value, so the value was kept.
        assertEquals("YearPromptPage", page(step(id, "/reprompt?p_pYear=2024"), first));

        Element answers = step(id, "/finish");
        assertEquals("promptAnswers", answers.getName());
        // Only pYear appears, because the optional region was never answered.
        assertEquals(List.of("pYear"), values(answers, "promptValues", "name"));
    }

    @Test
    void forwardOnARunConversationRunsTheReportWithTheNewAnswers() throws Exception
    {
        // A run started with its required value produces the report directly, with no prompt page.
        String id = start("/rds/reportData/report/" + REVENUE + "?p_pYear=2023", 303);
        assertTrue(texts(xml(session(id, "")), "txt").contains("Revenue by Year"));

        // forward on a running conversation runs the report again with the new year; Canada is
        // expected in the output for 2024.
        Element output = step(id, "/forward?p_pYear=2024");
        assertEquals(LDX2, output.getNamespaceURI());
        assertTrue(texts(output, "txt").contains("Canada"));
    }

    @Test
    void reportDataWithoutTheRequiredValueAnswersThePromptErrorAndRunsWithIt() throws Exception
    {
        // Runs once with no options, and once with page breaks and only the optional region, to
        // show that pRegion alone does not stand in for pYear.
        for (String options : new String[] { "", "&includePageBreaks=true&p_pRegion=Europe" })
        {
            Element error = xml(DispatcherClient.get("/rds/reportData/report/" + REVENUE + "?async=off" + options));
            assertEquals("error", error.getName(), options);
            String url = error.elementText("url");
            // The error's url leads to the prompt page with the same promptID; below, the report's
            // storeID appears percent-encoded, with %28 and %22 for ( and ".
            assertTrue(url.contains("?b_action=xts.run&m=ccs/ccs_prompt.xts&promptID=" + error.elementText("promptID")), url);
            assertTrue(url.contains("&ui.object=storeID%28%22" + REVENUE + "%22%29&ui.routingServerGroup=Reporting"), url);
        }

        // Once pYear is given, the same synchronous request answers the LDX document.
        Element document = xml(DispatcherClient.get("/rds/reportData/report/" + REVENUE + "?async=off&p_pYear=2024"));
        assertEquals("document", document.getName());
        assertTrue(texts(document, "txt").contains("Japan"));
    }

    @Test
    void promptDescriptionDescribesThePagePromptsAndOnceCompleteTheirAnswers() throws Exception
    {
        // Without a conversationID the description starts a conversation and describes the first
        // page, whose values are the two years.
        Element first = describe("", "", List.of("pYear", "true", "false"));
        assertEquals(List.of("2023", "2024"), values(first, "value", "use"));

        // The conversationID is sent back inside xmlData, next to the answer.
        String id = "<conversationID>" + first.elementText("conversationID") + "</conversationID>";
        Element second = describe(id + value("pYear", "2024"), "", List.of("pRegion", "false", "true"));
        assertEquals(List.of("Americas", "Europe", "Asia Pacific"), values(second, "value", "use"));

        // An answer on the last page completes the conversation: the description stays on pRegion,
        // and the prompts element gains the promptValues of both prompts.
        Element complete = describe(id + value("pRegion", "Japan"), "", List.of("pRegion", "false", "true"));
        assertEquals(List.of("pYear", "pRegion"), values(complete.element("prompts"), "promptValues", "name"));

        // With v=3 the prompts element switches to the RDS3 namespace.
        assertEquals(RDS3, describe("", "&v=3", List.of("pYear", "true", "false")).element("prompts").getNamespaceURI());
    }

    @Test
    void promptPageStoresTheAnswersUnderAPromptIdThatPromptAnswersReads() throws Exception
    {
        // A single request with an answer stores it and replies with a promptID and a url.
        Element page = xml(DispatcherClient.get("/rds/promptPage/report/" + REVENUE + "?p_pYear=2023"));
        String promptID = page.elementText("promptID");
        assertTrue(page.elementText("url").endsWith("?b_action=xts.run&m=ccs/ccs_prompt.xts&ui.object=storeID%28%22" + REVENUE
                + "%22%29&promptID=" + promptID + "&ui.routingServerGroup=Reporting"), page.elementText("url"));

        // The promptID is accepted as the conversation ID of promptAnswers.
        Element answers = xml(DispatcherClient.get("/rds/promptAnswers/conversationID/" + promptID));
        assertEquals(List.of("pYear"), values(answers, "promptValues", "name"));
        assertEquals(List.of("2023"), values(answers, "SimplePValue", "useValue"));
    }

    @Test
    void treePromptNodeAnswersTheChildrenOfTheNode() throws Exception
    {
        String id = start("/rds/reportPrompts/report/" + REVENUE, 303);
        xml(session(id, ""));
        // The use value of a node, passed as p_pRegion, asks for its children; here both have no
        // children of their own.
        Element node = xml(DispatcherClient.get("/rds/treePromptNode/conversationID/" + id + "?p_pRegion=Americas"));
        assertEquals("pRegion", node.elementText("name"));
        assertEquals(List.of("Canada", "United States"), values(node, "node", "use"));
        assertEquals(List.of("false", "false"), values(node, "node", "hasChildren"));

        // The percent-encoded value <NONE> asks for the top level of the tree, and v=3 also
        // switches the namespace.
        Element top = xml(DispatcherClient.get("/rds/treePromptNode/conversationID/" + id + "?p_pRegion=%3CNONE%3E&v=3"));
        assertEquals(RDS3, top.getNamespaceURI());
        assertEquals(List.of("Americas", "Europe", "Asia Pacific"), values(top, "node", "use"));
    }

    /** outputFormat stores neither the annotations flag nor an image size in its conversation. */
    @Test
    void pagingAndForwardOnAConversationWithoutAnnotationsFlagOrImageSize() throws Exception
    {
        // A paged LDX format through outputFormat opens a conversation that accepts next.
        String id = start("/rds/outputFormat/report/" + REGIONAL + "/pagedLayoutDataXML", 303);
        xml(session(id, ""));
        assertEquals(303, session(id, "/next").statusCode());
        // A format given on sessionOutput renders the current page, which is Europe after next.
        HttpResponse<String> page = session(id, "?fmt=HTML");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Regional Sales: Europe"));

        id = start("/rds/outputFormat/report/" + REVENUE + "/layoutDataXML?p_pYear=2023", 303);
        xml(session(id, ""));
        // One forward carries both a new answer and an output format.
        assertEquals(303, session(id, "/forward?p_pYear=2024&fmt=HTML").statusCode());
        HttpResponse<String> output = session(id, "");
        assertEquals(200, output.statusCode());
        assertTrue(output.headers().firstValue("Content-Type").get().startsWith("text/html"));
    }
}
