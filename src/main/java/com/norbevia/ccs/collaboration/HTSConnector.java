/*
 * Connects the collaboration feature to a task service over SOAP and turns its replies into Atom
 * feeds and entries. Each operation writes a request body as a string, sends it through a fresh
 * HTTPRequest built from the caller's cookies and envelope, parses the reply with dom4j, and
 * checks it with checkForSOAPFaults. The parsed data goes to AAtomPubCommand for feed and entry
 * building. Topics and to-dos are both tasks. Comments come from one getCommentsByType call, and a
 * comment carrying a taskId is expanded into a full to-do entry through getTaskInfo and
 * getTaskDescription. Values from the caller go in through escapeXml for identifiers and cdata for
 * free text.
 */
package com.norbevia.ccs.collaboration;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.command.AAtomPubCommand;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.Iterator;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Overrides the feed, topic, comment and task-state hooks of CollabConnector and declares no
 * fields, so every call depends only on the cookies and envelope passed in.
 */
public class HTSConnector extends CollabConnector {

	// connects to the collaboration store to retrieve the task list
		@Override
		protected Document getTopicFeed(Cookie[] cookies, BIBusEnvelope env,
				String storeId) throws CCSGeneralException,
				CCSAuthenticationException {
			// A new HTTPRequest is made for each call; nothing carries over between requests.
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			// The store id is escaped before it is placed in the where clause, so a&b is sent as
			// a&amp;b and the body stays well formed. The order-by clause makes rows come back
			// newest first.
			String soap = "<ns1:query xmlns:ns1=\"http://www.example.org/WS-HT/api/xsd\">"
					+ "<ns1:selectClause></ns1:selectClause>"
					+ "<ns1:whereClause>Task.CmStoreId="
					+ escapeXml(storeId)
					+ "</ns1:whereClause>"
					+ "<ns1:orderByClause>Task.CreateDate desc</ns1:orderByClause>"
					+ "</ns1:query>";
			httpRequest.setSoapRequestBody(soap);
			// Every request in this class uses this same SOAPAction; the operation is chosen by
			// the root element of the body.
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			
			// The reply comes back as unparsed text, and processTaskResponse parses it.
			String rawXML = httpRequest.retrieveContent();

			return processTaskResponse(rawXML,storeId);
		}
		
		/**
		 * Processes the response from query method in the hts
		 * 
		 * @param soapResponse
		 * @param storeId
		 * @return
		 * @throws CCSGeneralException
		 * @throws CCSAuthenticationException
		 */
		public Document processTaskResponse(String soapResponse,
				String storeId) throws CCSGeneralException,
				CCSAuthenticationException {
			// The comment, topic and to-do entries built further down also use this scheme,
			// written there as a literal.
			String categoryScheme = "http://www.ibm.com/xmlns/prod/norbevia/collaboration";
			Document d = null;
			Element root;
			Document doc;
			try {
				// A parse failure becomes REQUEST_ERROR 400 in the catch below. Faults are checked
				// before any response element is read, so an invalid-user fault is reported as
				// CCSAuthenticationException.
				doc = Utilities.parseText(soapResponse);
				checkForSOAPFaults(doc);
				root = doc.getRootElement();
				// The store id is both arguments to startFeed. The feed is created before the rows
				// are read, so a query element with no row children still yields an empty feed.
				d = AAtomPubCommand.startFeed(storeId, storeId);
				Element body = root.element("Body");
				Element queryResp = body.element("queryResponse");
				Element rsEl = queryResp.element("query");
				for (Iterator i = rsEl.elementIterator("row"); i.hasNext(); ) {
					// These defaults are reset for each row, so a row missing id, subject,
					// description or createdOn gets an empty string rather than the previous row's
					// value.
					String idVal = "";
					String subjectVal = "";
					String createdDateVal = "";
					String summaryVal = "";
					Element cr = (Element) i.next();
					Element actNode = cr.element("id");
					if(actNode != null) {
						idVal = actNode.getText(); 
					}
					
					actNode = cr.element("presentationSubject");
					if(actNode != null) {
						subjectVal = actNode.getText();	
					}
					
					actNode = cr.element("presentationDescription");
					if(actNode != null) {
						summaryVal = actNode.getText();	
					}
	
					actNode = cr.element("createdOn");
					if(actNode != null) {
						createdDateVal = actNode.getText();	
					}
					
					// elementText returns null when the child is absent, so these three can be
					// null, unlike the empty-string defaults above.
					String author = cr.elementText("formattedCreatedBy");
					String camId = cr.elementText("createdBy");
					String locale = cr.elementText("locale");
					// Arguments go in the order subject, id, created date, description, author,
					// camId, locale, and the returned entry then receives the category.
					Element result = AAtomPubCommand.addEntry(d, subjectVal,
							idVal, createdDateVal, summaryVal, author, camId,
							locale, null);
					// Every row is labelled a topic, whatever kind of task the store reports.
					Element e = result.addElement("category");
					e.addAttribute("scheme", categoryScheme);
					e.addAttribute("term", "topic");
					e.addAttribute("label", "Topic");
				}
			} catch (DocumentException e) {
				// The parser's message is dropped, so callers see only the REQUEST_ERROR code and
				// 400.
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}
			return d;
		}

