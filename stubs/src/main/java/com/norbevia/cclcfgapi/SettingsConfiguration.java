/*
 * Stand-in for the platform's installed configuration: reads the settings file
 * (prod/configuration/rds.xml, or the file named by the system property rds.settings), in which each
 * crn:parameter holds a crn:value. Relative paths resolve against the settings file's folder.
 */
package com.norbevia.cclcfgapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SettingsConfiguration implements ICCLConfiguration
{
    public static final String SETTINGS_PROPERTY = "rds.settings";
    public static final String DEFAULT_SETTINGS = "prod/configuration/rds.xml";

    private Document m_settings = DocumentHelper.createDocument(DocumentHelper.createElement("parameters"));
    private File m_baseDir = new File(".").getAbsoluteFile();

    public void init() throws CCLConfigurationException
    {
        File file = new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS)).getAbsoluteFile();
        try (InputStream in = new FileInputStream(file))
        {
            init(in);
            m_baseDir = file.getParentFile();
        }
        catch (IOException e)
        {
            throw new CCLConfigurationException("cannot read " + file, e);
        }
    }

    public void init(InputStream settings) throws CCLConfigurationException
    {
        try
        {
            m_settings = new SAXReader().read(settings);
        }
        catch (DocumentException e)
        {
            throw new CCLConfigurationException("cannot parse the settings", e);
        }
    }

    public void init(Element settings) throws CCLConfigurationException
    {
        m_settings = DocumentHelper.createDocument(settings.createCopy());
    }

    public Element getValueElement(String name, boolean useDefault)
    {
        for (Iterator i = m_settings.getRootElement().elementIterator("parameter"); i.hasNext();)
        {
            Element parameter = (Element) i.next();
            if (name.equals(parameter.attributeValue("name")))
                return parameter.element("value");
        }
        return null;
    }

    public Element getValueElement(String name, boolean useDefault, boolean resolve) throws CCLConfigurationException
    {
        return getValueElement(name, useDefault);
    }

    public String getValue(String name, boolean useDefault)
    {
        Element value = getValueElement(name, useDefault);
        return value == null ? null : value.getTextTrim();
    }

    public String getValue(String name, boolean useDefault, boolean resolve) throws CCLConfigurationException
    {
        return getValue(name, useDefault);
    }

    public Collection getParameterNames() throws CCLConfigurationException
    {
        List names = new ArrayList();
        for (Iterator i = m_settings.getRootElement().elementIterator("parameter"); i.hasNext();)
            names.add(((Element) i.next()).attributeValue("name"));
        return names;
    }

    public String resolveEffectivePath(String path)
    {
        File file = new File(path);
        if (!file.isAbsolute())
            file = new File(m_baseDir, path);
        return file.toPath().normalize().toString();
    }

    public String normalizeLocale(String locale) throws CCLConfigurationException
    {
        if (locale == null || locale.trim().length() == 0)
            throw new CCLConfigurationException("no locale");
        return locale.trim().replace('_', '-').toLowerCase();
    }

    public String mapProductLocale(String locale, boolean fallback) throws CCLConfigurationException
    {
        return normalizeLocale(locale);
    }

    public String mapContentLocale(String locale, boolean fallback) throws CCLConfigurationException
    {
        return normalizeLocale(locale);
    }

    public String mapContentLocaleStrict(String locale, boolean fallback) throws CCLConfigurationException
    {
        return normalizeLocale(locale);
    }

    public String mapFont(String font) throws CCLConfigurationException
    {
        return font;
    }

    public boolean validateProductLocale(String locale) throws CCLConfigurationException
    {
        return locale != null && locale.trim().length() > 0;
    }

    public boolean validateContentLocale(String locale) throws CCLConfigurationException
    {
        return validateProductLocale(locale);
    }

    public boolean validateContentLocaleStrict(String locale) throws CCLConfigurationException
    {
        return validateProductLocale(locale);
    }

    public boolean isInternalSSL() throws CCLConfigurationException
    {
        String url = getValue("internalDispatcher", true);
        return url != null && url.startsWith("https:");
    }

    public boolean isExternalSSL() throws CCLConfigurationException
    {
        String url = getValue("gateway", true);
        return url != null && url.startsWith("https:");
    }

    public String serialize() throws CCLConfigurationException
    {
        return m_settings.asXML();
    }

    public String export() throws CCLConfigurationException
    {
        return serialize();
    }

    public Map getTimeZones(String locale) throws CCLConfigurationException
    {
        return Collections.EMPTY_MAP;
    }

    public Map getProductLocaleList(String locale) throws CCLConfigurationException
    {
        return Collections.EMPTY_MAP;
    }

    public List getFonts(String locale) throws CCLConfigurationException
    {
        return Collections.EMPTY_LIST;
    }

    public Map getFontMappings() throws CCLConfigurationException
    {
        return Collections.EMPTY_MAP;
    }

    public Map getCurrencies(String locale) throws CCLConfigurationException
    {
        return Collections.EMPTY_MAP;
    }

    public Map getContentLocaleList(String locale) throws CCLConfigurationException
    {
        return Collections.EMPTY_MAP;
    }

    public String getComponentVersion(String component) throws CCLConfigurationException
    {
        return getValue(component + "Version", true);
    }
}
