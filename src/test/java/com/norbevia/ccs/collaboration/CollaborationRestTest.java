/*
 * Exercises the collaboration REST endpoints end to end. Small helpers build Atom entries, send
 * them with a passport cookie and unwrap the created entries. Each test chains them to create a
 * topic, comment on it, turn a comment into a to-do and change its status, then reads feeds back
 * to check order and fields. Ids pass between calls as the text after "urn:uuid:" in an entry's
 * id. The task service keeps its state across tests, so each check looks only at entries its own
 * test created, for example just the first two ids of the report's topic feed.
 */
package com.norbevia.ccs.collaboration;

import static com.norbevia.p2pd.DispatcherClient.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.p2pd.Dispatcher;
import com.norbevia.p2pd.DispatcherClient;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Topics, comments and to-dos of the collaboration plugin (/rest/...), the inbox feed and
 * notifications, through the dispatcher and its task service, on the sample report Sales Summary.
 * Each test acts as its own users (the cam_passport cookie), since the task service is shared.
 */
class CollaborationRestTest
{
    static final String SALES = "id35bee0a655b4a5593573ae3b27295dd";
    static final String THR = "xmlns:thr=\"http://purl.org/syndication/thread/1.0\"";

    static HttpResponse<String> send(String method, String path, String passport, String body) throws Exception
    {
        // The path is appended to the running dispatcher's URL. A null body sends no body at all,
        // and every request is labelled as Atom content, even a bare status update.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(DispatcherClient.dispatcher().getURL() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/atom+xml");
        // A null passport sends no cookie, so that request carries no signed-in user.
        if (passport != null)
            request.header("Cookie", "cam_passport=" + passport);
        return DispatcherClient.send(request);
    }

    static String entry(String title, String summary, String extra)
    {
        // The parts are concatenated without escaping, so title, summary and extra must already be
        // valid XML. The thr prefix is declared on every entry so that extra can hold a
        // thr:in-reply-to, as a reply does.
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" " + THR + "><title>" + title + "</title><summary>" + summary
                + "</summary>" + extra + "</entry>";
    }

    static String id(Element entry)
    {
        // Drops the fixed nine-character prefix, so "urn:uuid:abc" gives "abc", the bare form used
        // in URLs and in in-reply-to values.
        return entry.elementText("id").substring("urn:uuid:".length());
    }

    /** The ids of the feed's entries, in feed order. */
    static List<String> ids(Element feed)
    {
        // Each entry goes through id, so the list compares directly with the bare ids returned by
        // topic and id.
        return ((List<Element>) feed.elements("entry")).stream().map(CollaborationRestTest::id).toList();
    }

    static Element created(HttpResponse<String> response) throws Exception
    {
        // The body is the failure message, so a rejected post shows the server's own error.
        assertEquals(201, response.statusCode(), response.body());
        return xml(response);
    }

    static String topic(String title, String passport) throws Exception
    {
        // The summary is the title with a question mark, so "Costs" gives "Costs?". Only the bare
        // id of the new topic is returned.
        return id(created(send("POST", "/rest/topics/report/" + SALES, passport, entry(title, title + "?", ""))));
    }

    static Element todo(String topic, String passport, String owner) throws Exception
    {
        return created(send("POST", "/rest/comments/" + topic, passport, entry("Check", "Check the margins",
                "<category term=\"todo\"/><owner><camId>" + owner + "</camId></owner><dueDate>2030-01-31</dueDate>")));
    }

    static Element status(String todo, String passport, String status) throws Exception
    {
        // The status body is a bare entry without the Atom namespace. The updated entry comes back
        // with 200.
        HttpResponse<String> response = send("PUT", "/rest/todo/" + todo, passport, "<entry><status>" + status + "</status></entry>");
        assertEquals(200, response.statusCode(), response.body());
        return xml(response);
    }

