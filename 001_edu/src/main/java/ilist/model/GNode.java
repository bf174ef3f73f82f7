package ilist.model;

import java.io.Serializable;

/**
 * Immutable vertex of a state graph. Types: 1 special node (deleted, null, garbage, undefined),
 * 2 not temporary variable, 3 temporary variable, 4 list node (id n1, n2..., label = its data).
 * Equal by value over type, id and label: the evaluator compares nodes of the ideal solution's
 * space with those of the student's space, and two nodes of one space may share a label.
 */
public class GNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final String id;
    private final String label;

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

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals, as HashMap and HashSet require.
        result = prime * result + type;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The check is getClass, so an instance of a subclass never equals a plain GNode.
        if (obj == null || getClass() != obj.getClass())
            return false;
        GNode other = (GNode) obj;
        // All three fields must match. Two nodes with the same id but different labels are
        // different nodes.
        return type == other.type && (id == null ? other.id == null : id.equals(other.id))
                && (label == null ? other.label == null : label.equals(other.label));
    }

    /**
     * Id and label, so a node whose data changed reads differently (ListPanel keys its widgets by it).
     */
    @Override
    public String toString() {
        // For example, id "n1" with label "5" gives "n1:5", which becomes "n1:7" once the data is
        // 7; the type is not included.
        return id + ":" + label;
    }
}