		/**
		 * Adds an entry to the feed using a soap request to the collaboration
		 * store.
		 * 
		 * @throws CCSAuthenticationException
		 * @throws CCSGeneralException
		 */
		@Override
		public String addTopic(Cookie[] cookies, BIBusEnvelope env, String user,
				Document addEntryData, String baseURI)
				throws CCSGeneralException, CCSAuthenticationException {
			String rawXML;
			// getText is called straight on the title and summary elements, so both are required
			// here, while addComment treats summary as optional.
			Element root = addEntryData.getRootElement();
			String title = root.element("title").getText();
			String summary = root.element("summary").getText();
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			// The calling user is the stakeholder group of the new topic task, and priority is
			// fixed at 1. The user is escaped, and title and summary are sent inside CDATA, so
			// markup in them arrives as literal text.
			String soap = "<tns:createTopicTask "
					+ "xsi:schemaLocation=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/topictask/_1 Untitled15.xsd\" "
					+ "xmlns:ht=\"http://www.example.org/WS-HT\" "
					+ "xmlns:hts=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1\" "
					+ "xmlns:tns=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/topictask/_1\" "
					+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
					+ "	<hts:beplTask name=\"\">"
					+ "		<hts:peopleAssignments>"
					+ "			<ht:taskStakeholders>"
					+ "				<ht:from logicalPeopleGroup=\"CM\">"
					+ "		            <ht:literal>"
					+ "			                <ht:organizationalEntity>"
					+ "		                    <ht:groups>"
					+ "		                        <ht:group>"
					+ escapeXml(user)
					+ "</ht:group>"
					+ "		                    </ht:groups>"
					+ "		                </ht:organizationalEntity>"
					+ "		            </ht:literal>"
					+ "		        </ht:from>"
					+ "		    </ht:taskStakeholders>"
					+ "		</hts:peopleAssignments>"
					+ "		<hts:priority>1</hts:priority>"
					+ "	</hts:beplTask>" 
					+ "	<tns:topicTask>"
					+ "		<subject>"
					+ cdata(title)
					+ "</subject>" 
					+ "		<description>"
					+ cdata(summary)
					+ "</description>"
					+ "		<approveText>String</approveText>" 
					+ "		<doEmailNotification>true</doEmailNotification>" 
					+ "	</tns:topicTask>" 
					+ "</tns:createTopicTask>";
			
			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			
			// A successful reply carries createTopicTaskResponse/taskId, which becomes the id of
			// the returned entry.
			rawXML = httpRequest.retrieveContent();
			// Get new data from the collaboration store
			Document doc;
			Element envelope;
			String result;
			try {

				
				doc = Utilities.parseText(rawXML);
				checkForSOAPFaults(doc);
				envelope = doc.getRootElement();
				result = envelope.element("Body")
						.element("createTopicTaskResponse")
						.element("taskId").getText();

			} catch (DocumentException e) {
				// Corrupt XML
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}

			// Return a new entry
			Element t = getTopicElement(cookies, env, result);
			// The new task is read back through getTopicElement, which makes two more requests, so
			// the entry shows what the store saved. Both links are baseURI followed directly by
			// the task id, for example a baseURI ending in a slash and id T1 give that URI with T1
			// appended.
			String href = baseURI + result;
			Element link;
			link = t.addElement("link");
			link.addAttribute("rel", "edit");
			link.addAttribute("href", href);

			link = t.addElement("link");
			link.addAttribute("rel", "self");
			link.addAttribute("href", href);

			// The entry is returned as serialized XML text rather than as an element.
			return t.asXML();
		}
		
