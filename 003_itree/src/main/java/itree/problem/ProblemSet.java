/*
 * Loads every problem from the bundled data/problems.xml on the first getInstance call and serves
 * them by id or by iteration. Problems sit in a TreeMap keyed by id string, so iteration follows
 * string order, e.g. "10" before "2".
 */
package itree.problem;

import itree.misc.Util;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProblemSet implements Iterable<Problem> {

	private TreeMap<String, Problem> problems;
	
	private static ProblemSet instance;
	
	public static ProblemSet getInstance() {
		if(instance == null)
			instance = new ProblemSet(Util.slurpFile(ProblemSet.class.getClassLoader().getResource("data/problems.xml")));
		
		return instance;
	}
	
	private ProblemSet(String xmlProblems) {
		problems = new TreeMap<String, Problem>();
		Pattern pProblem = Pattern.compile("(?si)<problem>(.*?)</problem>");
		Matcher m = pProblem.matcher(xmlProblems);
		while(m.find()) {
			Problem p = new Problem(m.group(1));
			// A duplicate id replaces the earlier problem.
			problems.put(p.getId(), p);
		}
	}
	
	public Problem get(String id) {
		return problems.get(id);
	}
	
	public Iterator<Problem> iterator() {
		return problems.values().iterator();
	}
}
