package ilist.model;

import java.io.Serializable;

/**
 * Generates names for variables based on a sequence number, i.e., x1, x2, ...
 */
public class VariableNameGenerator  implements Serializable {
	/**
	 * Names made here start with this prefix, which changeUnfriendlyValues uses to spot them.
	 */
	public static String PREFIX = "x";
	private static final long serialVersionUID = 1L;
	private int sequence;
	
	public VariableNameGenerator() {
		this.sequence = 0;
	}
	
	/**
	 * Copying the counter means both generators produce the same next names, such as x3 after x2.
	 */
	public VariableNameGenerator(VariableNameGenerator other) {
		this.sequence = other.sequence;
	}
	
	public String getNextName() {
		// Incrementing first makes the first name x1.
		this.sequence++;
		return PREFIX+this.sequence;
	}
}
