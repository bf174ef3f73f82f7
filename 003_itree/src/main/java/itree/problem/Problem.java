/*
 * Holds one exercise parsed from an XML fragment, filling in the id, prompt text, scenarios,
 * function definitions, optional function call, root and pointer names, ideal solution, command
 * interface and woe paths. Each tag is found with a case-insensitive, dot-matches-newline lazy
 * pattern, so the first closing tag ends each capture and tags are found anywhere in the fragment,
 * not by nesting. Scenarios are parsed before the solution because the Solution constructor runs
 * its operations against each of them. The shared EMPTY instance is a placeholder problem with a
 * welcome text and empty collections.
 */
package itree.problem;

import itree.function.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Problem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Built by the private constructor, so it has no XML, a null function call and a null woe-path
	 * list, which GetWoePath reports as an empty string.
	 */
	public static Problem EMPTY = new Problem();
	public Random m_Rand = new Random(System.currentTimeMillis());
	private String id;
	private String text;
	private String problemXML;
	private Vector<Scenario> scenarios;
	private Vector<Function> functions;
	private Map<String, Function> functionsMap;
	private String functionCall;
	private Solution idealSolution;
	
	private Problem() {
		id = "0";
		text = "Welcome to the world of Binary Search Trees! " +
			"You can practice with the interface, or select a problem from the \"Problems\" menu.";
		scenarios = new Vector<Scenario>();
		functions = new Vector<Function>();
		functionsMap = new HashMap<String, Function>();
		importantHeads = new Vector<String>();
		importantPointers = new Vector<String>();
		idealSolution = new Solution();
	}
	
	public Problem(String problemXML) {
		this.problemXML = problemXML;
		scenarios = new Vector<Scenario>();
		functions = new Vector<Function>();
		functionsMap = new HashMap<String, Function>();
		// Field initialisers, including the null one at this field's declaration, run before the
		// constructor body, so this assignment is the one that stays.
		m_WoePaths = new ArrayList<String>();
		
		Matcher m ;
		
		m = pNumber.matcher(problemXML);
		if(m.find()) id = m.group(1);
		
		m = pText.matcher(problemXML);
		if(m.find()) text = m.group(1);
		
		m = pScenario.matcher(problemXML);
		while(m.find()) {
			Scenario scenario = new Scenario(m.group(1));
			scenarios.add(scenario);
		}
		
		m = pFunction.matcher(problemXML);
		while(m.find()) {
			Function function = new Function(m.group(1));
			functions.add(function);
			// Keyed by the name exactly as Function reports it; a later function with the same
			// name replaces the earlier map entry while both stay in the list.
			functionsMap.put(function.getName(), function);
		}
		
		m = pFunctionCall.matcher(problemXML);
		// Left null when the tag is absent, which is what isFunctionImplementation tests.
		functionCall = null;
		if(m.find()) functionCall = m.group(1);
		
		importantHeads = new Vector<String>();
		importantPointers = new Vector<String>();
		
		// Searches the whole fragment, so root and pointer tags inside the solution block are
		// collected here too.
		m = pRoot.matcher(problemXML);
		while(m.find()) {
			importantHeads.add(m.group(1));
		}
		m = pPointer.matcher(problemXML);
		while(m.find()) {
			importantPointers.add(m.group(1));
		}
		
		m = pSolution.matcher(problemXML);
		// Without a solution tag idealSolution stays null for this constructor, unlike EMPTY,
		// which gets an empty Solution.
		if(m.find()) {
			idealSolution = new Solution(m.group(1), scenarios);
		}
		
		m = pCommands.matcher(problemXML);
		// Without the tag the field keeps its declared default "line".
		if(m.find()) commandInterface = m.group(1);
		
		m = pWoe.matcher(problemXML);
		while(m.find()){
			String woePath = m.group(1);
			m_WoePaths.add(woePath);
		}
	}
	
	public boolean isFunctionImplementation() {
		return functionCall != null;
	}
	
	public String getFunctionCall() {
		return functionCall;
	}
	
	/**
	 * Picks the function whose name appears as a substring of the call text; if several match, the
	 * last one in list order wins. Does nothing when there is no call or no match.
	 */
	public void setFunctionBody(String operationStr) {
		if(functionCall == null) return;
		
		Function call = null;
		for(Function f : functions)
			if(functionCall.contains(f.getName()))
				call = f;
		if(call == null) return;
			
		call.setBodyStatements(operationStr);
	}
	
	
	public String getId() {
		return id;
	}
	
	public String getText() {
		return text;
	}

	public String getProblemXML() {
		return problemXML;
	}
	
	public Solution getIdealSolution() {
		return idealSolution;
	}

	public Vector<Scenario> getScenarios() {
		return scenarios;
	}
	
	public Vector<Function> getFunctions() {
		return functions;
	}
	
	/**
	 * The key is lowercased before lookup, so only functions stored under a lowercase name can be
	 * found.
	 */
	public Function getFunction(String name) {
		return functionsMap.get(name.toLowerCase());
	}

	public Vector<String> getImportantHeads() {
		return importantHeads;
	}
	
	public Vector<String> getImportantPointers() {
		return importantPointers;
	}
	
	/**
	 * Keeps the list and the map in step; the returned value is the list's add result.
	 */
	public boolean addFunction(Function func) {
		functionsMap.put(func.getName(), func);
		return functions.add(func);
	}
	
	public String getCommandInterface() {
		return commandInterface;
	}
	

	/**
	 * Writes back only id, text, scenarios and functions; the solution, roots, pointers, commands
	 * and woe paths are not included.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<problem>\n<number>" + id + "</number>\n<description>\n"
				+ "<text>" + text + "</text>\n");
		for(Scenario s : scenarios) sb.append("<scenario>" + s + "</scenario>\n");
		for(Function f : functions) sb.append("<function>" + f + "</function>\n");
		sb.append("</description>\n</problem>");
		
		return sb.toString();
	}

	/**
	 * Identity rests on id alone, matching equals, so two problems with the same number are equal
	 * whatever their content.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Problem other = (Problem) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * With several paths one is chosen uniformly from m_Rand, seeded from the clock at
	 * construction; a single path is returned as is, and none gives an empty string.
	 */
	public String GetWoePath(){		
		if(m_WoePaths != null) {
			if(m_WoePaths.size() == 0)
				return "";
			else if(m_WoePaths.size() == 1)
				return m_WoePaths.get(0);
			else {
				int nIndex = m_Rand.nextInt(m_WoePaths.size());
				return m_WoePaths.get(nIndex);
			}
		} else {
			return "";
		}
		
	}
	
	
	private String commandInterface = "line";
	private Vector<String> importantHeads;
	private Vector<String> importantPointers;
	private ArrayList<String> m_WoePaths = null;
	
	private static Pattern pWoe = Pattern.compile("(?si)<woe>(.*?)</woe>");
	private static Pattern pNumber = Pattern.compile("(?si)<number>(.*?)</number>");
	private static Pattern pText = Pattern.compile("(?si)<text>(.*?)</text>");
	private static Pattern pScenario = Pattern.compile("(?si)<scenario>(.*?)</scenario>");
	private static Pattern pSolution = Pattern.compile("(?si)<solution>(.*?)</solution>");
	private static Pattern pCommands = Pattern.compile("(?si)<commands>(.*?)</commands>");
	private static Pattern pFunction = Pattern.compile("(?si)<function>(.*?)</function>");
	private static Pattern pFunctionCall = Pattern.compile("(?si)<function-call>(.*?)</function-call>");
	private static Pattern pRoot = Pattern.compile("(?si)<root>(.*?)</root>");
	private static Pattern pPointer = Pattern.compile("(?si)<pointer>(.*?)</pointer>");
	
	
}
