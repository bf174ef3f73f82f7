/*
 * Hands out fresh names x1, x2, ... from a counter that the copy constructor carries over, so a
 * copy continues the same sequence.
 */
package itree.model;

import java.io.Serializable;

public class VariableNameGenerator implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String PREFIX = "x";

	public VariableNameGenerator() {
		sequence = 0;
	}
	public VariableNameGenerator(VariableNameGenerator other) {
		sequence = other.sequence;
	}

    public String getNextName() {
    	sequence++;
        return PREFIX+sequence;
    }

    private int sequence;

}
