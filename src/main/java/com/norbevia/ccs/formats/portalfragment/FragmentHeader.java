package com.norbevia.ccs.formats.portalfragment;

import com.norbevia.ccs.service.CCLMessage;

import java.util.Locale;

/**
 * Header/footer information constants used by
 * PortalDocumentFragment and PortalFilterFragment.
 * 
 * 
 */
public class FragmentHeader {
	/**
	 * HEADER leaves markupXml open and FOOTER closes it, so anything written between them becomes
	 * the fragment markup.
	 */
	public static String HEADER = 
		"<fragment xmlns=\"http://developer.norbevia.com/fragments/1/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"   //$NON-NLS-1$
		+ "<info><title>" + "CCS Portlet" + "</title></info>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ "<meta><customProperties name=\"searchPath\">" //$NON-NLS-1$
		+ "<label>" + "Search Path" + "</label>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ "<hint>" + "Search Path to the report" + "</hint>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		+ "<datatype>xsd:string</datatype>" //$NON-NLS-1$
		+ "<control><input size=\"80\"/></control>" //$NON-NLS-1$
		+ "</customProperties></meta>" 	 //$NON-NLS-1$
		+ "<markup><mimeType>text/html</mimeType><markupXml>"; //$NON-NLS-1$
		  
	public static String FOOTER = 
		"</markupXml></markup></fragment>"; //$NON-NLS-1$
	
	public static String generateEmptyFragment(Locale Loc)
	{
		// The localized message is placed between HEADER and FOOTER as it is.
		return HEADER + CCLMessage.getResMessage("FRAG_NO_REPORT_LOADED", Loc) + FOOTER; //$NON-NLS-1$ 
	}
}
