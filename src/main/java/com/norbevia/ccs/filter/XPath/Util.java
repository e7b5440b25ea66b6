/*
 * Static helpers that turn simple XPath strings into regular expressions over positioned paths
 * such as "/a[1]/b[2]", match paths against them, and pull positions and tag names out of those
 * paths.
 */
package com.norbevia.ccs.filter.XPath;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Returns the number in a trailing "[n]", e.g. 4 for "/a/b[4]", or -1 when the path does not
	 * end in one.
	 */
	public static int TargetPosition(String p) {
		Pattern posPattern = Pattern
		.compile("\\[(\\d+)\\]$");
		int pos = -1;
		Matcher matcher = posPattern.matcher(p);
		if (matcher.find()) 
			pos = Integer.parseInt(matcher.group(1));
		return pos;
	}
	
	public static String regXPath(String p) {
		// Each match is one step: one or two slashes, a name or "*", and an optional "[n]";
		// characters outside such steps are skipped.
		Pattern nodePattern = Pattern.compile(
				"(/{1,2}[\\w-\\*]+(\\[\\d+\\])?)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = nodePattern.matcher(p);
		Vector<String> pathVec = new Vector<String>();
		boolean fin;
		for (fin = matcher.find(); fin == true; fin = matcher.find()) {
			String grp = matcher.group(0);
			pathVec.add(grp); 
		}
		
		return Util.createRegexString(pathVec);
	}
	
	/**
	 * Builds an anchored regex from the steps, e.g. "/a", "/b[2]", "/c" become
	 * ^/a\[\d+\]/b\[2\]/c\[\d+\]$, which matches "/a[1]/b[2]/c[7]".
	 */
	public static String createRegexString(Vector<String> pathVec) {
		StringBuffer buf = new StringBuffer();
		String bit;
		Pattern innerPattern = Pattern.compile("(/*\\w+)(\\[(\\d+)\\])");
		Matcher matcher;
		for (int i = 0; i < pathVec.size(); i++) {
			if (i == 0) {
				buf.append("^");
			}
	
			bit = pathVec.get(i);
			if (bit.equals("/*")) {
				buf.append("/[^/]+");
			} else {
				if (bit.startsWith("//")) {
					// A "//" step allows any number of steps before the name.
					buf.append("(/.*)*/");
					bit = bit.substring(2);
				}
				matcher = innerPattern.matcher(bit);
				if (matcher.matches()) {
					buf.append(matcher.group(1) + "\\[" + matcher.group(3)
							+ "\\]");
				} else {
					// A step without an index accepts any index.
					buf.append(bit + "\\[\\d+\\]");
				}
			}
			if (i == pathVec.size() - 1) 
				buf.append("$");
			
		}
		return buf.toString();
	}
	
	/**
	 * The whole path must match; an invalid regex makes Pattern.compile throw
	 * PatternSyntaxException.
	 */
	public static boolean compare(String p, String rxp) {
		boolean fin = false;
		Pattern p1 = Pattern.compile(rxp);
		Matcher matcher = p1.matcher(p);
		if (matcher.matches())
			fin = true;
		return fin;
	}
	
	// check if a string is an integer
	public static boolean isInteger(String str) {
		// Digits only, so signs and an empty string give false.
		Pattern p1 = Pattern.compile("\\d+");
		Matcher matcher = p1.matcher(str);
		if (matcher.matches())
			return true;
		else return false;
	}
	
	/**
	 * 
	 * return the tag to be exported. Detailly, target is /a/b[2]/c, the c should be returned. 
	 */
	public static String outputTag(String[] tags) {
		String s = tags[tags.length-1];
		Pattern p = Pattern.compile("(.+)\\[.+]$");
		Matcher ma = p.matcher(s);
		if (ma.matches()) 
			s = ma.group(1);
		return s; 
	}
}
