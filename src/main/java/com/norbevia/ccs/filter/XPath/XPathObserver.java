package com.norbevia.ccs.filter.XPath;

import com.norbevia.ccs.fsm.LdxHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Observes element events for an xpath expression. The expression is split
 * into predicate conditions, which are registered as check and clear FSMs per
 * path, and a target, which is handled by a Target_Found object. Matched
 * content can be collected in an internal buffer.
 */
public class XPathObserver {
	
	protected LdxHandler hdlr;

	public XPathMap getM_observers() {
		return m_observers;
	}

	/**
	 * Conditions in insertion order; Target_Found is given this same vector, so later additions
	 * are visible to it.
	 */
	Vector<Condition> conditions = new Vector<Condition>();
	private XPathMap m_observers = new XPathMap();
	String targetPath;
	Target_Found tfd;
	boolean currently_streaming_to_saved_target_buffer;
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	/**
	 * Filled by setup and never cleared, so a second call to setup adds to the entries of the
	 * first.
	 */
	Vector<String> clearingNodes = new Vector<String>();
	Vector<String> predicateStrs = new Vector<String>();
	Vector<String> conditionStrs = new Vector<String>();



	public ByteArrayOutputStream getBufferStream() {
		return stream;
	}
	
	public void outputToBuffer(String content) throws IOException {
		stream.write(content.getBytes("UTF-8"));
	}
	
