/*
 * Loads the problems from the problems.xml resource beside this class once, on the first
 * getInstance call, and keeps them by id; callers then fetch one problem by id or iterate over all
 * of them.
 */
package ilist.problem;

import ilist.misc.Util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProblemSet implements Iterable< Problem >, Serializable {
    /**
     * Keys are compared as strings, so iteration puts "10" before "2"; a later problem with the
     * same id replaces the earlier one.
     */
    private TreeMap<String, Problem> problems = new TreeMap<String, Problem>();

    private static ProblemSet instance;

    public static ProblemSet getInstance() {
        if (instance == null) {
            instance = new ProblemSet(Util.slurpFile(ProblemSet.class.getResource("problems.xml")));
        }
        return instance;
    }

    private ProblemSet(String xmlProblems) {
        Pattern pProblem = Pattern.compile("(?is)<problem>(.*?)</problem>");
        Matcher m = pProblem.matcher(xmlProblems);
        while (m.find()) {
            Problem p = new Problem(m.group(1));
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
