/*
 * Decides node equivalence for jgrapht graph comparison: any two type-3 nodes match, and other
 * nodes match only with equal type and label. The hash agrees with this by folding all type-3
 * nodes together.
 */
package itree.model;

import org.jgrapht.Graph;
import org.jgrapht.experimental.equivalence.EquivalenceComparator;

public class GListEquivalenceComparator 
	implements EquivalenceComparator<GNode, Graph<GNode,GEdge>>
{
	
	// nodes of type 3 are all equivalent; others must match in type and label
	@Override
	public boolean equivalenceCompare(
			GNode node1, GNode node2, 
			Graph<GNode,GEdge> graph1, Graph<GNode,GEdge> graph2) {
		if (node1 == null && node2 == null)
			return true;
		if (node1 == null || node2 == null)
			return false;
		int type1 = node1.getType();
		int type2 = node2.getType();
		if (type1 == 3 && type2 == 3)
			return true;
		if (type1 != type2)
			return false;
		if (!node1.getLabel().equals(node2.getLabel()))
			return false;
		return true;
	}

	@Override
	public int equivalenceHashcode(GNode node, Graph<GNode,GEdge> graph) {
		if (node == null)
			return 0;
		int type = node.getType();
		// Every type-3 node must hash alike, since equivalenceCompare treats them all as equal.
		if (type == 3)
			return 0;
		String label = node.getLabel();
		return 1 + (label == null ? 0 : label.hashCode()) + 31*type;
	}

}
