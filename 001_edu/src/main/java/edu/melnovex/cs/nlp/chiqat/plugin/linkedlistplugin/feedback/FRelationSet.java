package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import java.util.HashSet;

/**
 * Set of FRelations that can be searched by name, arg1 and arg2.
 */
public class FRelationSet extends HashSet<FRelation> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null is for don't care. Other values must match fRelation completely
	 * @return all matching fRelations
	 */
	public FRelationSet search(String name, String arg1,  String arg2) {
		// A null argument matches anything, so search(null, null, null) returns a new set holding
		// every element.
		FRelationSet result = new FRelationSet();
		for(FRelation fr : this) {
			boolean matchedName = (name==null)? true : name.equals(fr.getName());
			boolean matchedArg1 = (arg1==null)? true : arg1.equals(fr.getArg1());
			boolean matchedArg2 = (arg2==null)? true : arg2.equals(fr.getArg2());
			if (matchedName && matchedArg1 && matchedArg2) result.add(fr);
		}
		return result;
	}
	
	
	/**
	 * Null is for don't care. Other values must match fRelation completely
	 * @return first match found, or null
	 */
	public FRelation searchOne(String name, String arg1,  String arg2) {
		for(FRelation fr : this) {
			boolean matchedName = (name==null)? true : name.equals(fr.getName());
			boolean matchedArg1 = (arg1==null)? true : arg1.equals(fr.getArg1());
			boolean matchedArg2 = (arg2==null)? true : arg2.equals(fr.getArg2());
			if (matchedName && matchedArg1 && matchedArg2) return fr;
		}
		return null;
	}
	
	/**
	 * Null is for don't care.
	 * @return all fRelations that do not match
	 */
	public FRelationSet searchNot(String name, String arg1,  String arg2) {
		FRelationSet result = new FRelationSet();
		for(FRelation fr : this) {
			boolean matchedName = (name==null)? true : name.equals(fr.getName());
			boolean matchedArg1 = (arg1==null)? true : arg1.equals(fr.getArg1());
			boolean matchedArg2 = (arg2==null)? true : arg2.equals(fr.getArg2());
			if (matchedName && matchedArg1 && matchedArg2) continue;
			result.add(fr);
		}
		return result;
	}
	
	/**
	 * Left join that retains the entire fRelation without projection.
	 * @param rs
	 * @return fRelations in this that match those in rs on the arg1 column
	 */
	public FRelationSet leftJoinOnArg1(FRelationSet rs) {
		FRelationSet result = new FRelationSet();
		for(FRelation fr1 : this) {
			for(FRelation fr2 : rs) {
				if (fr1.getArg1().equals(fr2.getArg1())) {
					result.add(fr1);
				}
			}
		}
		return result;
	}

}
