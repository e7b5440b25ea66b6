package com.norbevia.ccs.collaboration;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.command.AAtomPubCommand;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.StringReader;
import java.util.Iterator;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * This class connects to IBM Connections Activities.
 * 
 */
public class LotusActConnector extends CollabConnector {
	/**
	 * Base URL that every Activities request path is appended to; only the constructor sets it.
	 */
	private String ACTIVITIES_HOST = null;
	/**
	 * Both service credentials are read from ConfigMgr when each instance is created and are
	 * passed to every Activities request through setAuthentication.
	 */
	private String ACTIVITIES_USER = ConfigMgr.getInstance().getCollaborationServiceUser();
	private String ACTIVITIES_PASSWORD = ConfigMgr.getInstance().getCollaborationServicePassword();
	/**
	 * addTopic adds each address in this array as a member of every activity it creates, so one
	 * element means one addMemberByEmail call per topic.
	 */
	private static final String[] ACTIVITIES_ACL = { "" };

	/**
	 * Constructor
	 * 
	 * 
	 * @param host
	 *            host name
	 */
	public LotusActConnector(String host) {
		ACTIVITIES_HOST = host;
	}

	/**
	 * Queries the task service for tasks whose CmStoreId equals id, newest first, and turns each
	 * returned row into a topic entry of a new feed.
	 */
	@Override
	protected Document getTopicFeed(Cookie[] cookies, BIBusEnvelope envelope,
			String id) throws CCSGeneralException, CCSAuthenticationException {

		String taskId;// topicTaskId

		taskId = id;
		HTTPRequest req = new HTTPRequest(cookies, envelope);

		String requestBody = "<ns1:query xmlns:ns1=\"http://www.example.org/WS-HT/api/xsd\">"
				+ "<ns1:selectClause></ns1:selectClause>"
				+ "<ns1:whereClause>Task.CmStoreId="
				+ HTSConnector.escapeXml(taskId)
				+ "</ns1:whereClause>"
				+ "<ns1:orderByClause>Task.CreateDate desc</ns1:orderByClause>" + "</ns1:query>";

		req.setSoapRequestBody(requestBody);
		req.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
		String content = req.retrieveContent();

		String collection = null;
		String name;
		String status;
		Element root = null;

		try {
			// A missing Body, queryResponse or query element raises NullPointerException; the
			// catch below only maps XML that cannot be parsed.
			root = Utilities.parseText(content).getRootElement();
			Element query = root.element("Body").element("queryResponse")
					.element("query");

			Document feed = AAtomPubCommand.startFeed(taskId, taskId);

			for (Iterator<Element> query_it = query.elementIterator("row"); query_it
					.hasNext();) {
				Element row = query_it.next();

				// The publicFolder name holds the activity URL, and the text between its first and
				// second '=' becomes the entry id; for example '...activities?activityUuid=ABC'
				// yields 'ABC', and a name with no '=' throws.
				collection = row.element("publicFolder").attribute("name")
						.getValue(); // this is the folderId
				collection = collection.split("=")[1];

				// Subject, description and creation date default to empty strings when the row
				// lacks them, while the two author fields come from elementText and are null when
				// absent.
				name = "";

				if (row.element("presentationSubject") != null)
					name = (row.element("presentationSubject")).getText();

				// summary
				String desc = "";
				if (row.element("presentationDescription") != null)
					desc = row.element("presentationDescription").getText();

				// creation date
				String date = "";
				if (row.element("createdOn") != null)
					date = row.element("createdOn").getText();

				status = "";

				String authorName;
				authorName = row.elementText("formattedCreatedby");

				String authorUsername;
				authorUsername = row.elementText("createdby"); // username

				Element entry = AAtomPubCommand.addEntry(feed, name,
						collection, date, desc, authorName, authorUsername,
						status, null);

				//scope: this is a topic
				Element cat = entry.addElement("category");
				// Marks the entry as a topic in the collaboration scheme, which is the same
				// category that getTopicElement adds to its entry.
				cat.addAttribute("scheme",
						"http://www.ibm.com/xmlns/prod/norbevia/collaboration");
				cat.addAttribute("term", "topic");
				cat.addAttribute("label", "Topic");
			}
			return feed;
		} catch (DocumentException e) {
			// Only a parse failure is mapped here, and it becomes REQUEST_ERROR with status 400.
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}

	/**
	 * Creates an activity for the topic, then a topic task that refers to it.
	 * The document needs a title and a summary.
	 */
	@Override
	public String addTopic(Cookie[] cookies, BIBusEnvelope envelope,
													String pogoSessionID, Document doc, String baseRequestURL)
			throws CCSGeneralException, CCSAuthenticationException {

		// title and summary must both be present, because getText on a missing element throws
		// NullPointerException.
		Element e = doc.getRootElement();
		String name = e.element("title").getText();
		String descr = e.element("summary").getText();
		// Each ']]>' is split across two CDATA sections so the text cannot end the section it is
		// wrapped in; 'a]]>b' becomes 'a]]]]><![CDATA[>b', which a parser reads back as 'a]]>b'.
		name = name.replace("]]>", "]]]]><![CDATA[>");
		descr = descr.replace("]]>", "]]]]><![CDATA[>");
		
		//1. create a new activity. that will be the same as the task name
		String soapBodyData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "\t<entry xmlns=\"http://www.w3.org/2005/Atom\""
				+ " xmlns:app=\"http://www.w3.org/2007/app\""
				+ " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\""
				+ " xmlns:os=\"http://a9.com/-/spec/opensearch/1.1/\""
				+ " xmlns:xhtml=\"http://www.w3.org/1999/xhtml\""
				+ " xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"
				+ "<title type=\"text\"><![CDATA[" + name + "]]></title> " 
				+ "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"activity\" label=\"Activity\" />"
				+ "<content type=\"html\"><![CDATA[" + descr + "]]></content>"
				+ "</entry>";

		HTTPRequest req = new HTTPRequest(cookies, envelope);

		// With no SOAP action and the Atom content type, this request goes to the activities
		// collection as Atom rather than as a SOAP call.
		req.setSoapAction(null);
		req.setContentType("application/atom+xml");
		req.setUrl(ACTIVITIES_HOST + "/activities/service/atom2/activities");
		req.setAuthentication(null, ACTIVITIES_HOST, 
				ACTIVITIES_USER, ACTIVITIES_PASSWORD);
		req.setRequestBody(soapBodyData);

		// call with verbose output to extract the id
		req.retrieveContent(true);
		// The Location header of the new activity is stored in the task's publicFolder and later
		// split on '=' to get the activity id, so it must contain an '='.
		String id = req.getLocationHeader(); // location of the new activity

		//2. create a task. it refers to the activity through its public folder

		soapBodyData = "<tns:createTopicTask xsi:schemaLocation=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/topictask/_1 Untitled15.xsd\""
				+ " xmlns:ht=\"http://www.example.org/WS-HT\""
				+ " xmlns:hts=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1\""
				+ " xmlns:tns=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/topictask/_1\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "\t<hts:beplTask name=\"\">"
				+ "\t\t<hts:peopleAssignments>"
				+ "\t\t\t<ht:taskStakeholders>"
				+ "\t\t\t\t<ht:from logicalPeopleGroup=\"cm\">"
				+ "\t\t            <ht:literal>"
				+ "\t\t\t                <ht:organizationalEntity>"
				+ "\t\t                    <ht:groups>"
				+ "\t\t                        <ht:group>"
				+ pogoSessionID
				+ "</ht:group>"
				+ "\t\t                    </ht:groups>"
				+ "\t\t                </ht:organizationalEntity>"
				+ "\t\t            </ht:literal>"
				+ "\t\t        </ht:from>"
				+ "\t\t    </ht:taskStakeholders>"
				+ "\t\t</hts:peopleAssignments>"
				+ "\t\t<hts:priority>1</hts:priority>"
				+ "\t\t<hts:folders><ext:publicFolder name=\""
				+ id
				+ "\"/>"
				+ "</hts:folders>"
				+ "\t</hts:beplTask>"
				+ "\t<tns:topicTask>"
				+ "\t\t<subject><![CDATA["
				+ name
				+ "]]></subject>"
				+ "\t\t<description>"
				+ "<![CDATA["
				+ descr
				+ "]]>"
				+ "</description>"
				+ "\t\t<approveText>String</approveText>"
				+ "\t\t<doEmailNotification>true</doEmailNotification>"
				+ "\t</tns:topicTask>" + "</tns:createTopicTask>";

		// A new HTTPRequest starts without the Atom content type, URL and credentials that were
		// set on the first one.
		req = new HTTPRequest(cookies, envelope);
		req.setRequestBody(soapBodyData);
		req.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
		String response = req.retrieveContent();

		String taskId;

		try {
			// Reads Body/createTopicTaskResponse/taskId from the reply; a missing element raises
			// NullPointerException rather than the mapped error.
			e = Utilities.parseText(response).getRootElement();
			// this contains taskId
			taskId = e.element("Body").element("createTopicTaskResponse").element(
						"taskId").getText();
		}  catch (DocumentException de) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
	    }
		
		// get task info
		e = getTopicElement(cookies, envelope, taskId);

		// update the ID to the right one
		String self = baseRequestURL + taskId;
		// The edit and self links both point to baseRequestURL plus the task id; for example a
		// base of '.../topics/' and task '42' give '.../topics/42'.
		Element link = e.addElement("link");
		link.addAttribute("rel", "edit");
		link.addAttribute("href", self);

		link = e.addElement("link");
		link.addAttribute("rel", "self");
		link.addAttribute("href", self);

		// need to set the ACL on the activities folder.
		String folderId = id.split("=")[1];
		// Members are added only after the task exists, each one to the activity whose id follows
		// the first '=' of the Location URL.
		for (int i = 0; i < ACTIVITIES_ACL.length; i++) {
			addMemberByEmail(cookies, envelope, folderId, ACTIVITIES_ACL[i]);
		}

		// The caller receives only the single topic entry as XML, not the feed that holds it.
		return e.asXML();
	}

