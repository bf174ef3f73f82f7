package itree.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Vertex of a state space graph. Types: 1 = sentinel (deleted, null, garbage, undefined),
 * 2 = important variable, 3 = temporary variable, 4 = tree node.
 * Two GNodes are equal when type, id and label are equal, so nodes of separately built spaces
 * compare, and a relabelled node is a different vertex.
 */
public class GNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so a node's hash never changes while it sits in a set or graph.
	 */
	public GNode(int type, String id, String label) {
		this.type = type;
		this.id = id;
		this.label = label;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Uses the same fields as equals, so equal nodes from separately built spaces also hash alike.
	 * Null id or label count as 0.
	 */
	public int hashCode() {
		int result = 31 * type + ((id == null) ? 0 : id.hashCode());
		return 31 * result + ((label == null) ? 0 : label.hashCode());
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof GNode)) return false;
		GNode other = (GNode) obj;
		return type == other.type && Objects.equals(id, other.id)
				&& Objects.equals(label, other.label);
	}

	/**
	 * Unique per node and changes with the label (the list panel matches widgets by it).
	 */
	public String toString() {
		return id + ":" + label;
	}

	private int type;
	private String id;
	private String label;
}