		@Override
		protected String addComment(Cookie[] cookies, BIBusEnvelope env,
				String topicId, Document addEntryData) throws CCSGeneralException,
				CCSAuthenticationException {
			Element root = addEntryData.getRootElement();
			// Both start empty, so an entry without summary is sent as empty text, and one without
			// in-reply-to becomes a top-level comment.
			String inReplyTo = "";
			String summary = "";
			
			Element titleEl = root.element("title");
			Element summaryEl = root.element("summary");
			if(summaryEl != null) {
			  summary = summaryEl.getText();
			}
			Element inReplyToEl = root.element("in-reply-to");
			if(inReplyToEl != null) {
			  inReplyTo = inReplyToEl.getText();
			}
			// A reply addressed to the topic itself is treated as a top-level comment and goes
			// through addComment rather than addCommentReply.
			if(inReplyTo.equals(topicId)) {
				inReplyTo = "";
			}
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			
			String soap = "";
			String taskSection = createTodoSection(addEntryData);
			// A non-empty in-reply-to selects the ext reply operation, keyed by the parent comment
			// id; otherwise the comment is attached to the topic id.
			if(inReplyTo != null && ! inReplyTo.equals("")) {
			  soap = soap +	"<ext:addCommentReply xmlns:ext=\"http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> " +
							"<ext:identifier>" + escapeXml(inReplyTo) + "</ext:identifier> " +
							"<ext:text>" + cdata(summary) + "</ext:text> " +
							taskSection + 
							"</ext:addCommentReply> ";
			} else {
			//addComment
			  soap = soap + "<n1:addComment xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\" > " +
							"<n1:identifier>" + escapeXml(topicId) + "</n1:identifier> " + 
							"<n1:text>" + cdata(summary) + "</n1:text> " +
							taskSection +
							"</n1:addComment> ";
			}
		
			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			String id = "";
			Document doc;
			Element envelope;
			String rawXML = httpRequest.retrieveContent();
			
			try {
				
				doc = Utilities.parseText(rawXML);
				checkForSOAPFaults(doc);
				envelope = doc.getRootElement();
				Element body = envelope.element("Body");
				// The body holds the response for whichever operation was sent, so
				// addCommentResponse is tried first and addCommentReplyResponse next; both carry
				// commentId.
				Element taskResponse = body.element("addCommentResponse");
				if(taskResponse == null) {
					taskResponse = body.element("addCommentReplyResponse");
				}
				id = taskResponse.element("commentId").getText();
				
			} catch (DocumentException e) {
				// Corrupt XML
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}
			// The new comment is found by fetching the topic's full comment list again and
			// matching its id, then it is serialized.
			return getComment(cookies, env, id, topicId).asXML();
		}
	
		@Override
		protected Document getCommentsFeed(Cookie[] cookies, BIBusEnvelope env,
				String topicId) throws CCSGeneralException,
				CCSAuthenticationException {
					
					// Only comments of type USER are requested for the topic.
					String rawXML = getCommentsSOAPResponse(cookies, env, topicId);
					Document d =null;
					Document doc;
					Element envelope;
					try {
						
						doc = Utilities.parseText(rawXML);
						checkForSOAPFaults(doc);
						envelope = doc.getRootElement();
						// thr is declared on the feed root so the thr:in-reply-to elements added
						// to each entry resolve to the threading namespace.
						d = AAtomPubCommand.startFeed(topicId, topicId);
						d.getRootElement().addNamespace("thr","http://purl.org/syndication/thread/1.0");
						Element body = envelope.element("Body");
						Element response = body.element("getCommentsByTypeResponse");
						Element group = response.element("getCommentsByTypeGroup"); 
						// When the reply has no group element, the feed is returned with no
						// entries.
						if(group != null) {
						  for(Iterator i = group.elementIterator("comment");i.hasNext();) {
						   Element cr = (Element)i.next(); 
						   buildCommentEntry(cookies,env,topicId,d,cr);
						  }
						}
					} catch (DocumentException de) {
						// Corrupt XML
						throw new CCSGeneralException("REQUEST_ERROR", 400);
					}
					return d;
		}
		