	/**
	 * Returns "" if the encoding is rejected, which UTF-8 never is.
	 */
	public String getBufferContent() {
		String msg = "";
		try {
			msg = stream.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public void clearBuffer() {
		stream.reset();
	}

	public boolean isCurrently_streaming_to_saved_target_buffer() {
		return currently_streaming_to_saved_target_buffer;
	}

	public void setCurrently_streaming_to_saved_target_buffer(boolean b) {
		currently_streaming_to_saved_target_buffer = b;
	}

	/**
	 * Constructor for the observer.
	 * 
	 * @param hdlr
	 *            - Handler object used to output the XML stream
	 */
	public XPathObserver(LdxHandler hdlr) {
		this.hdlr = hdlr;
	}
	
	
	public XPathObserver() {

	}
	
	public void addConditionToCollection(Condition condition) {
		conditions.add(condition);
	}

	public LdxHandler getHdlr() {
		return hdlr;
	}

	/**
	 * Returns whether all of the conditions added to the local vector have
	 * been met.
	 * 
	 * @return boolean
	 */
	public boolean isAllConditionsMet() {
		// With no conditions this returns true.
		Vector<Condition> cnd_vec = conditions;
		Condition condition;

		int i = 0, size = cnd_vec.size();
		for (i = 0; i < size; i++) {
			condition = cnd_vec.get(i);
			if (!condition.isMet()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Resets all the conditions back to the false state.
	 * 
	 */
	public void resetAllConditions() {
		Vector<Condition> cnd_vec = conditions;
		Condition condition;

		int i = 0, size = cnd_vec.size();
		for (i = 0; i < size; i++) {
			condition = cnd_vec.get(i);
			condition.setMet(false);
		}
	}
	
	/**
	 * This method will insert a condition in the system. It will process the
	 * condition string and set up the attributes for all the internal objects.
	 * 
	 * @param predicate
	 * @param predPath
	 */
	public void addCondition(String predicate, String predPath) {
		Condition cond = processConditionString(predicate, predPath);
		addConditionToCollection(cond);
		TreeSet<String> set = cond.getCondPath();
		Iterator<String> itr = set.iterator();
		// One Clear_Condition is registered on the predicate's context path, and one
		// Check_Condition is shared by every path the predicate reads.
		Clear_Condition co = new Clear_Condition(this, predPath, cond);
		m_observers.setFSM(predPath, co);
		Check_Condition cc = new Check_Condition(this, cond);
		String path;
		while (itr.hasNext()) {
			path = itr.next();
			// Events arrive per element, so a function step such as "/r/e/text()" is registered on
			// its parent "/r/e".
			if (path.endsWith("()")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			m_observers.setFSM(path, cc);
		}

	}

	/**
	 * This method will process a predicate string that is in the xpath
	 * expression. the string will be broken into a number of substrings based
	 * on the operator.
	 * 
	 * @param predicate
	 * @param predPath
	 * @return the condition built from the predicate
	 */
	public Condition processConditionString(String predicate, String predPath) {
		Vector<String> conditionStrings = new Vector<String>();

		TreeSet<String> s =  new TreeSet<String>();
		Vector<String> operators = new Vector<String>();
		Condition cond = new Condition();

		Pattern parts = Pattern.compile("\\s(or|and)\\s");
		Matcher matcher = parts.matcher(predicate);
		Pattern firstPart = Pattern.compile("^([a-z-]+::)*([a-zA-Z]{1}\\w*)");
		Pattern secondPart = Pattern
				.compile("([\\w-\\(\\)/*]+)[!=><]+.+");
		Matcher matcher2;
		String prepend = "";
		boolean hasFuction = false;
		String temp = "";
		Pattern attrWithValue = Pattern.compile("(\\S+=)(\"|')(.*)\\2");
		while (matcher.find()) {
			prepend = "";
			temp = predicate.substring(0, matcher.start());
			Matcher mat = attrWithValue.matcher(temp);
			// Quotes around a value are dropped, so name='x' becomes name=x.
			if (mat.find()) {
				temp = mat.group(1) + mat.group(3);
			}
			matcher2 = secondPart.matcher(temp);

			// A clause with no comparison operator is a bare name test. It becomes
			// local-name()=name, one level below, unless the path already ends in "*".
			if (!matcher2.find()) {

				Matcher firstMatcher = firstPart.matcher(temp);
				if (firstMatcher.find()) {
					temp = "local-name()=" + firstMatcher.group(2);
					hasFuction = true;
					if (!predPath.endsWith("*"))
						prepend = "/*";
				}

			}
			operators.add(matcher.group(1));
			conditionStrings.add(predPath + prepend + "/" + temp);
			Matcher stripFun = secondPart.matcher(temp);
			s.add (predPath + prepend + "/"  + (stripFun.find() ? stripFun.group(1) : temp));
			// The matcher is rebuilt on what is left, because the predicate string was shortened.
			predicate = predicate.substring(matcher.end());
			matcher = parts.matcher(predicate);
		}
		hasFuction = false;
		String temp2 = predicate;
		matcher2 = secondPart.matcher(predicate);
		if (!matcher2.find()) {
			Matcher firstMatcher = firstPart.matcher(predicate);
			if (firstMatcher.find()) {
				temp2 = "local-name()=" + firstMatcher.group(2);
				hasFuction = true;
			}
		}

		Matcher mat = attrWithValue.matcher(temp2);
		if (mat.find()) {
			temp2 = mat.group(1) + mat.group(3);
		}

		prepend = "";
		if (hasFuction) {
			if (!predPath.endsWith("*"))
				prepend = "/*";		
		}
		conditionStrings.add(predPath + prepend + "/" + temp2);
		Matcher stripFun = secondPart.matcher(temp2);
		s.add (predPath + prepend + "/"  + (stripFun.find() ? stripFun.group(1) : temp2));
		cond.setConditionStrings(conditionStrings);
		cond.setOperators(operators);
		cond.setCondPath(s);
		return cond;

	}

	/**
	 * Sets the internal Target_Found object based upon the xpath expression
	 * passed. It is initialized with the vector of conditions to use for
	 * evaluating
	 * 
	 * @param targetPath
	 * @param type
	 */
	public void setTarget(String targetPath, String type) {
		tfd = new Target_Found(this, targetPath, conditions, type);
		this.targetPath = targetPath;
		
	}

	
	/**
	 * This is the method that is invoked on receipt of an event. It will invoke
	 * the internal targetFound object to process the event as well as any
	 * conditions that may be there.
	 * 
	 * @param element
	 * @param event
	 */
	public void processEvent(String element, int event) {		
			// The target is handled before any condition FSM for the same element. setup or
			// setTarget must run first.
			if(tfd.compare(element)){
				
				// Event 0 is passed on only when the target is ready, and it records which element
				// started processing.
				if (event == 0 && tfd.isReady()) {
					tfd.setPathUnderProcess (element);
					tfd.processEvent(event);
				}
				if (event == 1) {
					// Event 1 is passed on only for the element recorded by event 0.
					if (element.equals(tfd.getPathUnderProcess())) {
					tfd.processEvent(event);
				}
				}
			}
			Vector<LdxHandler.FilterFSM> v = m_observers.getFSM(element);
			if (v != null) {
				LdxHandler.FilterFSM fsm;
			// When several FSMs share a path, every Check_Condition runs before any
			// Clear_Condition. A clear on the same event therefore cannot reset a condition before
			// it is checked.
			if (v.size() > 1) {
				// check conditions first, then clear them
				for (int i = 0; i < v.size(); i++) {
					fsm = v.get(i);
					if (fsm instanceof Check_Condition) {
						((Check_Condition) fsm).processEvent(event);
					}
				}
				for (int i = 0; i < v.size(); i++) {
					fsm = v.get(i);
					if (fsm instanceof Clear_Condition) {
						((Clear_Condition) fsm).processEvent(event);
					}
				}
			} else {
				LdxHandler.FilterFSM filter = v.get(0);
				filter.processEvent(event);
			}
			}

	}

	/**
	 * This method will set up the conditions and targetElement for the xpath
	 * expression.
	 * 
	 * @param xPathExpression
	 */
	public void setup(String xPathExpression) {
		String path = xPathExpression;
		StringBuffer targetPath = new StringBuffer();
		String type = null;

		// A trailing function step such as "/text()" is kept as the target type and removed from
		// the path.
		if (path.endsWith("()")) {
			type = path.substring(path.lastIndexOf("/") + 1);
			path = path.substring(0, path.lastIndexOf("/"));
		}

		// Adjacent predicates "[x][y]" are merged into one "x and y" predicate.
		String temp = path.replaceAll("\\]\\[", " and ");
		Pattern p = Pattern.compile("\\[([^\\[]+[!=><]*[^\\[]+)\\]");
		Pattern p2 = Pattern.compile("\\[([^\\[]+[!=><]+[^\\[]+)\\]");
		Pattern p3 = Pattern
				.compile("([a-z-]+::)*(\\w+)( or )*(\\w+)*");
		Matcher matcher = p.matcher(temp);
		int i;
		String contextPath;
		String predicate;

		Matcher conditionMatcher;
		String currentNode;
		while (matcher.find()) {

			i = matcher.start();
			int j = matcher.end();
			contextPath = temp.substring(0, i);

			// Each context path is prefixed with the previous one, so later predicates get full
			// paths.
			if (clearingNodes.size() > 0) { // append current path
				contextPath = clearingNodes.lastElement() + contextPath;
			}
			String origPred = matcher.group(1);
			predicate = origPred;
			Matcher mat1 = p3.matcher(predicate);
			conditionMatcher = p2.matcher(matcher.group());
			temp = temp.substring(j);

			if (!conditionMatcher.find()) {
				String str = "";
				if (mat1.find()) {
					str = predicate;
				}
				if (!str.equals("")) {
					predicate = str;
					currentNode = temp;
					// When the predicate has no comparison, the next path step is moved into the
					// context path. If no further "/" follows, the whole rest is used and nothing
					// is left.
					int nextNode = temp.length() == 0 ? 0 : temp.indexOf("/", 1);
					if (nextNode > 1) {
						currentNode = temp.substring(0, nextNode);
						temp = temp.substring(nextNode);
					} else {
						temp = "";
					}
					contextPath = contextPath + currentNode;
					String tempStr = contextPath + "/" + predicate;
					conditionStrs.add (tempStr);
				}
			} else {
				conditionStrs.add (contextPath + "/" + predicate);
			}
			clearingNodes.add(contextPath);
			predicateStrs.add(predicate);
			matcher = p.matcher(temp);
		}

		// Conditions are registered only after the whole expression is parsed, in the order they
		// appear.
		int size = clearingNodes.size();
		for (int k = 0; k < size; k++) {
			addCondition(predicateStrs.get(k), clearingNodes.get(k));
		}

		// The target path is the last context path plus whatever follows the last predicate.
		if (clearingNodes.size() > 0)
			targetPath.append(clearingNodes.lastElement());
		
		targetPath.append(temp);

		setTarget(targetPath.toString(), type);

	}
	
	public String getTargetPath() {
		return targetPath;
	}
	
	public Vector<String> getClearingNodes () {
		return clearingNodes;
	}
	
	public Vector<String> getConditionStrs () {
		return conditionStrs;
	}
}