	/**
	 * Adds an email address as a member of the activity by posting an Atom contributor entry with
	 * the member role to the activity's ACL collection.
	 */
	private void addMemberByEmail(Cookie[] cookies, BIBusEnvelope envelope,
			String activityId, String email) throws CCSGeneralException {

		String soapBodyData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<entry xmlns=\"http://www.w3.org/2005/Atom\" "
				+ "xmlns:app=\"http://www.w3.org/2007/app\" "
				+ "xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" "
				+ "xmlns:os=\"http://a9.com/-/spec/opensearch/1.1/\" "
				+ "xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" "
				+ "xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"
				+ " <contributor>" + "    <email>" + email + "</email>"
				+ " </contributor>"
				+ " <snx:role component=\"http://www.ibm.com/xmlns/prod/sn/activities\">member</snx:role>"
				+ "</entry>";

		HTTPRequest req = new HTTPRequest(cookies, envelope);

		try {
			req.setSoapAction(null);
			req.setContentType("application/atom+xml");
			req
					.setUrl(ACTIVITIES_HOST + "/activities/service/atom2/acl?activityUuid="
							+ activityId);
			req.setAuthentication(null, ACTIVITIES_HOST, ACTIVITIES_USER,
					ACTIVITIES_PASSWORD);
			req.setRequestBody(soapBodyData);

			req.retrieveContent(true);
			req.getLocationHeader();
		} catch (CCSGeneralException c) {
			// Any CCSGeneralException from the request is replaced by a new REQUEST_ERROR with
			// status 400.
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}

	@Override
	protected String addComment(Cookie[] cookies, BIBusEnvelope envelope,

				String activityId, Document doc) throws CCSGeneralException, 
												  CCSAuthenticationException {

		// title, content, inReplyTo
		String title = "";
		String inReplyTo = "";
		String content = "";
		boolean isTodo = false;
		String dueDate = "";
		String assignedTo = ""; // camid

		// title, summary, in-reply-to and dueDate are each optional and stay empty when absent.
		Element e = doc.getRootElement();
		Element eId = e.element("title");
		if (eId != null)
			title = eId.getText();
		eId = e.element("summary");
		if (eId != null)
			content = eId.getText();
		eId = e.element("in-reply-to");
		if (eId != null)
			inReplyTo = eId.getText();
		// This uses the same CDATA split as addTopic, so ']]>' in the text cannot end the wrapping
		// section.
		title = title.replace("]]>", "]]]]><![CDATA[>");
		content = content.replace("]]>", "]]]]><![CDATA[>");

		// a reply to the activity itself is posted as a plain entry
		if (inReplyTo.equals(activityId))
			inReplyTo = "";

		eId = e.element("dueDate");
		if (eId != null)
			dueDate = eId.getText();

		// a todo is marked by the collaboration category with term "todo"
		Iterator categories = e.elementIterator("category");
		while (categories.hasNext()) {
			Element category = (Element) categories.next();
			String scheme = "";
			String term = "";
			Attribute att = category.attribute("scheme");
			if (att != null)
				scheme = att.getValue();
			att = category.attribute("term");
			if (att != null)
				term = att.getValue();

			if (scheme != null
					&& scheme.equals("http://www.ibm.com/xmlns/prod/norbevia/collaboration") &&
								term != null && 
								term.equals("todo")) {
				isTodo = true;
				break;
			}
		}

		// does it have an ownerId, also?
		eId = e.element("owner");
		// assignedTo stays empty unless the document has both owner and owner/camId.
		if (eId != null) {
			eId = eId.element("camId");
			if (eId != null)
				assignedTo = eId.getText();
		}

		String atomTodo = "";
		if (isTodo) {
			atomTodo = "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"todo\" label=\"To Do\" /> "
					+ "<snx:assignedto userid=\""
					+ snxidFromCamid(assignedTo)
					+ "\"/>";
			if (!dueDate.equals(""))
				atomTodo += "<snx:duedate>" + dueDate + "</snx:duedate>";
		}

		String soapBodyData = "";

		// with inReplyTo it's a reply, otherwise a new entry in the activity
		if (inReplyTo != null && !inReplyTo.equals("")) {
			// this is a reply
			soapBodyData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<entry xmlns=\"http://www.w3.org/2005/Atom\" "
					+ "xmlns:app=\"http://www.w3.org/2007/app\" "
					+ "xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" "
					+ "xmlns:os=\"http://a9.com/-/spec/opensearch/1.1/\" "
					+ "xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" "
					+ "xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"
					+ "<title type=\"text\"><![CDATA[" + title + "]]></title> "
					+ "<content type=\"html\"><![CDATA[" + content
					+ "]]></content> ";

			if (isTodo)
				soapBodyData += atomTodo;
			else
				soapBodyData += "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"reply\" label=\"Reply\" /> ";

			// The parent id follows the 'urn:lsid:ibm.com:oa:' prefix; when entries are read back,
			// getIdFromActId strips it to the part after the last ':'.
			soapBodyData += "<thr:in-reply-to ref=\"urn:lsid:ibm.com:oa:"
					+ inReplyTo + "\" /> " + "</entry> ";
		} else {
			// it's not a reply, but still might be a todo
			soapBodyData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<entry xmlns=\"http://www.w3.org/2005/Atom\" "
					+ "xmlns:app=\"http://www.w3.org/2007/app\" "
					+ "xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" "
					+ "xmlns:os=\"http://a9.com/-/spec/opensearch/1.1/\" "
					+ "xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" "
					+ "xmlns:thr=\"http://purl.org/syndication/thread/1.0\">"
					+ "<title type=\"text\"><![CDATA[" + title + "]]></title>";
			if (isTodo)
				soapBodyData += atomTodo;
			else
				soapBodyData += "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"entry\" label=\"Entry\" /> ";
			soapBodyData += "<content type=\"html\"><![CDATA[" + content
					+ "]]></content> " + "</entry>";
		}

		// call with the activity id
		HTTPRequest req = new HTTPRequest(cookies, envelope);

		// Every kind of post goes to the collection of the activity named by activityId.
		req.setSoapAction(null);
		req.setContentType("application/atom+xml");
		req
				.setUrl(ACTIVITIES_HOST + "/activities/service/atom2/activity?activityUuid="
						+ activityId);
		req.setAuthentication(null, ACTIVITIES_HOST, ACTIVITIES_USER,
				ACTIVITIES_PASSWORD);
		req.setRequestBody(soapBodyData);

		// call with verbose output to extract the id
		String xml = req.retrieveContent(true);
		// The body returned by the post is the created node, which is wrapped in a one-entry feed
		// keyed by the activity id.
		req.getLocationHeader();
		try {
			Element root = Utilities.parseText(xml).getRootElement();
			Document doc2 = AAtomPubCommand.startFeed(activityId, activityId);
			// The thr prefix is declared on the feed root so the thr:in-reply-to element that
			// buildEntryFromComment adds can resolve.
			doc2.getRootElement().addNamespace("thr",
					"http://purl.org/syndication/thread/1.0");
			e = buildEntryFromComment(doc2, root, activityId);
		} catch (DocumentException de) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
		return e.asXML();
	}

	/**
	 * Returns the text after the last ':', so 'urn:lsid:ibm.com:oa:ABC' gives 'ABC'; input with no
	 * ':' comes back whole, and because split drops trailing empty parts, 'a:b:' gives 'b'.
	 */
	private String getIdFromActId(String myInput) {
		// the id is the last ':'-separated part
		if (myInput == null || myInput.equals(""))
			return "";
		
		String ids[] = myInput.split(":");
		String id = ids[ids.length - 1];
		return id;

	}

	// Converts an Activities entry into a feed entry; other node types give null
	private Element buildEntryFromComment(Document doc, Element eComment,
			String topicTaskId) {

		String activityNodeId = "";
		String dueDate = "";
		String replyLink = "";
		String replies = ""; // total replies
		String status = "";
		String type = ""; // topic, entry, comment, todo
		String laseUpdateFormattedName = "";
		String lastUpdatedBy = "";
		boolean hasTodoCategory = false;
		boolean isCompleted = false;

		// id, title, updated, content, author/name and in-reply-to with its ref are all required;
		// a missing one raises NullPointerException, which only updateTaskState maps to
		// REQUEST_ERROR.
		String id = getIdFromActId(eComment.element("id").getText());
		String name = eComment.element("title").getText(); // comment title
		String updateDate = eComment.element("updated").getText();
		String description = eComment.element("content").getText();
		// Reduces the ref URN written by addComment back to a bare node id.
		replyLink = getIdFromActId((eComment.element("in-reply-to")
				.attribute("ref").getValue()));

		String formattedName = eComment.element("author").element("name").getText();
		String userName = "";

		// fill in categories, if they exist. This determines todo vs entry
		Iterator categories = eComment.elementIterator("category");
		while (categories.hasNext()) {
			Element category = (Element) categories.next();
			String scheme = "";
			String term = "";
			Attribute att = category.attribute("scheme");
			if (att != null)
				scheme = att.getValue();
			att = category.attribute("term");
			if (att != null)
				term = att.getValue();

			// If several sn type categories are present the last one wins, and with none the type
			// stays empty and the node is rejected below.
			if (scheme != null
					&& scheme
							.equals("http://www.ibm.com/xmlns/prod/sn/type") &&
								term != null) {
				// sn.type - comment, todo, entry, etc. this should be the type
				type = term;
			}

			if (scheme != null
					&& scheme
							.equals("http://www.ibm.com/xmlns/prod/sn/flags") &&
								term != null
					&& term.equals("completed")) {
				isCompleted = true;
			}
		} // for each category

		// accept entry, reply and todo
		boolean isEntry = false;
		if ((type.equals("entry"))
					|| (type.equals("reply"))
					|| (type.equals("todo"))) {
			isEntry = true;
		}

		// getCommentsFeed ignores the return value, so rejected node types are simply missing from
		// its feed.
		if (!isEntry)
			return null;

		// getCommentsFeed discards this method's result and returns doc, so it relies on addEntry
		// attaching the entry to doc.
		Element newEntry = AAtomPubCommand.addEntry(doc, name, id, updateDate,
				description, formattedName, userName, status, null);

		// assigned user
		Element assignedTo = eComment.element("assignedto");
		// When assignedto is present it needs both the name and userid attributes, and its name
		// becomes owner/name.
		if (assignedTo != null) {
			String assignedToVal = assignedTo.attribute("name").getValue();
			userName = assignedTo.attribute("userid").getValue();
			newEntry.addElement("owner").addElement("name").setText(assignedToVal);
		}
		
		Element duedate = eComment.element("duedate"); 
		// The due date is copied as text, without conversion.
		if (duedate != null) {
			String dueDateValue = duedate.getText();
			newEntry.addElement("dueDate").setText(dueDateValue);
		}
		    
		// in-reply-to
		Element inReplyToElement = newEntry.addElement("thr:in-reply-to");
		inReplyToElement.setText(replyLink);

		if (!replies.equals("")) {
			Element reply_count = newEntry.addElement("reply-count");
			reply_count.setText(replies);
		}

		Element cat = newEntry.addElement("category");
		cat.addAttribute("scheme", "http://www.ibm.com/xmlns/prod/norbevia/collaboration");
		if (type.equals("todo")) {
			cat.addAttribute("term", "todo");
			cat.addAttribute("label", "Todo");
			Element statusElement = newEntry.addElement("status");
			if (isCompleted)
				statusElement.setText("complete");
			else
				statusElement.setText("incomplete");
		}

		else {
			cat.addAttribute("term", "comment");
			cat.addAttribute("label", "Comment");
		}

		return newEntry;
	}

	/**
	 * Fetches the activity's node feed sorted by last modification and converts each Atom entry
	 * into a feed keyed by the activity id.
	 */
	@Override
	protected Document getCommentsFeed( Cookie[] cookies, BIBusEnvelope envelope, 
			String activityId) throws CCSGeneralException, CCSAuthenticationException {

		String response = this.getCommentsResponse(cookies, envelope, activityId);
		
		Element root = null;

		try {
			root = Utilities.parseText(response).getRootElement();
			Document doc = AAtomPubCommand.startFeed(activityId, activityId);
			// The namespace is declared here as in addComment, since every kept entry receives a
			// thr:in-reply-to element.
			doc.getRootElement().addNamespace("thr",
					"http://purl.org/syndication/thread/1.0");

			Iterator it = root.elementIterator("entry");
			while (it.hasNext()) {
				Element eComment = (Element) it.next();
				buildEntryFromComment(doc, eComment, activityId);
			}
			return doc;
		} catch (DocumentException e) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}

	/**
	 * Reads the activity feed with sortfields=lastmod and sortorder=0 using the service
	 * credentials, and returns the raw body for getCommentsFeed to parse.
	 */
	private String getCommentsResponse(Cookie[] cookies, BIBusEnvelope envelope,
			String activityId) throws CCSGeneralException {
		HTTPRequest req = new HTTPRequest(cookies, envelope);
		req.setSoapAction(null);
		req.setUrl(ACTIVITIES_HOST + "/activities/service/atom2/activity?activityUuid=" + activityId
				+ "&sortfields=lastmod&sortorder=0");
		req.setAuthentication(null, ACTIVITIES_HOST, ACTIVITIES_USER,
				ACTIVITIES_PASSWORD);
		return req.retrieveContent(false);
	}

	/**
	 * Looks up one task with getTaskInfo, adds its description through a second call to
	 * getDescription, and returns a single topic entry built from the task's subject, creation
	 * date and creator.
	 */
	@Override
	protected Element getTopicElement(Cookie[] cookies, BIBusEnvelope envelope,
			String topicTaskId) throws CCSGeneralException, 
										CCSAuthenticationException {
	
		Element root = null;

		HTTPRequest req = new HTTPRequest(cookies, envelope);
		String requestBody = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Header/><soap:Body><n1:getTaskInfo xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\"><n1:identifier>"
				+ HTSConnector.escapeXml(topicTaskId)
				+ "</n1:identifier>"
				+ "</n1:getTaskInfo>"
				+ "</soap:Body></soap:Envelope>";

		req.setRequestBody(requestBody);
		req.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
		String doc = req.retrieveContent();

		try {
			root = Utilities.parseText(doc).getRootElement();
			// A missing Body, getTaskInfoResponse or task element raises NullPointerException
			// outside the DocumentException handler.
			Element task = root.element("Body").element("getTaskInfoResponse")
					.element("task");

			// add the entry
			String date = task.elementText("createdOn");
			String id = "https://connections.example/activities/service/atom2/activity?activityUuid=5DBG092D5B5E581369FD7FDA94EEFA008FBE";
			id = id.split("=")[1];

			// The entry is added to a feed created inline that the caller never sees; addTopic
			// appends its links to the returned entry element.
			Element entry = AAtomPubCommand.addEntry(AAtomPubCommand
					.startFeed(id, id), task
					.elementText("presentationSubject"), id, date,
					getDescription(cookies, envelope, topicTaskId), task.elementText("formattedCreatedby"), task
							.elementText("createdby"), "", null);

			Element cat = entry.addElement("category");
			cat.addAttribute("scheme",
					"http://www.ibm.com/xmlns/prod/norbevia/collaboration");
			cat.addAttribute("term", "topic");
			cat.addAttribute("label", "Topic");
			return entry;
		} catch (DocumentException e) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}

	/**
	 * Asks the task service for the task description as text/plain and returns
	 * Body/getTaskDescriptionResponse/description, which is null when that child is absent.
	 */
	public static String getDescription(Cookie[] cookies, BIBusEnvelope envelope,
			String topicTaskId) throws CCSGeneralException {

		HTTPRequest req = new HTTPRequest(cookies, envelope);
		String requestBody = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Header/>"
				+ "<soap:Body>"
				+ "<n1:getTaskDescription"
				+ " xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\">"
				+ "<n1:identifier>"
				+ HTSConnector.escapeXml(topicTaskId)
				+ "</n1:identifier>"
				+ "<n1:contentType>"
				+ "text/plain"
				+ "</n1:contentType>"
				+ "</n1:getTaskDescription>"
				+ "</soap:Body>" + "</soap:Envelope>";

		req.setRequestBody(requestBody);
		req.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");

		String doc = req.retrieveContent();

		String name = "";
		Element root = null;

		try {
			root = Utilities.parseText(doc).getRootElement();
			Element desc = root.element("Body").element(
					"getTaskDescriptionResponse");
			name = desc.elementText("description");
			return name;
		} catch (DocumentException de) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}

	}

