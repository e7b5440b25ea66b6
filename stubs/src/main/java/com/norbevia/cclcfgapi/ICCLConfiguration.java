/* Stand-in for the platform configuration API: the service's view of the installed settings. */
package com.norbevia.cclcfgapi;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public interface ICCLConfiguration
{
    boolean validateProductLocale(String locale) throws CCLConfigurationException;

    boolean validateContentLocaleStrict(String locale) throws CCLConfigurationException;

    boolean validateContentLocale(String locale) throws CCLConfigurationException;

    String serialize() throws CCLConfigurationException;

    String resolveEffectivePath(String path);

    String normalizeLocale(String locale) throws CCLConfigurationException;

    String mapProductLocale(String locale, boolean fallback) throws CCLConfigurationException;

    String mapFont(String font) throws CCLConfigurationException;

    String mapContentLocaleStrict(String locale, boolean fallback) throws CCLConfigurationException;

    String mapContentLocale(String locale, boolean fallback) throws CCLConfigurationException;

    boolean isInternalSSL() throws CCLConfigurationException;

    boolean isExternalSSL() throws CCLConfigurationException;

    void init(Element settings) throws CCLConfigurationException;

    void init(InputStream settings) throws CCLConfigurationException;

    void init() throws CCLConfigurationException;

    Element getValueElement(String name, boolean useDefault, boolean resolve) throws CCLConfigurationException;

    Element getValueElement(String name, boolean useDefault) throws CCLConfigurationException;

    String getValue(String name, boolean useDefault, boolean resolve) throws CCLConfigurationException;

    String getValue(String name, boolean useDefault) throws CCLConfigurationException;

    Map getTimeZones(String locale) throws CCLConfigurationException;

    Map getProductLocaleList(String locale) throws CCLConfigurationException;

    Collection getParameterNames() throws CCLConfigurationException;

    List getFonts(String locale) throws CCLConfigurationException;

    Map getFontMappings() throws CCLConfigurationException;

    Map getCurrencies(String locale) throws CCLConfigurationException;

    Map getContentLocaleList(String locale) throws CCLConfigurationException;

    String getComponentVersion(String component) throws CCLConfigurationException;

    String export() throws CCLConfigurationException;
}