		/**
		 * Builds the entry for one comment element. A non-empty taskId means the comment stands
		 * for a to-do, so the full task is fetched and a copy is appended to feed d. Otherwise an
		 * entry is built from the comment's own fields. In both cases thr:in-reply-to falls back
		 * to the topic id when parentId is blank or absent.
		 */
		private Element buildCommentEntry(Cookie[] cookies, BIBusEnvelope env,String topicId,Document d,Element commentOrTask) throws CCSGeneralException, CCSAuthenticationException {
			String taskId = commentOrTask.elementText("taskId");
			    Element e = null;
				if(taskId !=null && ! taskId.equals("")) {
				   // createCopy detaches the to-do entry from the scratch feed that getTaskElement
				   // built, because a dom4j node can belong to only one parent.
				   e = getTodoElement(cookies,env,taskId).createCopy();
				   d.getRootElement().add(e);
				   String parentId = commentOrTask.elementText("parentId");
				   if(parentId == null || parentId.equals("")) {
					   parentId = topicId;
				   }
				   Element temp = e.addElement("thr:in-reply-to");
				   temp.setText(parentId);
				} else {
				   e = buildEntryFromComment(d,commentOrTask,topicId); 
				}
				return e;
		}
		
		/**
		 * Maps the comment fields id, text, addedAt, formattedAddedBy, addedBy, locale, parentId
		 * and replyCount onto an Atom entry in doc. The id is reused as the title because comments
		 * carry no subject.
		 */
		private static Element buildEntryFromComment(Document doc, Element comment,String topicId) {
			String idVal = "";
			String subjectVal = "";
			String createdDateVal = "";
			String summaryVal = "";
			String authorVal = "";
			String parentVal = "";
			String replyCountVal = "";
			Element actNode = comment.element("id");
			if(actNode != null) {
				idVal = actNode.getText(); 
				subjectVal = idVal; //subjectVal not technically part of model
			}
			
			actNode = comment.element("text");
			if(actNode != null) {
				summaryVal = actNode.getText();	
			}

			actNode = comment.element("addedAt");
			if(actNode != null) {
				createdDateVal = actNode.getText();	
			}
			
			actNode = comment.element("addedBy");
			if(actNode != null) {
				authorVal = actNode.getText();	
			}
			
			// The displayed author is formattedAddedBy, while the raw addedBy value is passed
			// separately as camId.
			authorVal = comment.elementText("formattedAddedBy");
			String camId = comment.elementText("addedBy");
			String locale = comment.elementText("locale");
			Element e = AAtomPubCommand.addEntry(doc, subjectVal, idVal, createdDateVal,
					summaryVal, authorVal, camId, locale, null);
			actNode = comment.element("parentId");
			if(actNode != null) {
				parentVal = actNode.getText();	
			}
			// A comment without parentId counts as a reply to the topic; with parentId absent and
			// topicId T1, in-reply-to becomes T1.
			if(parentVal.equals("")) {
				parentVal = topicId;
			}
			Element temp = e.addElement("thr:in-reply-to");
			temp.setText(parentVal);
			
			actNode = comment.element("replyCount");
			if(actNode != null) {
				replyCountVal = actNode.getText();	
			}
			// reply-count is written only when the store sent a non-empty value.
			if(!replyCountVal.equals("")) {
			   temp = e.addElement("reply-count");
			   temp.setText(replyCountVal);
			}
			Element category = e.addElement("category");
			category.addAttribute("scheme", "http://www.ibm.com/xmlns/prod/norbevia/collaboration");
			category.addAttribute("term", "comment");
			category.addAttribute("label", "Comment");
			return e;
		}
		
		
		/**
		 * Shared by getCommentsFeed and getComment. It returns the unparsed reply, so each caller
		 * parses it and checks faults itself.
		 */
		private static String getCommentsSOAPResponse(Cookie[] cookies, BIBusEnvelope env,
				String topicId) throws CCSGeneralException {
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			String soap = "<ext:getCommentsByType xmlns:ext=\"http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					"	<ext:commentType>USER</ext:commentType>" +
					"	<ext:identifier>" + escapeXml(topicId) + "</ext:identifier>" +
					"</ext:getCommentsByType>";
			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			return httpRequest.retrieveContent();
		}