	// deleting is not supported; always throws
	public static String deleteTopicEntry(Cookie[] cookies,
			BIBusEnvelope envelope, String entryId) throws CCSGeneralException {
		throw new CCSGeneralException("REQUEST_ERROR", 400);
	}

	// always returns the same fixed user id
	private String snxidFromCamid(String camid) {
		return "befeae40-5d1f-102c-93a6-dc1019e60ad0";
	}

	/**
	 * markTaskComplete and markTaskIncomplete share updateTaskState and differ only in the flag
	 * they pass.
	 */
	@Override
	protected String markTaskComplete(Cookie[] cookies, BIBusEnvelope envelope,
										String taskNodeId)
										throws CCSGeneralException, 
											   CCSAuthenticationException {
		return this.updateTaskState(cookies, envelope, taskNodeId, true);
	}

	@Override
	protected String markTaskIncomplete(Cookie[] cookies, BIBusEnvelope envelope,
										String taskNodeId)
										throws CCSGeneralException, 
											   CCSAuthenticationException {
		return this.updateTaskState(cookies, envelope, taskNodeId, false);
	}

	/**
	 * Set or clear the completed flag of an activity node.
	 */
	private String updateTaskState(Cookie[] cookies, BIBusEnvelope envelope,
										String taskNodeId, boolean isComplete)
										throws CCSGeneralException {
		
		// The same node URL serves both the GET that reads the node and the PUT that writes it
		// back.
		String requestUrl = ACTIVITIES_HOST + "/activities/service/atom2/activitynode?activityNodeUuid=" + taskNodeId;
		
		// do a GET 
		HTTPRequest req = new HTTPRequest(cookies, envelope);
		req.setSoapAction(null);
		req.setMethod("GET");
		req.setUrl(requestUrl);
		req.setAuthentication(null, ACTIVITIES_HOST, 
				ACTIVITIES_USER, ACTIVITIES_PASSWORD);
	    // A null or empty body from the GET stops the update before any PUT is sent.
	    String response = req.retrieveContent(false);

		//need to add or remove completed
	    if (response == null || response.equals(""))
	    	throw new CCSGeneralException("REQUEST_ERROR", 400);
	    
	    try {
	    	Document doc = Utilities.parseText(response);
	    	Element root = doc.getRootElement();
	    	
	    	Element eComment = null;
	   	    	
	    	Element eCat = null;
	    	// find the completed flag, if the entry has one
	    	Iterator categories = root.elementIterator("category");
	    	// Only the first completed flag is found, so on a node that carried two, clearing
	    	// removes just one of them.
	    	while (categories.hasNext()) {
	    		Element category = (Element) categories.next();
	    		
	    		String scheme = "";
	    		String term = "";
	    		Attribute att = category.attribute("scheme");
	    		if (att != null)
	    			scheme = att.getValue();
	    		att = category.attribute("term");
	    		if (att != null)
	    			term = att.getValue();

	    		if (scheme != null && scheme.equals("http://www.ibm.com/xmlns/prod/sn/flags") &&
         					term != null && term.equals("completed")) {
	    			eCat = category;
	    			break;
	    		}
	    	} // for each category
	    	
	    	// add or remove the completed flag
	    	if (isComplete) {
	    		// When the flag already exists nothing is added, so marking a node complete twice
	    		// sends it back unchanged.
	    		if (eCat == null) {
	    			//need to add it
	    			eCat = root.addElement("category");
		    	    eCat.addAttribute("scheme", "http://www.ibm.com/xmlns/prod/sn/flags");
		    	    eCat.addAttribute("term", "completed");		    	
	    		}
	    	}  //isComplete 
	    		
	    	else {
	    		// removing
	    		if (eCat != null) {
	    			// detach removes the category from root, so the PUT below sends the node
	    			// without it.
	    			eCat.detach();
	    		}
	    	}
	    		
	    	//do a PUT
	    	HTTPRequest putReq = new HTTPRequest(cookies, envelope);
			putReq.setSoapAction(null);
			putReq.setContentType("application/atom+xml");
			putReq.setMethod("PUT");
			putReq.setUrl(requestUrl);
			putReq.setAuthentication(null, ACTIVITIES_HOST, 
									ACTIVITIES_USER, ACTIVITIES_PASSWORD);
		    // The whole fetched node, edited in place, is sent back as the node's new state.
		    putReq.setRequestBody(root.asXML());
		    response = putReq.retrieveContent(false);
		    
		    // build entry; external entities are not resolved
		    SAXReader reader = new SAXReader();
		    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    doc = reader.read(new StringReader(response));
			root = doc.getRootElement();
			Document atomDoc = AAtomPubCommand.startFeed(taskNodeId, taskNodeId);
			atomDoc.getRootElement().addNamespace("thr",
					"http://purl.org/syndication/thread/1.0");
			eComment = buildEntryFromComment(atomDoc, root, taskNodeId);
		    return eComment.asXML();
	    	
	    } catch (Exception e) {
	    	// Every failure in the block, including parse errors, null results and failed
	    	// requests, becomes REQUEST_ERROR with status 400.
	    	throw new CCSGeneralException("REQUEST_ERROR", 400);
	    }	
	}
	
}
