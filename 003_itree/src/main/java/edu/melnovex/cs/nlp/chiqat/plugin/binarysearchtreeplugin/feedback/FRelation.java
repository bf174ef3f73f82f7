/*
 * FRelation is a value object for one named fact with one or two string arguments. Equality and
 * hashing use all three fields and compare them null-safely, so equal facts match in hash-based
 * sets and a missing second argument is allowed. The fields are set only by the constructor. The
 * constants supply the relation names and the entity-type values.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import java.io.Serializable;
import java.util.Objects;

/**
 * One fact name(arg1, arg2) about a state space; arg2 may be null.
 */
public class FRelation implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String EXISTS = "exists";
	public static final String ENTITY_TYPE = "entityType";
	public static final String CONTENT = "content";
	public static final String POINTS_TO = "pointsTo";
	public static final String TYPE_VARIABLE = "variable";
	public static final String TYPE_NODE = "node";
	public static final String TYPE_SPECIAL = "special";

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

	public int hashCode() {
		return Objects.hash(name, arg1, arg2);
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof FRelation)) return false;
		FRelation other = (FRelation) obj;
		return Objects.equals(name, other.name) && Objects.equals(arg1, other.arg1)
				&& Objects.equals(arg2, other.arg2);
	}

	public String toString() {
		// A null arg2 is left out, e.g. exists(A); otherwise the form is pointsTo(A,B).
		return name + "(" + arg1 + (arg2 == null ? "" : "," + arg2) + ")";
	}

	private String name;
	private String arg1;
	private String arg2;
}