		private Element getComment(Cookie[] cookies, BIBusEnvelope env,String commentId, String topicId) throws CCSGeneralException, CCSAuthenticationException {
			// There is no single-comment lookup here: the whole USER comment list is fetched and
			// scanned for the id, so the cost grows with the topic's comment count.
			String rawXML = getCommentsSOAPResponse(cookies, env, topicId);
			Document d = null;
			Document doc;
			Element envelope;
			try {
				
				doc = Utilities.parseText(rawXML);
				checkForSOAPFaults(doc);
				envelope = doc.getRootElement();
				d = AAtomPubCommand.startFeed(topicId, topicId);
				d.getRootElement().addNamespace("thr","http://purl.org/syndication/thread/1.0");
				Element body = envelope.element("Body");
				Element response = body.element("getCommentsByTypeResponse");
				Element group = response.element("getCommentsByTypeGroup"); 
				for(Iterator i = group.elementIterator("comment");i.hasNext();) {
					Element cr = (Element)i.next(); 
					String name = cr.elementText("id");
					if(name.equals(commentId)) {
						// Stops at the first match; feed d only serves as the parent of the entry
						// built.
						return buildCommentEntry(cookies,env,topicId,d,cr);
					}
				}	
			} catch (DocumentException e) {
				// Corrupt XML
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}
			// Null means no comment in the list had the requested id.
			return null;
		}
		@Override
		protected Element getTopicElement(Cookie[] cookies, BIBusEnvelope env,
				String id) throws CCSGeneralException,
				CCSAuthenticationException {
			// Makes two requests: getTaskInfo here and getTaskDescription inside getTaskElement.
			Document doc = getResponseDoc(cookies,env,id);
			Element e = getTaskElement(cookies,env,id,doc);
			Element category = e.addElement("category");
			category.addAttribute("scheme", "http://www.ibm.com/xmlns/prod/norbevia/collaboration");
			category.addAttribute("term", "topic");
			category.addAttribute("label", "Topic");	
			return e;
		}
		
		protected Element getTodoElement(Cookie[] cookies, BIBusEnvelope env,String taskId) throws CCSGeneralException, CCSAuthenticationException {
			Document doc = getResponseDoc(cookies,env,taskId);
			Element e = getTaskElement(cookies,env,taskId,doc);
			Element envelope = doc.getRootElement();
			Element body = envelope.element("Body");
			Element taskResponse = body.element("getTaskInfoResponse");
			Element task = taskResponse.element("task");
			
			if(task.element("deadlines") != null) {
				for(Iterator i = task.element("deadlines").elementIterator("deadlineInstance"); i.hasNext();) {
					Element cr = (Element) i.next();
					String type = cr.elementText("type");
					// Only deadlines of type COMPLETE produce a dueDate, so several such deadlines
					// give several dueDate elements.
					if(type.equals("COMPLETE")) {
						Element dueDate = e.addElement("dueDate");
						dueDate.setText(cr.elementText("date"));
					}
				}
			}
			
			if(task.elementText("formattedActualOwner") != null) {
				Element owner = e.addElement("owner");
				Element name = owner.addElement("name");
				name.setText(task.elementText("formattedActualOwner"));
				Element camId = owner.addElement("camId");
				camId.setText(task.elementText("actualOwner"));
			}
			
			Element status = e.addElement("status");
			String statusText = task.elementText("status");
			// Only the exact value COMPLETED maps to complete; any other status becomes
			// incomplete.
			if(statusText.equals("COMPLETED")) {
				status.setText("complete");
			} else {
				status.setText("incomplete");
			}
			
			Element category = e.addElement("category");
			category.addAttribute("scheme", "http://www.ibm.com/xmlns/prod/norbevia/collaboration");
			category.addAttribute("term", "todo");
			category.addAttribute("label", "To Do");	
			
			return e;
		}
		
		/**
		 * This method only parses the reply. getTaskElement turns a reply without
		 * getTaskInfoResponse into SERVER_ERROR 500.
		 */
		protected Document getResponseDoc(Cookie[] cookies, BIBusEnvelope env,String taskId) throws CCSGeneralException {
		    HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			String soap = "<n1:getTaskInfo xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\">" +
						  "<n1:identifier>" + escapeXml(taskId) + "</n1:identifier>" +
						  "</n1:getTaskInfo>";

			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			
			String rawXML = httpRequest.retrieveContent();
			try {
				return Utilities.parseText(rawXML);
			} catch (DocumentException e) {
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}
		}
		
