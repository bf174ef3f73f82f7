/*
 * Holds a map from one set of variable names to another, as found between isomorphic state spaces,
 * and builds total mappings from partial ones, either by keeping missing names or by drawing fresh
 * ones from a VariableNameGenerator. Mappings can be checked for agreement and inverted, and
 * generated names can be swapped for short readable letters.
 */
package itree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 *
 * Map of variables.
 *
 * This class is also responsible to make the variable names more user-friendly.
 *
 */

public class VariableMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String,String> map;

	public VariableMapping() {
		map = new HashMap<String,String>();
	}

	public void mapVariables(String v1, String v2) {
		map.put(v1, v2);
	}

	/**
	 * Returns null for an unmapped name; the renaming constructor of StateSpace treats that as
	 * keeping the name.
	 */
	public String mappingOf(String v) {
		String result = map.get(v);
		return result;
	}

	/**
	 * Makes a total mapping over variableList: names the mapping lacks, or all names when it is
	 * null, map to themselves. Example: {p->q} over [p, r] gives {p->q, r->r}.
	 */
	public static VariableMapping integrateWithIdentity(VariableMapping mapping, Vector<String> variableList) {
		VariableMapping result = new VariableMapping();
		for(String variable:variableList) {
			if (mapping != null) {
				String target = mapping.map.get(variable);
				if (target != null) {
					result.map.put(variable, target);
				} else {
					result.map.put(variable, variable);
				}
			} else {
				result.map.put(variable, variable);
			}
		}
		return result;
	}

	/**
	 * Like integrateWithIdentity, but a missing name keeps itself only when it is not temporary;
	 * otherwise it gets the generator's next name, so [p, t] with only p not temporary and no
	 * mapping gives {p->p, t->x1} on a fresh generator.
	 */
	public static VariableMapping integrateWithNewNames(VariableMapping mapping, Vector<String> variableList, Vector<String> notTemporaryVariableList, VariableNameGenerator nameGenerator) {
		VariableMapping result = new VariableMapping();
		for(String variable:variableList) {
			if (mapping != null) {
				String target = mapping.map.get(variable);
				if (target != null) {
					result.map.put(variable, target);
				} else if (notTemporaryVariableList.contains(variable)) {
					result.map.put(variable, variable);
				} else {
					result.map.put(variable, nameGenerator.getNextName());
				}
			} else if (notTemporaryVariableList.contains(variable)) {
				result.map.put(variable, variable);
			} else {
				result.map.put(variable, nameGenerator.getNextName());
			}
		}
		return result;
	}


	/**
	 * Two mappings clash only when they send the same name to different targets; a name present in
	 * just one of them does not matter.
	 */
	public boolean isCompatible(VariableMapping otherMapping) {
		// empty mappings are always compatible
		if (otherMapping==null || otherMapping.isEmpty()) return true;
		for (String v:map.keySet()) {
			String x = map.get(v);
			String y = otherMapping.map.get(v);
			if (y!=null && !(x.equals(y))) return false;
		}
		return true;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * When two names map to the same value only one survives in the inverse, the one the HashMap
	 * iterates last.
	 */
	public VariableMapping inverseMapping() {
		VariableMapping inverse = new VariableMapping();
		for(String key:map.keySet()) {
			inverse.map.put(map.get(key),key);
		}
		return inverse;
	}

	/**
	 * Each distinct value starting with the generator prefix gets one friendly name, used for
	 * every key mapped to it. Example: {p->x1, q->x1, r->T} becomes {p->Q, q->Q, r->T}, since T is
	 * already a value.
	 */
	public void changeUnfriendlyValues() {
		// remove duplicates
		HashSet<String> names = new HashSet<String>();
		names.addAll(map.values());
		for(String name:names) {
			if (name.startsWith(VariableNameGenerator.PREFIX)) {
				String replacement = chooseFriendlyNameToReplace(name);
				replaceValues(name,replacement);
			}
		}
	}

	/**
	 * Takes the first listed name used neither as a key nor as a value, then tries T2, T3, ...
	 * until one is free.
	 */
	private String chooseFriendlyNameToReplace(String nameToBeReplaced) {
		String result = null;
		for (String candidate:friendlyNames) {
			if (!map.keySet().contains(candidate) && !(map.values().contains(candidate))) {
				result = candidate;
				break;
			}
		}
		int i=2;
		while (result==null) {
			String candidate = "T"+i;
			if (!map.keySet().contains(candidate) && !(map.values().contains(candidate))) {
				result = candidate;
			}
			i++;
		}
		return result;
	}

	private void replaceValues (String oldName, String newName) {
		ArrayList<String> keys = new ArrayList<String>(map.keySet());
		for (String key:keys) {
			String value = map.get(key);
			if (oldName.equals(value)) {
				map.put(key,newName);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{ ");
		for (String v1:map.keySet()) {
			sb.append(v1+"->"+map.get(v1)+" ");
		}
		sb.append("}");
		return sb.toString();
	}

	private static String[] friendlyNames = {
		"T","Q","X","Y","Z","W"
		,"A","B","C","D","E","F","G","H","M","N"
		,"V","P"
	};
}
