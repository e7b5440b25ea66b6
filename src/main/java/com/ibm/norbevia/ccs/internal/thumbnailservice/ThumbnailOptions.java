package com.ibm.norbevia.ccs.internal.thumbnailservice;

import com.norbevia.ccs.utility.Utilities;

/**
 * Contains all options used by ThumbnailService
 *
 */
public class ThumbnailOptions {

	//Default options
	String m_partId = null;
	String m_width = "128";
	String m_height = "128";
	String m_version = "LOND";
	String m_defIcon = "icon_dashboard_64.gif";
	
	public ThumbnailOptions()
	{
	}

	public ThumbnailOptions(String partId, String width, String height, String version, String defIcon) {
		m_partId = partId;
		
		if (height != null) m_height = height;
		if (width != null) m_width = width;
		if (null != version) m_version = version;
		if (null != defIcon) m_defIcon = defIcon;
	}
	
	public String toString() {
		String strOptions="?fmt=Image" + "&version=";
		strOptions += m_version;
		
		// Always Limit the Row Count to 20
		strOptions += "&rowLimit=" + "20";
		
		if (m_width != null) strOptions += "&width=" + m_width;
		if (m_height != null) strOptions += "&height=" + m_height;
		
		if (m_partId != null) strOptions += "&selection=" + Utilities.IRIEncode(m_partId, false);
		else strOptions += "&paged=true";
		
		return strOptions;
	}

	/**
	 * @return Returns the partId.
	 */
	public String getPartId() {
		return m_partId;
	}

	/**
	 * @param partId The partId to set.
	 */
	public void setPartId(String partId) {
		m_partId = partId;
	}

	/**
	 * @return Returns the width.
	 */
	public String getWidth() {
		return m_width;
	}

	/**
	 * @param width The width to set.
	 */
	public void setWidth(String width) {
		m_width = width;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return m_version;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		m_version = version;
	}

	/**
	 * @return Returns the height.
	 */
	public String getHeight() {
		return m_height;
	}

	/**
	 * @param height The height to set.
	 */
	public void setHeight(String height) {
		m_height = height;
	}
	
	public String getDefaultIcon() {
		return m_defIcon;
	}
}
