package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import java.util.HashSet;

/**
 * A set of F-relations with lookups in which a null argument matches any value. Membership and
 * duplicates follow FRelation's equals and hashCode.
 */
public class FRelationSet extends HashSet<FRelation> {
	private static final long serialVersionUID = 1L;

	/**
	 * Find some generic string in this set. You can use null as wildcard for any
	 * argument.
	 * 
	 * @param name The name of an f relationship. e.g. "below", "sequence", etc.
	 * @param arg1 The first argument
	 * @param arg2 The second argument
	 * @return A set of F-Relations that match the search criteria
	 */
	public FRelationSet search(String name, String arg1, String arg2) {
		FRelationSet result = new FRelationSet();
		for (FRelation fr : this) {
			// A non-null criterion never matches a relation whose field is null, because
			// String.equals(null) is false.
			boolean okName = (name == null) ? true : name.equals(fr.getName());
			boolean okArg1 = (arg1 == null) ? true : arg1.equals(fr.getArg1());
			boolean okArg2 = (arg2 == null) ? true : arg2.equals(fr.getArg2());
			if (okName && okArg1 && okArg2) {
				result.add(fr);
			}
		}
		return result;
	}

	/**
	 * Find some generic string in this set. You can use null as wildcard for any
	 * argument.
	 * 
	 * @param name The name of an f relationship. e.g. "below", "sequence", etc.
	 * @param arg1 The first argument
	 * @param arg2 The second argument
	 * @return The first member of the set that matches the search criteria, if
	 *         existent
	 */
	public FRelation searchOne(String name, String arg1, String arg2) {
		// HashSet iteration order is unspecified, so when several relations match, which one is
		// returned is arbitrary. Returns null when none match.
		for (FRelation fr : this) {
			boolean okName = (name == null) ? true : name.equals(fr.getName());
			boolean okArg1 = (arg1 == null) ? true : arg1.equals(fr.getArg1());
			boolean okArg2 = (arg2 == null) ? true : arg2.equals(fr.getArg2());
			if (okName && okArg1 && okArg2) {
				return fr;
			}
		}
		return null;
	}

	/**
	 * Find some generic string in this set. You can use null as wildcard for any
	 * argument. The method returns those that do NOT match the search criteria.
	 * 
	 * @param name The name of an f relationship. e.g. "below", "sequence", etc.
	 * @param arg1 The first argument
	 * @param arg2 The second argument
	 * @return A set of F-Relations that do not match the search criteria
	 */
	public FRelationSet searchNot(String name, String arg1, String arg2) {
		FRelationSet result = new FRelationSet();
		for (FRelation fr : this) {
			boolean okName = (name == null) ? true : name.equals(fr.getName());
			boolean okArg1 = (arg1 == null) ? true : arg1.equals(fr.getArg1());
			boolean okArg2 = (arg2 == null) ? true : arg2.equals(fr.getArg2());
			// The exact complement of search(): with all three arguments null, every relation
			// matches, so the result is empty.
			if (!(okName && okArg1 && okArg2)) {
				result.add(fr);
			}
		}
		return result;
	}

	/**
	 * Find all f-relationships in this set such that their arg1 appear as arg1 in
	 * some f-relationship in the parameter "rs".
	 * 
	 * @param rs Set of f-Relationships to compare with.
	 * @return The left join (on arg1) of this F-set with rs.
	 */
	public FRelationSet leftJoinOnArg1(FRelationSet rs) {
		FRelationSet result = new FRelationSet();
		for (FRelation fr1 : this) {
			for (FRelation fr2 : rs) {
				// Each arg1 in this set must be non-null. A relation matching several members of
				// rs is still kept once, and an empty rs gives an empty result.
				if (fr1.getArg1().equals(fr2.getArg1())) {
					result.add(fr1);
				}
			}
		}
		return result;
	}
}
