/*
 * Reads messages from the rdsmessages resource bundle for a locale, optionally fills placeholders
 * with MessageFormat, and returns the key itself when lookup fails.
 */
package com.norbevia.ccs.service;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * redirector for CCL messages
 */
public class CCLMessage {
    /**
     * simple message lookup
     */
    public static String getResMessage(String key, Locale locale) {

        String tmp_result = null;
        try {
            // Any exception, such as a missing bundle or key, falls back to the key text.
            tmp_result = ResourceBundle.getBundle("rdsmessages", locale).getString(key);
        } catch (Exception e) {
            tmp_result = key;
        }
        return tmp_result;
    }

    /**
     * formatted message lookup
     */
    public static String getResMessage(String key, String[] args, Locale locale) {
        String retval = null;
        try {
            // For example, the pattern "File {0} not found" with args {"a.txt"} gives "File a.txt
            // not found".
            retval = MessageFormat.format(
                    ResourceBundle.getBundle("rdsmessages", locale).getString(key), (Object[]) args);
        } catch (Exception e) {
            retval = key;
        }
        return retval;
    }

}
