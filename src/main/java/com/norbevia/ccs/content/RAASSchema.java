/*
 * Lazily created shared holder for the raas types namespace and the getReport request and response
 * names.
 */
package com.norbevia.ccs.content;

import org.dom4j.Namespace;
import org.dom4j.QName;

public class RAASSchema {
	/**
	 * Set on the first getSchema call; the synchronized method keeps concurrent first callers on
	 * one instance.
	 */
	static RAASSchema m_Instance = null;
	protected Namespace raasNamespace = new Namespace("raas", "http://developer.norbevia.com/schemas/raas/types/1");
	protected QName getReportResponse = new QName("getReportResponse", raasNamespace);
	protected String getReportRequest = "getReportRequest";
	protected String reportID = "reportID";

	public static synchronized RAASSchema getSchema() {
		if (m_Instance == null)
			m_Instance = new RAASSchema();
		return m_Instance;
	}
	
	public String getGetReportRequest() {
	    return getReportRequest;
	}

	public QName getGetReportResponse() {
	    return getReportResponse;
	}

	public Namespace getRaasNamespace() {
	    return raasNamespace;
	}
}