		/**
		 * Builds the base entry used for both topics and to-dos. It sits inside a scratch feed
		 * started with the task id, and its summary comes from a separate getDescription request.
		 */
		private Element getTaskElement(Cookie[] cookies, BIBusEnvelope env,
				String id,Document doc) throws CCSGeneralException,
				CCSAuthenticationException {
			Element envelope;

			
			
			envelope = doc.getRootElement();
			Element body = envelope.element("Body");
			Element taskResponse = body.element("getTaskInfoResponse");
			if (taskResponse == null) {
				throw new CCSGeneralException("SERVER_ERROR", 500);
			}
			Element task = taskResponse.element("task");
			String subjectVal = task.elementText("presentationSubject");
			String createdDateVal = task.elementText("createdOn");
			String authorVal = task.elementText("formattedCreatedBy");
			String camId = task.elementText("createdBy");
			String summaryVal = getDescription(cookies, env, id);
			String locale = task.elementText("locale");
			// The task id is both the feed id and the entry id, so the entry matches the id the
			// caller asked for.
			Element result = AAtomPubCommand.addEntry(AAtomPubCommand.startFeed(id, id), subjectVal,
					id, createdDateVal, summaryVal, authorVal, camId, locale,
					null);

			return result;
		}
		
		/**
		 * Every task in eXtreme Leverage has a description which is queried using
		 * the TaskId passed in
		 * 
		 * @return
		 * @throws CCSGeneralException
		 * @throws CCSAuthenticationException
		 */
		public static String getDescription(Cookie[] cookies, BIBusEnvelope env,
				String id) throws CCSGeneralException, CCSAuthenticationException {
			// The description is requested as text/plain; if the reply lacks a description
			// element, elementText yields null.
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			String soap = "<n1:getTaskDescription xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\">"
					+ "<n1:identifier>"
					+ escapeXml(id)
					+ "</n1:identifier>"
					+ "<n1:contentType>"
					+ "text/plain"
					+ "</n1:contentType>"
					+ "</n1:getTaskDescription>";

			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");

			String resultDoc = httpRequest.retrieveContent();
			String description = null;
			Document doc;
			Element envelope;
			try {
				doc = Utilities.parseText(resultDoc);
				checkForSOAPFaults(doc);
				envelope = doc.getRootElement();
				Element body = envelope.element("Body");
				Element taskDescription = body
						.element("getTaskDescriptionResponse");

				description = taskDescription.elementText("description");
			} catch (DocumentException e) {
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}

			return description;
		}

	
		/**
		 * Returns the raw reply text without parsing it, so any fault in it is left for the caller
		 * to read.
		 */
		public static String deleteTopicEntry(Cookie[] cookies, BIBusEnvelope env,
				String id) throws CCSGeneralException {
			String rawXML;
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			String soap = "<ext:deleteTask xmlns:ext=\"http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext\">"
					+ "<ext:identifier>" + escapeXml(id) + "</ext:identifier>" + "</ext:deleteTask>";
			httpRequest.setSoapRequestBody(soap);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");

			rawXML = httpRequest.retrieveContent();

			return rawXML;

		}

		// builds the to-do task section only when the entry is categorized as a to-do,
		// otherwise returns an empty string
		public String createTodoSection(Document data) {
			Element root = data.getRootElement();
			String result = "";
			// The owner camId becomes the only potential owner. The title and summary go into
			// CDATA, and dueDate becomes completeUntil.
			if(root.element("category") != null && root.element("category").attributeValue("term").equals("todo")) {
			   result =		"<tns:createTodoTask " +
				"xmlns:ext=\"http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext\" " +
				"xmlns:ht=\"http://www.example.org/WS-HT\" " +
				"xmlns:hts=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1\" " +
				"xmlns:tns=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/todotask/_1\" " +
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
				"       <hts:beplTask name=\"todo1\">" +
				"         <hts:peopleAssignments>" +
				"           <ht:potentialOwners>" +
				"             <ht:from logicalPeopleGroup=\"CAM\">" +
				"               <ht:literal>" +
				"                 <ht:organizationalEntity>" +
				"                   <ht:users>" +
				"                     <ht:user>" + escapeXml(root.element("owner").elementText("camId")) + "</ht:user>" +
				"                   </ht:users>" +
				"                 </ht:organizationalEntity>" +
				"               </ht:literal>" +
				"             </ht:from>" +
				"           </ht:potentialOwners>" +
				"         </hts:peopleAssignments>" +
				"         <hts:priority>1</hts:priority>" +
				"       </hts:beplTask>" +
				"       <tns:todoTask>" +
				"         <subject xmlns=\"\">" + cdata(root.elementText("title")) + "</subject>" +
				"         <description xmlns=\"\">" + cdata(root.elementText("summary")) + "</description>" +
				"         <completeUntil xmlns=\"\">" + escapeXml(root.elementText("dueDate")) + "</completeUntil>" +
				"         <doEmailNotification xmlns=\"\">true</doEmailNotification>" +
				"       </tns:todoTask>" + 
				"     </tns:createTodoTask>";
			}
			
			return result;
		}
		
