package itree.model;

import org.jgrapht.graph.DefaultEdge;

/**
 * Pointer of a state space graph. Types: 1 = pointer, 2 = left child, 3 = right child.
 * It is a DefaultEdge so that jgrapht reads source and target from the edge itself; equality
 * stays identity, as edge objects are shared between cloned graphs.
 */
public class GEdge extends DefaultEdge {
	private static final long serialVersionUID = 1L;

	/**
	 * The type should be one of 1, 2 and 3 listed above. It is not checked.
	 */
	public GEdge(int type, String id, String label) {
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
	 * Shows only the label, not DefaultEdge's source and target.
	 */
	public String toString() {
		return label;
	}

	private int type;
	private String id;
	private String label;
}
