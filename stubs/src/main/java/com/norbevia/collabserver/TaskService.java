/* Stand-in for the platform's human task service (HTS): topics and to-dos as tasks, their comments, and notifications. */
package com.norbevia.collabserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.dom4j.Element;

/**
 * Holds the tasks (a topic belongs to the content store object named by its CM group and is owned by
 * its creator; a to-do is created with a comment and owned by the user it is assigned to), the
 * comments of each topic, and the notifications sent. A query selects tasks by one where-clause,
 * Task.CmStoreId=&lt;id&gt; (the topics of that object) or Task.State=READY|COMPLETED (the caller's
 * tasks in that state), newest first.
 */
public class TaskService extends SoapService
{
    public static final String SOAP_ACTION = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";

    static class Task
    {
        final String id = UUID.randomUUID().toString();
        String subject, description, createdOn, createdBy, cmStoreId, owner, deadline;
        boolean completed;
    }

    static class Comment
    {
        final String id = UUID.randomUUID().toString();
        String topicId, parentId, text, addedAt, addedBy, taskId;
    }

    private final Map<String, Task> m_tasks = new LinkedHashMap<String, Task>();
    private final Map<String, Comment> m_comments = new LinkedHashMap<String, Comment>();
    private final List<Element> m_notifications = new ArrayList<Element>();

    Element answer(Element operation, String caller) throws Fault
    {
        Element reply = response(operation);
        switch (operation.getName())
        {
        case "query":
            query(required(operation, "whereClause"), caller, add(reply, "query", null));
            break;
        case "createTopicTask":
            Task topic = newTask(operation, caller, caller);
            topic.cmStoreId = required(operation, "group");
            add(reply, "taskId", topic.id);
            break;
        case "getTaskInfo":
            info(task(operation), add(reply, "task", null));
            break;
        case "getTaskDescription":
            add(reply, "description", task(operation).description);
            break;
        case "addComment":
            add(reply, "commentId", addComment(operation, caller, task(operation).id, "").id);
            break;
        case "addCommentReply":
            Comment parent = m_comments.get(required(operation, "identifier"));
            if (parent == null)
                throw new Fault("no comment " + required(operation, "identifier"));
            add(reply, "commentId", addComment(operation, caller, parent.topicId, parent.id).id);
            break;
        case "getCommentsByType":
            Element group = add(reply, "getCommentsByTypeGroup", null);
            String topicId = task(operation).id;
            for (Comment c : m_comments.values())
                if (c.topicId.equals(topicId) && "USER".equals(optional(operation, "commentType")))
                    comment(c, add(group, "comment", null));
            break;
        case "complete":
        case "reopen":
            task(operation).completed = operation.getName().equals("complete");
            break;
        case "deleteTask":
            Task deleted = m_tasks.remove(task(operation).id);
            for (Comment c : m_comments.values())
                if (c.topicId.equals(deleted.id) && c.taskId != null)
                    m_tasks.remove(c.taskId);
            m_comments.values().removeIf(c -> c.topicId.equals(deleted.id));
            break;
        case "sendNotification":
            m_notifications.add(operation.createCopy());
            add(reply, "notificationId", String.valueOf(m_notifications.size()));
            break;
        default:
            throw new Fault("unknown operation " + operation.getQualifiedName());
        }
        return reply;
    }

    private Task task(Element operation) throws Fault
    {
        Task task = m_tasks.get(required(operation, "identifier"));
        if (task == null)
            throw new Fault("no task " + required(operation, "identifier"));
        return task;
    }

    /** A task from the subject and description under the given element. */
    private Task newTask(Element from, String caller, String owner)
    {
        Task task = new Task();
        task.subject = optional(from, "subject");
        task.description = optional(from, "description");
        task.createdOn = now();
        task.createdBy = caller;
        task.owner = owner;
        m_tasks.put(task.id, task);
        return task;
    }

    /** A comment of the topic with the operation's text; a nested createTodoTask makes its to-do. */
    private Comment addComment(Element operation, String caller, String topicId, String parentId) throws Fault
    {
        Comment comment = new Comment();
        comment.topicId = topicId;
        comment.parentId = parentId;
        comment.text = required(operation, "text");
        comment.addedAt = now();
        comment.addedBy = caller;
        Element todo = (Element) operation.selectSingleNode(".//*[local-name()='createTodoTask']");
        if (todo != null)
        {
            Task task = newTask(todo, caller, required(todo, "user"));
            task.deadline = optional(todo, "completeUntil");
            comment.taskId = task.id;
        }
        m_comments.put(comment.id, comment);
        return comment;
    }

    private void query(String whereClause, String caller, Element result) throws Fault
    {
        String[] clause = whereClause.split("=", 2);
        List<Task> tasks = new ArrayList<Task>(m_tasks.values());
        for (int i = tasks.size() - 1; i >= 0; i--)
        {
            Task t = tasks.get(i);
            boolean match;
            if (clause[0].trim().equals("Task.CmStoreId") && clause.length == 2)
                match = clause[1].trim().equals(t.cmStoreId);
            else if (clause[0].trim().equals("Task.State") && clause.length == 2)
                match = clause[1].trim().equals(t.completed ? "COMPLETED" : "READY") && Objects.equals(t.owner, caller);
            else
                throw new Fault("unsupported where clause " + whereClause);
            if (match)
            {
                Element row = summary(t, add(result, "row", null));
                add(row, "presentationDescription", t.description);
            }
        }
    }

    /** What a query row and the task info both tell of a task: its id, subject, and when and by whom it was created. */
    private static Element summary(Task t, Element task)
    {
        add(task, "id", t.id);
        add(task, "presentationSubject", t.subject);
        add(task, "createdOn", t.createdOn);
        add(task, "formattedCreatedBy", t.createdBy);
        add(task, "createdBy", t.createdBy);
        return task;
    }

    private static void info(Task t, Element task)
    {
        summary(t, task);
        add(task, "status", t.completed ? "COMPLETED" : "READY");
        add(task, "formattedActualOwner", t.owner);
        add(task, "actualOwner", t.owner);
        if (t.deadline != null)
        {
            Element deadline = add(add(task, "deadlines", null), "deadlineInstance", null);
            add(deadline, "type", "COMPLETE");
            add(deadline, "date", t.deadline);
        }
    }

    private void comment(Comment c, Element comment)
    {
        add(comment, "id", c.id);
        add(comment, "text", c.text);
        add(comment, "addedAt", c.addedAt);
        add(comment, "addedBy", c.addedBy);
        add(comment, "formattedAddedBy", c.addedBy);
        add(comment, "parentId", c.parentId);
        add(comment, "replyCount", String.valueOf(m_comments.values().stream().filter(r -> c.id.equals(r.parentId)).count()));
        add(comment, "taskId", c.taskId);
    }
}
