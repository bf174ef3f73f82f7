/*
 * Value object for one named relation with one or two string arguments. Equality and hashing cover
 * all three fields and treat null as an ordinary value, so relations can be kept in hash sets and
 * compared between states.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import java.io.Serializable;

/**
 * A fact about a state: exists(id), entityType(id, variable|node|special), content(id, label),
 * pointsTo(id, id). The second argument may be null.
 */
public class FRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String EXISTS = "exists";
	public static final String ENTITY_TYPE = "entityType";
	public static final String POINTS_TO = "pointsTo";
	public static final String CONTENT = "content";

	public static final String TYPE_VARIABLE = "variable";
	public static final String TYPE_NODE = "node";
	public static final String TYPE_SPECIAL = "special";

	private final String name;
	private final String arg1;
	private final String arg2;

	public FRelation(String name, String arg1, String arg2) {
		this.name = name;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	public String getName() {
		return name;
	}

	public String getArg1() {
		return arg1;
	}

	public String getArg2() {
		return arg2;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Each field is folded in as result * 31 + its hash, with null counted as 0, so equal
		// relations get equal hashes.
		result = 31 * result + ((name == null) ? 0 : name.hashCode());
		result = 31 * result + ((arg1 == null) ? 0 : arg1.hashCode());
		result = 31 * result + ((arg2 == null) ? 0 : arg2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FRelation))
			return false;
		FRelation other = (FRelation) obj;
		return same(name, other.name) && same(arg1, other.arg1) && same(arg2, other.arg2);
	}

	private static boolean same(String a, String b) {
		// Two nulls are equal, and a null never equals a non-null string.
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// A null second argument prints without its comma, for example exists(n1) versus
		// pointsTo(p,n1).
		return name + "(" + arg1 + (arg2 == null ? "" : "," + arg2) + ")";
	}
}
