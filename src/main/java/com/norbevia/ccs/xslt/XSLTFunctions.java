/*
 * Static string helpers that wrap name encoding, IRI encoding and localized message lookup.
 * getLocalizedPartName and getInfoPartName act only on names that are exactly x followed by 24
 * lowercase letters or digits, and return any other name unchanged.
 */
package com.norbevia.ccs.xslt;

import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;

import java.util.Locale;
import java.util.regex.Pattern;

public class XSLTFunctions
{
	 public static String encodeID(String id)
	 {
	     return CCSFormatter.encodeName(id);
	 }

	 /**
	  * Encodes with seg set to false; the two-argument form allows passing seg explicitly.
	  */
	 public static String uriEncodeID(String id)
	 {
	     return uriEncodeID(id, false);
	 }

	 public static String uriEncodeID(String name, boolean seg)
	 {
	     return Utilities.IRIEncode(name, true, true, seg);
	 }

    public static String getLocalizedPartName(String infopartName, String serverLocaleMessage, String suffix, String locale)
    {
    	// matches() requires the whole name to fit, so a 25-character name such as x plus 24
    	// lowercase letters or digits qualifies, while an uppercase X or any extra character does
    	// not; a matching name is replaced by the localized message plus suffix.
    	if(Pattern.compile("x[a-z0-9]{24}").matcher(infopartName).matches()){
    	Locale objLocale = ConfigMgr.getJavaLocale(locale);
    	
    	return CCLMessage.getResMessage(serverLocaleMessage, objLocale) + suffix;
    	}else{
    		return infopartName;
    	}
    }
    
    public static String getInfoPartName(String name, String type)
    {
    	if(Pattern.compile("x[a-z0-9]{24}").matcher(name).matches()){
	    	// A matching name whose type is neither Crosstab nor Chart is returned unchanged.
	    	if(type.equals("Crosstab"))
	    		return "fbaec708-a22c-4cd5-95a9-c7d73193535e";
	    	else if(type.equals("Chart"))
	    		return "e553a0ec-4504-405c-8bcf-3730823b1480";
    	}
    	return name;
    }
    
    public static String getLocalizedName(String name, String locale)
    {
    	Locale objLocale = ConfigMgr.getJavaLocale(locale);
    	
    	return CCLMessage.getResMessage(name, objLocale);
    }
    
    /**
     * Uses the default locale's lowercasing rules.
     */
    public static String toLower(String value)
    {
    	return value.toLowerCase();
    }    
}
