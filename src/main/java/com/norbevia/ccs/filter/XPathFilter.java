package com.norbevia.ccs.filter;

import java.io.OutputStream;
import java.io.Serializable;

import org.xml.sax.ContentHandler;

/**
 * Implements a very primitive xpath query on the response ldx.
 * e.g.
 * //a[@aa='bb']
 * /root[0]
 * /root[last()]/branch[@id='vvvv' and bum!='uuu']
 */
public class XPathFilter extends Filter implements Serializable {
	public XPathFilter(String filterValue, String filterType) {
		super(filterValue, filterType);
	}

	/**
	 * The extended flag, context id and xpath namespace are ignored.
	 */
	public ContentHandler buildFilterHandler(Filter[] filters,
		OutputStream ostr, boolean extendedFilters,
		long filterContextId, String xPathNS, String outputNS) {
		return buildFilterHandler(filters, ostr, outputNS);
	}

	public ContentHandler buildFilterHandler(Filter[] filters, OutputStream ostr, String outputNS) {
		// Only filters[0] is used, and it must be an XPathFilter or the cast fails.
		return new XPathFilterHandler((XPathFilter) filters[0], ostr, outputNS);
	}
}