		@Override
		protected String markTaskComplete(Cookie[] cookies, BIBusEnvelope env, String taskId) throws CCSGeneralException, CCSAuthenticationException {
			// The task is completed with fixed taskData, and the reply to the complete call is not
			// parsed.
			String soapRequest = 
			"<n1:complete xmlns:n1=\"http://www.example.org/WS-HT/api/xsd\">" + 
			"	<n1:identifier>"+escapeXml(taskId)+"</n1:identifier>" + 
			"	<n1:taskData>" + 
			"		<approveOutput>" + 
			"			<approvedReports>" + 
			"				<path>////sdfsjdlfjsldfj</path>" + 
			"				<path>////sdfsjdlfjsldfj</path>" + 
			"			</approvedReports>" + 
			"			<rejectedReports>" + 
			"				<path>////sdfsjdlfjsldfj</path>" + 
			"			</rejectedReports>" + 
			"		</approveOutput>" + 
			"	</n1:taskData>" + 
			"</n1:complete>";
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			httpRequest.setSoapRequestBody(soapRequest);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			httpRequest.retrieveContent();
			// The task is read back after the change, so the returned entry's status is whatever
			// the store reports now.
			return getTodoElement(cookies,env,taskId).asXML();	
		}	
		
		@Override
		protected String markTaskIncomplete(Cookie[] cookies, BIBusEnvelope env, String taskId) throws CCSGeneralException, CCSAuthenticationException {
			// Reopen uses a default namespace, so the unprefixed identifier belongs to it as well.
			String soapRequest = 
			"<reopen xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext\">" + 
			"  <identifier>" + escapeXml(taskId) + "</identifier>" + 
			"</reopen>";
			HTTPRequest httpRequest = new HTTPRequest(cookies, env);
			httpRequest.setSoapRequestBody(soapRequest);
			httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			httpRequest.retrieveContent();
			// As with completion, the refreshed to-do is returned, not the reply to reopen.
			return getTodoElement(cookies,env,taskId).asXML();	
		}  
		
		/**
		 * A null value returns null.
		 */
		static String escapeXml(String value) {
			if (value == null) {
				return null;
			}
			// The ampersand must be replaced first, or the ampersands added by the later
			// replacements would be escaped again ("<" would become "&amp;lt;"). Quotes are left
			// alone, so this is only fit for element text, which is the only place it is used (here and
			// in LotusActConnector).
			return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
		
		/**
		 * A null value gives an empty CDATA section. A ]]> inside the value would close the
		 * section early, so it is split across two sections: a]]>b becomes
		 * <![CDATA[a]]]]><![CDATA[>b]]>, which still reads back as a]]>b.
		 */
		private static String cdata(String value) {
			if (value == null) {
				return "<![CDATA[]]>";
			}
			return "<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>";
		}
		
		/**
		 * Scans every Fault child of Body. Only the MSG_US_INVALID_USER_DATA faultcode raises
		 * CCSAuthenticationException; other faults return without an exception.
		 */
		protected static void checkForSOAPFaults(Document doc) throws CCSAuthenticationException {
		    Element root = doc.getRootElement();
		    Element body = root.element("Body");
		    for(Iterator i = body.elementIterator("Fault");i.hasNext();) {
		    	Element e = (Element)i.next();
		    	// The constant is on the left of equals, so a fault without a faultcode, where
		    	// elementText is null, compares as false instead of throwing.
		    	if(("MSG_US_INVALID_USER_DATA").equals(e.elementText("faultcode"))) {
		    	   throw new CCSAuthenticationException();	
		    	   
		    	}
		    }
		    
		}

}
