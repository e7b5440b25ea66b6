/*
 * Evaluates a filter condition made of sub-conditions such as "/current()/price>=10" against each
 * node's text, positioned path and position. With one sub-condition or any "or" operator, the
 * first sub-condition that fits the path and holds decides. Otherwise every sub-condition's flag
 * must have become true, possibly over several calls, since flags persist until reset. Whenever a
 * sub-condition holds, metPath is set to the clearing node last supplied by Clear_Condition, which
 * later compares it to decide when to reset.
 */
package com.norbevia.ccs.filter.XPath;

import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Condition {
	/**
	 * Sub-condition texts; setConditionStrings must run before check, because it also sizes
	 * conditionsMet.
	 */
	private Vector<String> conditionStrings;
	
	private String condString;

	private Vector<String> operators;
	
	// conditions must be met to copy the targets
	private TreeSet<String> condPath;
	
	// clearing node recorded when the condition was met
	private String metPath = null;
	/**
	 * One flag per sub-condition, index-aligned with conditionStrings; only the AND branch reads
	 * them, and they stay true across check calls until resetConditionsSet.
	 */
	private Vector<Boolean> conditionsMet;
	
	private boolean met = false;
	/**
	 * AND unless setOperators sees an "or"; the two-argument constructor leaves the default 0,
	 * which is also AND.
	 */
	private int operator;
	private String ClearingNode;
	
	static final int AND = 0;
	static final int OR = 1;
		
	public Condition() {
		operator = AND;	
	}
	
	public Condition(String condStr, boolean met) {
		condString = condStr;
		this.met = met;
	}

	public String getCondString() {
		return condString;
	}

	public boolean isMet() {
		return met;
	}

	public void setMet(boolean met) {
		this.met = met;
	}

	public String getMetPath() {
		return metPath;
	}

	public void setMetPath(String metPath) {
		this.metPath = metPath;
	}
	
	
	public Vector<String> getConditionStrings() {
		return conditionStrings;
	}

	public void setConditionStrings(Vector<String> conditionStrings) {
		this.conditionStrings = conditionStrings;
		resetConditionsSet();
	}

	public void resetConditionsSet() {
		// Rebuilds all flags as false, discarding any progress; conditionStrings must already be
		// set.
		conditionsMet = new Vector(conditionStrings.size());
		for (int i=0; i<conditionStrings.size(); i++) 
			conditionsMet.add(new Boolean(false));
	}
	
	public Vector<String> getOperators() {
		return operators;
	}

	public void setOperators(Vector<String> operators) {
		this.operators = operators;

		// A single "or" anywhere switches the whole condition to OR and nothing switches it back,
		// so mixed operators act as OR.
		for (int i=0; i<operators.size(); i++) 
			if (operators.get(i).toString().equals("or")) {
				operator = OR;
				break;
			}
		
	}

	public TreeSet<String> getCondPath() {
		return condPath;
	}

	public void setCondPath(TreeSet<String> condPath) {
		this.condPath = condPath;
	}
	

	
	/**
	 * Returns whether the condition holds after this node and latches met to true when it does; a
	 * false result never clears met.
	 */
	public boolean check(String txtNode, String path, int position) { 
		boolean conditionMet = false;

		Pattern innerNamePattern = Pattern
		.compile("^([[./]+\\w+]+)/\\*/local-name\\(\\)=([\\w]+)$");
		
			//to remove the first part of condition path like current(), extract the last part only. 
		Pattern condPattern1 = Pattern.
			compile("/{1}([\\w-]+\\(\\)).*");

		// Splits a sub-condition into path, operator and value: "/current()/price>=10" gives
		// "/current()/price", ">=" and "10", since the path group cannot contain operator
		// characters.
		Pattern subCondPattern = Pattern
		.compile("([\\w-/\\(\\)*\\[\\]]+)([!=><]+)(.+)$");
		Matcher subCondMatcher;
		
		// a single sub condition or the operator is OR: any matching sub condition is enough. 
		if (conditionStrings.size() == 1 || operator == OR) {
			for (int j =0; j< conditionStrings.size(); j++) {
				String subCond = conditionStrings.get(j);
				subCondMatcher = subCondPattern.matcher(subCond);
				if (subCondMatcher.find()) {
					String cVal = subCondMatcher.group(3);
					String op = subCondMatcher.group(2);
					String condPStr = subCondMatcher.group(1);
					
					//replace the first part of condition path like current(),  
					Matcher condPattern1Matcher = condPattern1.matcher(condPStr);
					if (condPattern1Matcher.find())
						condPStr = condPattern1Matcher.replaceFirst("/");
					
					// The path test is a full regex match, so a sub-condition is only evaluated on
					// nodes whose positioned path fits its path.
					if (Util.compare(path, Util.regXPath(condPStr))) { 
						if (subCond.indexOf("pos()") > -1) {
							if (checkPosCondition(position, subCond, j)) {
								conditionMet = true;
								setMetPath(ClearingNode);
								break;
							}
						}
						else {
							Matcher innerNameMatcher = innerNamePattern.matcher(subCond);
							if (innerNameMatcher.find()) {
								String innerName = innerNameMatcher.group(2);
								if (Util.compare(path, Util.regXPath(innerNameMatcher.group(1) + "/" + innerName))) {
									conditionMet = true;
									setMetPath(ClearingNode);
									break;
								}
							}
							if (checkEquation(txtNode, cVal, op)) {
								conditionMet = true;
								setMetPath(ClearingNode);
								break;	 
							}
						}
					}
				}
			}
		}
		else {
			// AND: every sub-condition is tested on this node and sets its own flag when it holds;
			// none returns early, and flags set on earlier nodes are kept.
			for (int j =0; j< conditionStrings.size(); j++) {
				String subCond = conditionStrings.get(j);
				
				subCondMatcher = subCondPattern.matcher(subCond);
				if (subCondMatcher.find()) {
					String cVal = subCondMatcher.group(3);
					String op = subCondMatcher.group(2);
					String condPStr = subCondMatcher.group(1);
					// Drops everything from "pos()" on, so "/a/b/pos()" is matched as its parent
					// path "/a/b/".
					if (condPStr.indexOf("pos()") > -1)
						condPStr = condPStr.substring(0,condPStr.indexOf("pos()"));
					if (Util.compare(path, Util.regXPath(condPStr))) { 
						if (subCond.indexOf("pos()") > -1) 
							checkPosCondition(position, subCond, j);	
						else if (checkEquation(txtNode, cVal, op)) 
							this.setTrueForOneCondition(j);
					}
				}
			}
			// With no sub-conditions this is true, because allSubConditionsMet finds no false
			// flag.
			conditionMet = allSubConditionsMet();
		}	
		
		if (conditionMet)
			setMet(true);
		return conditionMet;
	}
	
	/**
	 * "=" and "!=" compare strings exactly; the four relational operators compare as floats, e.g.
	 * text "12.5" with ">" and "10" holds because 12.5 > 10. Non-numeric text or value, or any
	 * other operator, gives false.
	 */
	private boolean checkEquation(String txtNode, String cVal, String op) {
		boolean eqntype = false;
		
		if (op.equals("=") && cVal.equals(txtNode))
			eqntype = true;
		if (op.equals("!=") && ! cVal.equals(txtNode))
			eqntype = true;
		
		if (op.equals(">") || op.equals("<") || op.equals(">=") || op.equals("<=")) {
			try {
				float n1 = Float.parseFloat(cVal);
				float n2 = Float.parseFloat(txtNode);
				if (op.equals(">") && n2 > n1)
					eqntype = true;
				if (op.equals(">=") && n2 >= n1)
						eqntype = true;
				if (op.equals("<") && n2 < n1)
					eqntype = true;
				if (op.equals("<=") && n2 <= n1)
					eqntype = true;
			}
			catch (NumberFormatException e) {
			}					
		}
		
		return eqntype;
	}
	
	/**
	 * Reads the position test from the sub-condition text, e.g. "pos()>=2" holds for position 3,
	 * and marks flag j when it holds. An empty operator, as in "pos()2", matches no case and gives
	 * false; a number too large for int makes parseInt throw NumberFormatException, which is not
	 * caught here.
	 */
	private boolean checkPosCondition(int position, String condString, int j) {
		boolean met = false;
		Pattern posPattern = Pattern.compile("pos\\(\\)([!=><]*)(\\d+)");
		Matcher matcher = posPattern.matcher(condString);
		if (matcher.find()) {
			String op = matcher.group(1);
			if (op.equals(">") && position > Integer.parseInt(matcher.group(2)) ||
				op.equals("<") && position < Integer.parseInt(matcher.group(2)) ||
				op.equals(">=") && position >= Integer.parseInt(matcher.group(2)) ||
				op.equals("<=") && position <= Integer.parseInt(matcher.group(2)) ||
				op.equals("=") && position == Integer.parseInt(matcher.group(2)) ||
				op.equals("!=") && position != Integer.parseInt(matcher.group(2)) 	) {

				this.setTrueForOneCondition(j);
				met = true;
			}
		}
		return met;
	}


	private void setTrueForOneCondition(int i) {
		//set metPath to the clearing path so the target content can be cleared. 	
		setMetPath(ClearingNode); 
		conditionsMet.set(i, new Boolean(true));
	}
	
	
	/**
	 * True only when every flag is true; an empty list counts as met.
	 */
	private boolean allSubConditionsMet() {
		Boolean b = new Boolean(true);
		for (int i=0; i<conditionsMet.size(); i++) {
			Boolean bb = conditionsMet.get(i);
			if (bb.equals(b))
				continue;
			else
				return false;
		}
		return true;
	}

	public void setClearingNode(String path) {
		ClearingNode = path;
	}
	
	/**
	 * Returns to the unmet state: all flags false, met false and no met path, so the next check
	 * starts fresh.
	 */
	public void reset() {
		this.resetConditionsSet();
		setMet(false);
		setMetPath(null);
	}

}
