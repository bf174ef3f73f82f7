package ilist.model;

import org.jgrapht.Graph;
import org.jgrapht.experimental.equivalence.EquivalenceComparator;
import org.jgrapht.graph.DefaultEdge;

/**
 * Nodes are equivalent when type and label match. Any two nodes of type 3 match whatever their
 * labels.
 */
public class GListEquivalenceComparator
    implements EquivalenceComparator<GNode, Graph<GNode, DefaultEdge>> {

    @Override
    public boolean equivalenceCompare(GNode arg1, GNode arg2, Graph<GNode, DefaultEdge> context1, Graph<GNode, DefaultEdge> context2) {
        //return true if both are null, false if one is null but not the other
        if (arg1 == null && arg2 == null) return true;
        else if (arg1 == null || arg2 == null) return false;
        //if both args non-null
        int type1 = arg1.getType();
        int type2 = arg2.getType();
        //if both nodes have type 3, return true
        if (type1 == 3 && type2 == 3)
            return true;
        //otherwise, if types same and labels same, return true
        if (type1 == type2 && arg1.getLabel().equals(arg2.getLabel())) {
            return true;
        }
        //finally, return false
        return false;
    }

    @Override
    public int equivalenceHashcode(GNode arg1, Graph<GNode, DefaultEdge> context) {
        if (arg1 == null) return 0;
        int type = arg1.getType();
        // Must agree with equivalenceCompare: all type-3 nodes are equivalent to each other, so
        // they share hash 0.
        if (type == 3) return 0;
        String label = arg1.getLabel();
        // A null label hashes as 0. Equal type and label always give equal hashes.
        return 1 + ((label == null) ? 0 : label.hashCode()) + 31 * type;
    }
}
