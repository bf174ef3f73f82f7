package ilist.problem;

import ilist.model.OperationSequence;
import ilist.statement.SimpleParser;
import ilist.statement.Statement;

import java.awt.Point;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class representing an initial scenario. The scenario is represented as a sequence of statements that when executed
 * over an empty list lead to the scenario configuration. To allow the students to choose the position of the nodes of
 * the scenario (i.e. any configuration that is a satisfactory solution to the problem) the model also includes the true
 * ids of the nodes and an initial position associated to them.
 * 
 */
public class Scenario implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sequence of statements for the generation of the list that constitutes the initial scenario.
     */
    private OperationSequence initSequence;

    /**
     * Initial locations of the nodes - There is one location associated to each id in {@link #initIds}
     */
    private Vector<Point> initLocations;

    /**
     * The true ids of the nodes in {@link #initSequence}
     */
    private Vector<String> initIds;

    /**
     * Reconstructs a scenario from its XML representation
     * @param scenarioXML the XML code
     */
    public Scenario(String scenarioXML) {
        // Statements, ids and coordinates are matched independently, so their relative order in
        // the XML doesn't matter, only the order within each kind.
        initSequence = new OperationSequence();
        initLocations = new Vector<Point>();
        initIds = new Vector<String>();

        SimpleParser statementParser = new SimpleParser();
        Statement stm;
        String sStatement;

        Matcher m = pStatement.matcher(scenarioXML);
        while (m.find()) {
            sStatement = m.group(1);
            // Every statement is parsed on its own and appended even if the parser returns
            // something unusable; nothing is checked here.
            stm = statementParser.parse(sStatement);
            initSequence.add(stm);
        }
        m = pNodeId.matcher(scenarioXML);
        while (m.find()) {
            String nodeId = m.group(1);
            initIds.add(nodeId);
        }

        m = pCoord.matcher(scenarioXML);
        while (m.find()) {
            // A coordinate with spaces or non-digits throws NumberFormatException and aborts the
            // whole scenario. For example "<coord>10,20</coord>" gives Point(10,20).
            Point p = new Point(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            initLocations.add(p);
        }
    }

    public Vector<String> getInitIds() {
        return initIds;
    }

    /**
     * Ids and locations are paired by position, and any unmatched tail is dropped: with 3 ids and
     * 2 coords, the third id gets no location. Each call builds a new map.
     */
    public Map<String, Point> getInitLocations() {
        HashMap<String, Point> m = new HashMap<String, Point>();
        int n = Math.min(initIds.size(), initLocations.size());
        for (int i = 0; i < n; i++) {
            m.put(initIds.elementAt(i), initLocations.elementAt(i));
        }
        return m;
    }

    public OperationSequence getInitSequence() {
        return initSequence;
    }

    /**
     * The output carries no scenario tags; Problem.toString adds the surrounding ones.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(initSequence);
        for (String n : initIds) {
            sb.append("<id>" + n + "</id>\n");
        }
        for (Point p : initLocations) {
            sb.append("<coord>" + (int) p.getX() + "," + (int) p.getY() + "</coord>\n");
        }
        return (sb.toString());
    }

    private static Pattern pStatement = Pattern.compile("(?is)<statement>(.*?)</statement>");
    private static Pattern pNodeId = Pattern.compile("(?is)<id>(.*?)</id>");
    private static Pattern pCoord = Pattern.compile("(?is)<coord>(.*?),(.*?)</coord>");
}
