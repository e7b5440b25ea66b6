/* Stand-in for the platform's annotation service: stores the annotations posted for a report and returns them by their parent. */
package com.norbevia.collabserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 * Answers createAnnotation (stores the annotation: its description, parent ids, tags and context as
 * posted, with a new id, the creation time and the caller as owner) and readAnnotationByParentId
 * (the stored annotations of that parent, narrowed to the secondary parent when one is given).
 */
public class AnnotationService extends SoapService
{
    public static final String SOAP_ACTION = "http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService/1";
    static final Namespace ANS = new Namespace("ans", "http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService");

    private final List<Element> m_annotations = new ArrayList<Element>();

    Element answer(Element operation, String caller) throws Fault
    {
        Element posted = operation.element("annotation");
        if (posted == null || !ANS.getURI().equals(operation.getNamespaceURI()))
            throw new Fault("unknown operation " + operation.getQualifiedName());
        String parentId = required(posted, "parentId");
        String secondaryId = optional(posted, "secondaryParentId");
        Element reply = response(operation);
        if ("createAnnotation".equals(operation.getName()))
        {
            Element annotation = add(reply, "annotation", null);
            add(annotation, "id", UUID.randomUUID().toString());
            add(annotation, "description", optional(posted, "description"));
            add(annotation, "parentId", parentId);
            if (secondaryId != null)
                add(annotation, "secondaryParentId", secondaryId);
            String now = now();
            add(annotation, "creationTime", now);
            add(annotation, "creationTimeFormatted", now);
            Element cmRef = add(add(annotation, "owner", null), "CMRef", null);
            add(cmRef, "defaultName", caller);
            add(cmRef, "searchPath", "CAMID(\"" + caller + "\")");
            for (String part : new String[] { "tags", "context" })
                if (posted.element(part) != null)
                    annotation.add(posted.element(part).createCopy());
            m_annotations.add(annotation.createCopy());
        }
        else if ("readAnnotationByParentId".equals(operation.getName()))
        {
            Element annotations = add(reply, "annotations", null);
            for (Element stored : m_annotations)
                if (parentId.equals(stored.elementText("parentId"))
                        && (secondaryId == null || secondaryId.equals(stored.elementText("secondaryParentId"))))
                    annotations.add(stored.createCopy());
        }
        else
            throw new Fault("unknown operation " + operation.getQualifiedName());
        return reply;
    }
}
