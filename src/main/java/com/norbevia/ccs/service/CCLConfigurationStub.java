/*
 * Wraps a configuration object made by CCLConfigurationFactory and forwards almost every
 * ICCLConfiguration call to it unchanged. Three locale methods add behaviour. normalizeLocale
 * falls back to a Java Locale when the wrapped call throws. mapContentLocale returns its input
 * when the wrapped call throws. mapProductLocale builds on mapContentLocale and shortens longer
 * results to a language code. The wrapped object is initialised once in the constructor, and the
 * init overloads can initialise it again from other input.
 */
package com.norbevia.ccs.service;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.io.InputStream;

/**
 * Delegates to the CCL configuration, falling back to Java locale handling where CCL cannot
 * resolve a locale.
 */
public class CCLConfigurationStub implements ICCLConfiguration {

    /**
     * Created during field initialisation, so it already exists when the constructor body calls
     * init on it.
     */
    final ICCLConfiguration source = CCLConfigurationFactory.createConfiguration();

    public CCLConfigurationStub() {
        // A failed init is only printed. Construction still completes, and later calls reach the
        // wrapped object in whatever state init left it.
        try {
            source.init();
        } catch (CCLConfigurationException e) {
            e.printStackTrace();
        }
    }

    public boolean validateProductLocale(String locale) throws CCLConfigurationException {
        return source.validateProductLocale(locale);
    }

    public boolean validateContentLocaleStrict(String locale) throws CCLConfigurationException {
        return source.validateContentLocaleStrict(locale);
    }

    public boolean validateContentLocale(String locale) throws CCLConfigurationException {
        return source.validateContentLocale(locale);
    }

    public String serialize() throws CCLConfigurationException {
        return source.serialize();
    }

    public String resolveEffectivePath(String key) {
        return source.resolveEffectivePath(key);
    }

    /**
     * @see com.norbevia.cclcfgapi.ICCLConfiguration#normalizeLocale(java.lang.String)
     */
    public String normalizeLocale(String locale) throws CCLConfigurationException {
        String temp = locale;
        try {
            // When the wrapped configuration throws CCLConfigurationException, the result is the
            // string form of a Java Locale built from the input. Anything that
            // ConfigMgr.getJavaLocale throws is not caught here.
            temp = source.normalizeLocale(locale);
        } catch (CCLConfigurationException ce) {
            // if not in properties file, use java normalizer instead
            java.util.Locale l = ConfigMgr.getJavaLocale(locale);
            temp = l.toString();
        }

        return temp;

    }

    public String mapProductLocale(String locale, boolean strict) throws CCLConfigurationException {
        // Uses this class's lenient mapContentLocale, so an unsupported locale yields the input
        // string rather than an exception.
        String _temp = mapContentLocale(locale, strict);
        // A null result or a result of one or two characters is returned as is. A longer one, such
        // as the five characters of en_US, is replaced by the language of a Java Locale built from
        // the original input, not from the mapped value.
        if ((null != _temp) && (_temp.length() > 2)) {
            java.util.Locale l = ConfigMgr.getJavaLocale(locale);
            _temp = l.getLanguage();
        }
        return _temp;
    }

    public String mapFont(String fontName) throws CCLConfigurationException {
        return source.mapFont(fontName);
    }

    public String mapContentLocaleStrict(String locale, boolean resolvePath)
            throws CCLConfigurationException {
        return source.mapContentLocaleStrict(locale, resolvePath);
    }

    /**
     * @see com.norbevia.cclcfgapi.ICCLConfiguration#mapContentLocale(java.lang.String, boolean)
     */
    public String mapContentLocale(String locale, boolean strict) throws CCLConfigurationException {
        String temp = locale;
        try {
            // The exception is swallowed, so callers get the original string back for any locale
            // the wrapped configuration rejects.
            temp = source.mapContentLocale(locale, strict);
        } catch (CCLConfigurationException e) {
            // locale not supported internally: return the given name unchanged
        }

        return temp;
    }

    public boolean isInternalSSL() throws CCLConfigurationException {
        return source.isInternalSSL();
    }

    public boolean isExternalSSL() throws CCLConfigurationException {
        return source.isExternalSSL();
    }

    public void init(org.dom4j.Element rootInputElement) throws CCLConfigurationException {
        source.init(rootInputElement);
    }

    public void init(InputStream inputSource) throws CCLConfigurationException {
        source.init(inputSource);
    }

    /**
     * Repeats the init the constructor already performed.
     */
    public void init() throws CCLConfigurationException {
        source.init();
    }

    public org.dom4j.Element getValueElement(String key, boolean resolvePath,
            boolean forceReadOnly) throws CCLConfigurationException {
        return source.getValueElement(key, resolvePath, forceReadOnly);
    }

    public org.dom4j.Element getValueElement(String key, boolean resolvePath)
            throws CCLConfigurationException {
        return source.getValueElement(key, resolvePath);
    }

    public String getValue(String key, boolean resolvePath, boolean forceReadOnly)
            throws CCLConfigurationException {
        return source.getValue(key, resolvePath, forceReadOnly);
    }

    public String getValue(String key, boolean resolvePath) throws CCLConfigurationException {
        return source.getValue(key, resolvePath);
    }

    public java.util.Map getTimeZones(String locale) throws CCLConfigurationException {
        return source.getTimeZones(locale);
    }

    public java.util.Map getProductLocaleList(String locale) throws CCLConfigurationException {
        return source.getProductLocaleList(locale);
    }

    public java.util.Collection getParameterNames() throws CCLConfigurationException {
        return source.getParameterNames();
    }

    public java.util.List getFonts(String locale) throws CCLConfigurationException {
        return source.getFonts(locale);
    }

    public java.util.Map getFontMappings() throws CCLConfigurationException {
        return source.getFontMappings();
    }

    public java.util.Map getCurrencies(String locale) throws CCLConfigurationException {
        return source.getCurrencies(locale);
    }

    public java.util.Map getContentLocaleList(String locale) throws CCLConfigurationException {
        return source.getContentLocaleList(locale);
    }

    public String getComponentVersion(String component) throws CCLConfigurationException {
        return source.getComponentVersion(component);
    }

    public String export() throws CCLConfigurationException {
        return source.export();
    }
}
