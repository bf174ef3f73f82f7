package itree.function;

import java.io.Serializable;

/**
 * Formal parameter "type name" of a function; a Node (or Node*) type takes a node argument.
 */
public class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public Parameter(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isNode() {
		// Node, Node* and "node *" all count. Any other type is a data parameter, replaced by its
		// argument in the body text.
		return type.replace("*", "").trim().equalsIgnoreCase("node");
	}

	public String toString() {
		return type + " " + name;
	}

	private String type;
	private String name;
}
