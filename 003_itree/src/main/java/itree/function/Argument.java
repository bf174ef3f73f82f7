package itree.function;

import java.io.Serializable;

/**
 * Argument of a function call. This base class holds a constant (a number or a string) that
 * goes to a data parameter.
 */
public class Argument implements Serializable {
	private static final long serialVersionUID = 1L;

	public Argument(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	public int hashCode() {
		// The class is part of the hash and of equals, so a NodeArgument never equals an Argument
		// with the same text.
		return getClass().hashCode() * 31 + ((value == null) ? 0 : value.hashCode());
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		Argument other = (Argument) obj;
		return (value == null) ? other.value == null : value.equals(other.value);
	}

	protected String value;
}