    @Test
    void aPostedTopicIsListedForItsReportAndServedAtItsLink() throws Exception
    {
        Element topic = created(send("POST", "/rest/topics/report/" + SALES, "alice", entry("Margins", "Why did they fall?", "")));
        assertEquals("alice", topic.element("author").elementText("name"));
        // The link is matched by local name because it sits in the Atom namespace. Its href
        // carries the dispatcher's script name as a prefix.
        String link = topic.selectSingleNode("*[local-name()='link'][@rel='self']").valueOf("@href");
        assertEquals(Dispatcher.SCRIPT_NAME + "/rest/topic/" + id(topic), link);

        // The script name is cut off because send prepends the dispatcher URL itself.
        HttpResponse<String> read = send("GET", link.substring(Dispatcher.SCRIPT_NAME.length()), "bob", null);
        assertEquals(200, read.statusCode());
        assertEquals("Margins", xml(read).elementText("title"));
        assertEquals("Why did they fall?", xml(read).elementText("summary"));
        assertEquals("topic", xml(read).element("category").attributeValue("term"));

        String newer = topic("Costs", "bob");
        Element feed = xml(send("GET", "/rest/topics/report/" + SALES, "bob", null));
        // The later topic comes first, so the feed is newest first. Only the first two ids are
        // compared because other tests add topics to the same report.
        assertEquals(List.of(newer, id(topic)), ids(feed).subList(0, 2));
    }

    @Test
    void aCommentAndItsReplyAreListedForTheirTopic() throws Exception
    {
        String topic = topic("Regions", "alice");
        Element comment = created(send("POST", "/rest/comments/" + topic, "bob", entry("", "Europe leads", "")));
        assertEquals(topic, comment.elementText("in-reply-to"));
        assertEquals("bob", comment.element("author").elementText("camId"));
        // This posts through the /rest/comments/topic/ form of the path, and its thr:in-reply-to
        // names the comment, so the reply's parent is the comment and not the topic.
        Element reply = created(send("POST", "/rest/comments/topic/" + topic, "alice",
                entry("", "Not in May", "<thr:in-reply-to>" + id(comment) + "</thr:in-reply-to>")));
        assertEquals(id(comment), reply.elementText("in-reply-to"));

        Element feed = xml(send("GET", "/rest/comments/" + topic, "carol", null));
        // Unlike topics, comments are listed oldest first. The comment's reply-count of 1 counts
        // the reply just posted.
        assertEquals(List.of(id(comment), id(reply)), ids(feed));
        assertEquals("1", feed.element("entry").elementText("reply-count"));
        assertEquals("Not in May", ((Element) feed.elements("entry").get(1)).elementText("summary"));
    }

    @Test
    void aToDoPostedAsACommentIsCompletedAndReopened() throws Exception
    {
        String topic = topic("Follow-up", "alice");
        Element todo = todo(topic, "alice", "bob");
        assertEquals("todo", todo.element("category").attributeValue("term"));
        assertEquals("bob", todo.element("owner").elementText("camId"));
        assertEquals("2030-01-31", todo.elementText("dueDate"));
        assertEquals("incomplete", todo.elementText("status"));
        assertEquals(topic, todo.elementText("in-reply-to"));

        // The assignee completes the to-do, the topic's comment feed shows it as complete, and the
        // last step sets it back to incomplete.
        assertEquals("complete", status(id(todo), "bob", "complete").elementText("status"));
        Element listed = xml(send("GET", "/rest/comments/" + topic, "bob", null)).element("entry");
        assertEquals(id(todo), id(listed));
        assertEquals("complete", listed.elementText("status"));
        assertEquals("incomplete", status(id(todo), "bob", "incomplete").elementText("status"));
    }

    @Test
    void aToDoPostedWithoutATitleHasNoTitle() throws Exception
    {
        String topic = topic("Untitled", "hana");
        // The raw body has no title element and no thr namespace. The created entry then has no
        // title element at all, rather than an empty one.
        Element todo = created(send("POST", "/rest/comments/" + topic, "hana", "<entry xmlns=\"http://www.w3.org/2005/Atom\"><summary>Call back</summary>"
                + "<category term=\"todo\"/><owner><camId>hana</camId></owner></entry>"));
        assertNull(todo.element("title"));
        assertEquals("Call back", todo.elementText("summary"));
    }

