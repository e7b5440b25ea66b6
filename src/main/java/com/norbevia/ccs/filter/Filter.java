/*
 * Holds the filter value and type strings that the subclasses read; both are set once in the
 * constructor.
 */
package com.norbevia.ccs.filter;

import java.io.Serializable;

public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected String m_FilterValue = null;
	protected String m_FilterType = null;

	public Filter(String filterValue, String filterType) {
		m_FilterValue = filterValue;
		m_FilterType = filterType;
	}

	public String getFilterType() {
		return m_FilterType;
	}

	public String getFilterValue() {
		return m_FilterValue;
	}
}
