/*
 * Builds a registry of output formatters from an XML list, where each child of the root names a
 * formatter class, a format name and a content type. Entries are keyed by lower-cased name, so
 * getFormatter and getContentType find names without regard to case. getFormatter creates a fresh
 * formatter object through reflection on every call and gives it the provider's report name.
 */
package com.norbevia.ccs.formats;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.DashboardContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FormatLoader {

	private HashMap<String, FormatHolder> formatHolders = new HashMap<String, FormatHolder>();
	
	public FormatLoader() {
		// Reads the formats list through the configuration manager's file stream, which is closed
		// automatically after loading.
		try (InputStream instream = ConfigMgr.getInstance().getFileStream("/xslt/raas/formats.xml")) {
			loadFormats(instream);
		}
		catch (IOException e) {
			// closing the formats file failed; the formats are already loaded
		}
	}
	
	public FormatLoader(InputStream inputStream) {
		loadFormats(inputStream);
	}
	
	private void loadFormats(InputStream instream) {
		try {
			SAXReader reader = new SAXReader();
			try {
				// These features stop the reader from fetching external entities or DTDs; if the
				// parser rejects one, the features after it in this block are not set.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (SAXException e) {
				// parser does not support these features; keep its defaults
			}
			Document document = reader.read(instream);
			Element root = document.getRootElement();
			for (Iterator i = root.elementIterator(); i.hasNext(); ) {
				Element element = (Element) i.next();
				FormatHolder format = new FormatHolder(element);
				// A holder whose constructor failed keeps a null name and is dropped here; a later
				// entry with the same lower-cased name replaces an earlier one.
				if (null != format.getName())
					formatHolders.put(format.getName().toLowerCase(), format);
			}
		}
		catch (DocumentException e) {
			e.printStackTrace();
			// A list that cannot be parsed makes construction fail with an unchecked exception
			// carrying no message.
			throw new IllegalArgumentException();
		}
	}
	
	public CCSFormatter getFormatter(String formatName, ContentProvider provider) throws CCSAuthenticationException, CCSGeneralException {
		if (null == formatName)
			return null;

        // An image request from a dashboard provider is served by the entry named DImage, stored
        // under the key dimage.
        if (formatName.equalsIgnoreCase("image") && provider instanceof DashboardContentProvider)
            formatName = "DImage";
                
		FormatHolder format = formatHolders.get(formatName.toLowerCase());
		if (format!=null) {
			// Each call returns a new object, so formatter state is not shared between calls.
			CCSFormatter formatter = format.getNewInstance();
			formatter.setReportName( provider.getReportName() );
			return formatter;
		}

		return null;		
	}
	
	public String getContentType(String formatName) {
		if (null == formatName)
			return null;
		
		FormatHolder format = formatHolders.get(formatName.toLowerCase());
		if (format!=null)
			return format.contentType;

		return null;
	}

	
	protected class FormatHolder {
		public FormatHolder(Element element) 
		{
			try 
			{
				Element elementClass = getElement(element,"class");
				Element elementName = getElement(element, "name");
				Element elementContentType = getElement(element, "contentType");
				
				// All three child elements are fetched before any field is set, so a missing
				// element or an unknown class leaves name, class and content type all null.
				classreference = Class.forName(elementClass.getText());
				name = elementName.getText();
				contentType = elementContentType.getText();
				
			} 
			catch ( ClassNotFoundException | IllegalArgumentException e )
			{
				CCSLogger.getInstance().logRuntimeErrorMessage( CCLMessage.getResMessage( "FORMAT_LOADER_ERR", ConfigMgr.getInstance().getServerLocale() ), null, null, null, null );
			}
			
		}

		private Element getElement(Element element, String tagName) {
			Element targetElement = element.element(tagName);
			if (null == targetElement)
				throw new IllegalArgumentException();
			return targetElement;
		}
		public boolean isAllowedForServiceType(String inServiceType) {
			return (inServiceType.equals("REST") || inServiceType.equals("SOAP"))? true: false;
		}
		public CCSFormatter getNewInstance() {
			 try {
				// Class.newInstance needs an accessible no-argument constructor; when it fails,
				// the stack trace is printed and null is returned.
				return (CCSFormatter) classreference.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return null;			
		}
		public String getName() {
			return name;
		}
		private Class classreference;
		private String name;
		private String contentType;
	}
}
