package ilist.problem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class representing an exercise. It contains textual descriptions, scenarios, the ideal solution, and the interface
 * commands to be used.
 * 
 */
public class Problem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static Problem EMPTY = new Problem();

    private String id;
    private String text;
    private Vector<Scenario> scenarios;
    private Solution idealSolution;

    /**
     * It creates an empty problem (used only to initialize {@link #EMPTY}).
     * It has no scenarios, an empty {@link Solution} and a welcome message.
     */
    private Problem() {
        id = "0";
        text = "Welcome to the world of Linked Lists! " +
        		"You can practice with the interface, or select a problem " +
        		"from the \"Problems\" menu.";
        scenarios = new Vector<Scenario>();
        idealSolution = new Solution();
    }

    /**
     * Constructs a {@link Problem} from its XML representation
     * @param problemXML the XML code
     */
    public Problem(String problemXML) {
        scenarios = new Vector<Scenario>();
        m_WoePaths = new ArrayList<String>();

        // Each tag is looked up with a non-greedy, case-insensitive, dot-matches-newline pattern,
        // so the first match is used and a missing tag leaves the field at its default (null for
        // id and text).
        Matcher m = pNumber.matcher(problemXML);
        if (m.find()) {
            id = m.group(1);
        }
        m = pText.matcher(problemXML);
        if (m.find()) {
            text = m.group(1);
        }
        // Scenarios are kept in document order, and the solution below is run against exactly this
        // list, so they have to be parsed first.
        m = pScenario.matcher(problemXML);
        while (m.find()) {
            // for each scenario...
            Scenario scenario = new Scenario(m.group(1));
            scenarios.add(scenario);
        }
        m = pSolution.matcher(problemXML);
        if (m.find()) {
            // Without a solution tag the ideal solution stays null, whereas the empty problem
            // always has one.
            idealSolution = new Solution(m.group(1), scenarios);
        }
        m = pCommands.matcher(problemXML);
        if (m.find()) {
            commandInterface = m.group(1);
        }
        // Any number of woe tags can appear; each one becomes a candidate for GetWoePath.
        m = pWoe.matcher(problemXML);
        while(m.find()){
            String woePath = m.group(1);
            m_WoePaths.add(woePath);
        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Solution getIdealSolution() {
        return idealSolution;
    }

    public Vector<Scenario> getScenarios() {
        return scenarios;
    }

    public String getCommandInterface() {
        return commandInterface;
    }

    /**
     * Only id, text and scenarios are written out, so the solution, commands and woe paths don't
     * survive a round trip through this text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "<problem>\n<number>" + id + "</number>\n<description>\n<text>" + text + "</text>\n");
        for (Scenario s : scenarios) {
            sb.append("<scenario>" + s + "</scenario>\n");
        }
        sb.append("</description>\n</problem>");
        return sb.toString();
    }

    /**
     * Hash and equality use only the id, so two problems with the same id count as equal whatever
     * their content.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Problem other = (Problem) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Returns one of the woe paths, picked at random if there are several, or an empty string if there are none.
     */
    public String GetWoePath(){
        String res = "";
        if( m_WoePaths != null ){
            if( m_WoePaths.size() == 0 ){
                res = "";
            }else if( m_WoePaths.size() == 1 ){
                res = m_WoePaths.get(0);
            }else{
                res = m_WoePaths.get(m_Rand.nextInt(m_WoePaths.size()));
            }
        }
        return res;
    }

    /**
     * Seeded from the clock, so the woe path picked can differ from one run to the next.
     */
    public Random m_Rand = new Random(System.currentTimeMillis());
    
    /**
     * The commands to be made available in the interface.
     */
    private String commandInterface = "line";
    private ArrayList< String > m_WoePaths = null;

    private static Pattern pWoe = Pattern.compile("(?is)<woe>(.*?)</woe>");
    private static Pattern pNumber = Pattern.compile("(?is)<number>(.*?)</number>");
    private static Pattern pText = Pattern.compile("(?is)<text>(.*?)</text>");
    private static Pattern pScenario = Pattern.compile("(?is)<scenario>(.*?)</scenario>");
    private static Pattern pSolution = Pattern.compile("(?is)<solution>(.*?)</solution>");
    private static Pattern pCommands = Pattern.compile("(?is)<commands>(.*?)</commands>");
}
