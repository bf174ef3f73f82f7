/*
 * Parses a scenario fragment into the statement sequence that builds its starting tree, plus node
 * ids and screen coordinates. Statements are parsed by SimpleParser in document order and appended
 * to initSequence; ids and coordinates are gathered independently, and getInitLocations pairs them
 * by position.
 */
package itree.problem;

import itree.model.OperationSequence;
import itree.statement.SimpleParser;
import itree.statement.Statement;

import java.awt.Point;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Scenario implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private OperationSequence initSequence = new OperationSequence();
	private Vector<Point> initLocations = new Vector<Point>();
	private Vector<String> initIds = new Vector<String>();

	public Scenario(String scenarioXML) {
		SimpleParser statementParser = new SimpleParser();
		
		Matcher m = pStatement.matcher(scenarioXML);
		while(m.find()) {
			String sStatement = m.group(1);
			Statement stm = statementParser.parse(sStatement);
			initSequence.add(stm);
		}
		
		m = pNodeId.matcher(scenarioXML);
		while(m.find()) {
			String nodeId = m.group(1);
			initIds.add(nodeId);
		}
		
		m = pCoord.matcher(scenarioXML);
		while(m.find()) {
			// Splits on the first comma and passes both parts to parseInt, so a non-integer part,
			// including one with a space after the comma, throws NumberFormatException out of the
			// constructor.
			Point p = new Point(Integer.parseInt(m.group(1)),
								Integer.parseInt(m.group(2)));
			initLocations.add(p);
		}		
	}

	/**
	 * @return the initIds
	 */
	public Vector<String> getInitIds() {
		return initIds;
	}

	public Map<String, Point> getInitLocations() {
		HashMap<String, Point> m = new HashMap<String, Point>();
		// Pairs the i-th id with the i-th point and drops extras on the longer side, e.g. three
		// ids and two coords give two entries; a repeated id keeps its last point.
		int n = Math.min(initIds.size(), initLocations.size());
		for(int i = 0; i < n; i++)
			m.put(initIds.elementAt(i), initLocations.elementAt(i));
		return m;
	}

	public OperationSequence getInitSequence() {
		return initSequence;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Emits the init sequence's own text followed by id and coord tags, the same tags the
		// constructor reads.
		StringBuilder sb = new StringBuilder();
		sb.append(initSequence);
		for(String n : initIds)
			sb.append("<id>" + n + "</id>\n");
		for(Point p : initLocations)
			sb.append("<coord>" + (int)p.getX() + "," + (int)p.getY() + "</coord>\n");
		return sb.toString();
	}
	
	private static Pattern pStatement = Pattern.compile("(?si)<statement>(.*?)</statement>");
	private static Pattern pNodeId = Pattern.compile("(?si)<id>(.*?)</id>");
	private static Pattern pCoord = Pattern.compile("(?si)<coord>(.*?),(.*?)</coord>");
}
