package ilist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Mapping used to represent a relation between variables in two state spaces.
 */
public class VariableMapping implements Serializable {
	private static final long serialVersionUID = 1L;
	private HashMap<String, String> map = new HashMap<String, String>();

	public void mapVariables(String v1, String v2) {
		map.put(v1, v2);
	}

	/**
	 * Returns the corresponding variable in other state space, if any.
	 * If not found, returns null.
	 * @param v
	 * @return
	 */
	public String mappingOf(String v) {
		String result = map.get(v);
		return result;
	}
	
	/**
	 * Integrates an existing variable mapping with a new list of variables.
	 * Old mappings are kept and scanned to update the map.
	 * If a variable is in the variable list but not in the mappings, 
	 * then the mappings are extended into the identity. 
	 * @param mapping
	 * @param variableList
	 * @return
	 */
	static public VariableMapping integrateWithIdentity(VariableMapping mapping, Vector<String> variableList) {
		// Variables missing from variableList are dropped even if the old mapping holds them.
		VariableMapping result = new VariableMapping();
		for (String variable : variableList) {
			if (mapping != null) {
				String target = mapping.map.get(variable);
				if (target != null) {
					result.map.put(variable, target);
					continue;
				}
			}
			result.map.put(variable, variable);
		}
		return result;
	}
	
	/**
	 * Integrates an existing variable mapping with a new list of variables.
	 * Old mappings are kept and scanned to update the map.
	 * If a variable is in the variable list but not in the mappings, 
	 * then a not temporary variable is mapped to itself and a temporary variable gets a new name.
	 * @param mapping
	 * @param variableList
	 * @param notTemporaryVariableList The list of not temporary variables. 
	 * @return
	 */
	static public VariableMapping integrateWithNewNames(VariableMapping mapping, Vector<String> variableList, 
			Vector<String> notTemporaryVariableList, VariableNameGenerator nameGenerator) {
		VariableMapping result = new VariableMapping();
		// A name is drawn from the generator only for a temporary variable with no earlier
		// mapping, so the generator advances once per such variable.
		for (String variable : variableList) {
			if (mapping != null) {
				String target = mapping.map.get(variable);
				if (target != null) {
					result.map.put(variable, target);
					continue;
				}
			}
			// Existing mappings take priority, so even a not temporary variable keeps its old
			// target when it has one.
			if (notTemporaryVariableList.contains(variable)) { // not temporary variables keep their names
				result.map.put(variable, variable);
				continue;
			}
			result.map.put(variable, nameGenerator.getNextName());
		}
		return result;
	}
	
	/**
	 * Checks whether two mappings have different target variables for the same source variable.
	 * @param otherMapping
	 * @return false if the two mappings have the same source variable but different target variables for it,
	 * and true if they are the same, have compatible target variables, or one of them has no mapping.
	 */
	public boolean isCompatible(VariableMapping otherMapping) {
		// An empty or null mapping fits with anything.
		if (otherMapping == null || otherMapping.isEmpty()) 
			return true;
		for (String key : map.keySet()) {
			String mine = map.get(key);
			String theirs = otherMapping.map.get(key);
			// A key present only in this mapping does not break compatibility.
			if (theirs != null && !mine.equals(theirs))
				return false;
		}
		return true;
	}

	/** Tells if the mapping is empty */
	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	/** Returns a new variable mapping with mapped variables swapped, overriding the previous keys. */
	public VariableMapping inverseMapping() {
		// When two keys map to one value, only one survives, with HashMap order deciding which.
		VariableMapping inverse = new VariableMapping();
		for (String key : map.keySet()) {
			inverse.map.put(map.get(key), key);
		}
		return inverse;
	}
	
	/**
	 * Replaces unfriendly names in the mappings.
	 * Modifies the internal map.
	 * This is to be used only for presentation.
	 */
	public void changeUnfriendlyValues() {
		// Values are copied into a set first, as replaceValues changes the map during the loop.
		HashSet<String> names = new HashSet<String>();
		names.addAll(map.values());
		for (String name : names) {
			// Only generated names are replaced, so a name such as x1 becomes T when T is unused
			// as a key or value.
			if (name.startsWith(VariableNameGenerator.PREFIX)) {
				String replacement = chooseFriendlyNameToReplace(name);
				replaceValues(name, replacement);
			}
		}
	}

	private String chooseFriendlyNameToReplace(String nameToBeReplaced) {
		String result = null;
		for (String candidate : friendlyNames) {
			if (map.keySet().contains(candidate) || map.values().contains(candidate))
				continue;
			result = candidate;
			break;
		}
		// After all friendly names are taken, the search goes T2, T3 and so on until one is
		// unused.
		int t = 2;
		while (result == null) { // Only if we have used all the friendly names, we will use new Ti's.
			String candidate = "T" + t;
			if (!map.keySet().contains(candidate) && !map.values().contains(candidate))
				result = candidate;
			t++;
		}
		return result;
	}

	private static String[] friendlyNames = {"T", "Q", "X", "Y", "Z", "W", "A", "B", "C", "D", "E", "F", "G", "H", "M", "N", "V", "P"};  

	private void replaceValues(String oldName, String newName) {
		ArrayList<String> keys = new ArrayList<String>(map.keySet());
		for (String key : keys) {
			String value = map.get(key);
			if (oldName.equals(value)) {
				map.put(key, newName);
			}
		}
		
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		for (String v1 : map.keySet()) {
			sb.append(v1 + "->" + map.get(v1) + " ");
	    }
		sb.append("}");
		return sb.toString();
	}
}