    @Test
    void theInboxFeedHoldsTheSignedInUsersOpenTasksNewestFirst() throws Exception
    {
        // Sets up one topic owned by the signed-in user, one open to-do assigned to them and one
        // assigned to-do they complete.
        String own = topic("Dana's topic", "dana");
        String other = topic("Eve's topic", "eve");
        String assigned = id(todo(other, "eve", "dana"));
        String done = id(todo(other, "eve", "dana"));
        status(done, "dana", "complete");

        HttpResponse<String> inbox = DispatcherClient.get("/rds/inboxFeed", "Cookie", "cam_passport=dana");
        assertEquals(200, inbox.statusCode());
        Element feed = xml(inbox);
        assertEquals("feed", feed.getName());
        // The assigned to-do was created after the own topic, so it comes first. The completed
        // to-do and the other user's topic are left out.
        assertEquals(List.of(assigned, own), ids(feed));
        assertEquals("/norbevia", feed.element("link").attributeValue("href"));
    }

    @Test
    void aNotificationGoesToTheTaskServiceWhichAnswersIt() throws Exception
    {
        // The body is a sendNotification element in its own namespace. The answer is a
        // sendNotificationResponse carrying a non-empty notificationId.
        HttpResponse<String> sent = send("POST", "/rest/notification", "alice",
                "<hts:sendNotification xmlns:hts=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1\">"
                        + "<hts:recipient>bob</hts:recipient><hts:subject>Margins</hts:subject></hts:sendNotification>");
        assertEquals(200, sent.statusCode(), sent.body());
        assertEquals("sendNotificationResponse", xml(sent).getName());
        assertTrue(xml(sent).elementText("notificationId").length() > 0);
        // Without a body the command sends an empty notification.
        assertEquals("sendNotificationResponse", xml(send("POST", "/rest/notification", "alice", null)).getName());
    }

    @Test
    void expandAllListsEachTopicFollowedByItsComments() throws Exception
    {
        String topic = topic("Expanded", "frank");
        String comment = id(created(send("POST", "/rest/comments/" + topic, "frank", entry("", "See page 2", ""))));
        // With expandAll=TRUE each topic is followed by its comments. This test's topic is the
        // newest, so it comes first and its comment appears after it.
        List<String> ids = ids(xml(send("GET", "/rest/topics/report/" + SALES + "?expandAll=TRUE", "frank", null)));
        assertEquals(topic, ids.get(0));
        assertTrue(ids.indexOf(comment) > 0);
        assertFalse(ids(xml(send("GET", "/rest/topics/report/" + SALES, "frank", null))).contains(comment));
    }

    @Test
    void theMethodComesFromTheRequestOrItsMethodFieldAndOnlyAKnownStatusReachesTheTaskService() throws Exception
    {
        String topic = topic("Methods", "gina");
        String todo = id(todo(topic, "gina", "gina"));
        // A POST with _method=put is handled as a PUT and changes the status.
        HttpResponse<String> put = send("POST", "/rest/todo/" + todo + "?_method=put", "gina", "<entry><status>complete</status></entry>");
        assertEquals("complete", xml(put).elementText("status"));
        String other = "<entry><status>Complete</status></entry>";
        assertEquals(other, send("PUT", "/rest/todo/id/" + todo, "gina", other).body());
        assertEquals("complete", xml(send("GET", "/rest/comments/" + topic, "gina", null)).element("entry").elementText("status"));

        // An entry without a status is echoed back as well.
        assertEquals("<entry/>", send("PUT", "/rest/todo/" + todo, "gina", "<entry/>").body());
        // An unknown override method, malformed XML, a DELETE on a topic and an unknown path
        // segment each give 400.
        assertEquals(400, send("POST", "/rest/todo/" + todo + "?_method=PATCH", "gina", "<entry/>").statusCode());
        assertEquals(400, send("PUT", "/rest/todo/" + todo, "gina", "<entry>").statusCode());
        assertEquals(400, send("DELETE", "/rest/topic/" + todo, "gina", null).statusCode());
        assertEquals(400, send("GET", "/rest/topicz/" + todo, "gina", null).statusCode());
    }
}
