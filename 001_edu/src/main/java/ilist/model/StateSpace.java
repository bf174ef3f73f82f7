package ilist.model;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback.FRelation;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback.FRelationSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.jgrapht.DirectedGraph;
import org.jgrapht.experimental.isomorphism.AdaptiveIsomorphismInspectorFactory;
import org.jgrapht.experimental.isomorphism.GraphIsomorphismInspector;
import org.jgrapht.experimental.isomorphism.IsomorphismRelation;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A state space is one directed graph of GNodes: variables and list nodes each keep a single
 * outgoing edge to what they point to, and the four static special nodes are shared by every
 * instance.
 */
public class StateSpace implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Type 1 marks a special node; the rest of this class relies on that (link keeps their edges,
	 * deleteNode skips them as sources).
	 */
	static public GNode nDeletedNodes = new GNode(1, "deleted", "*");
	static public GNode nNull = new GNode(1, "null", "/");
	static public GNode nGarbage = new GNode(1, "garbage", "#");
	static public GNode nUndefined = new GNode(1, "undefined",
			"?");

	/**
	 * Create a new state space with all the "special" nodes, i.e., nDeletedNodes, nNull, nGarbage, and nUndefined
	 * But no variables or nodes.
	 */
	public StateSpace() {
		variables = new Vector<GNode>();
		nodes = new Vector<GNode>();
		deletedNodes = new Vector<GNode>();
		notTemporary = new Vector<String>();
		graph = new DefaultDirectedGraph<GNode, DefaultEdge>(DefaultEdge.class);
		graph.addVertex(nDeletedNodes);
		graph.addVertex(nNull);
		graph.addVertex(nGarbage);
		graph.addVertex(nUndefined);
	}

	public StateSpace(Vector<String> notTemporaryVariables) {
		this();
		this.notTemporary.addAll(notTemporaryVariables);
	}
	
	/**
	 * Duplicate an existing state space.
	 * 
	 * @param space
	 */
	public StateSpace(StateSpace space) {
		// Copying the counter keeps node ids from colliding when both copies later create nodes.
		this.nodeSequence = space.nodeSequence;
		this.variables = new Vector<GNode>(space.variables);
		this.nodes = new Vector<GNode>(space.nodes);
		this.deletedNodes = new Vector<GNode>(space.deletedNodes);
		this.notTemporary = new Vector<String>(space.notTemporary);
		// The graph is cloned so edge changes in the copy do not show up in the original.
		this.graph = (DefaultDirectedGraph<GNode, DefaultEdge>) space.graph
				.clone();
	}

	/**
	 * Duplicate an existing state space, but rename variables according to a
	 * given mapping.
	 * 
	 * @param space
	 * @param mapping
	 */
	public StateSpace(StateSpace space, VariableMapping mapping) {
		// A null mapping leaves an exact duplicate.
		this(space);
		if (mapping == null)
			return;

		Vector<GNode> replacementVariables = new Vector<GNode>();
		Vector<GNode> targetNodes = new Vector<GNode>();
		int nv = variables.size();
		for (int i = 0; i < nv; i++) {
			GNode oldVar = variables.elementAt(i);
			String oldName = oldVar.getLabel();
			String newName = mapping.mappingOf(oldName);
			// A name the mapping lacks makes newName null, and that variable keeps its old name.
			if (newName != null && !oldName.equals(newName)) {
				GNode newVar = new GNode(oldVar.getType(), newName, newName);
				replacementVariables.add(newVar);
				// The target is read before the vertex is removed, since removal drops the
				// variable's edge.
				targetNodes.add(findNext(oldVar));
				this.graph.removeVertex(oldVar);
				this.variables.set(i, newVar);
				int ntIndex = notTemporary.indexOf(oldName);
				if (ntIndex >= 0)
					notTemporary.set(ntIndex, newName);
			}
		}
		// New vertices are added only after every old one is removed; renaming a to b and b to a
		// in one pass would otherwise hit the b still in the graph.
		int n = replacementVariables.size();
		for (int i = 0; i < n; i++) {
			GNode v = replacementVariables.elementAt(i);
			GNode t = targetNodes.elementAt(i);
			this.graph.addVertex(v);
			this.graph.addEdge(v, t);
		}
	}

	/**
	 * Adds a variable to the graph, if not yet there.
	 * 
	 * @param v
	 */
	public GNode addVariable(String v) {
		// Returns null when the variable already exists, not the existing node.
		GNode y = null;
		if (findVariable(v) == null) {
			// Type 2 marks a not temporary variable and type 3 a temporary one; the names come
			// from the list given at construction.
			if (notTemporary.contains(v))
				y = new GNode(2, v, v);
			else
				y = new GNode(3, v, v);

			graph.addVertex(y);
			graph.addEdge(y, nUndefined);
			variables.add(y);
		}
		return y;
	}

	/**
	 * Removes a variable from the graph, if there. Returns true if removed, false if not there.
	 * 
	 * @param v
	 */
	public boolean removeVariable(String v) {
		GNode nv = findVariable(v);
		if (nv == null)
			return false;
		else
			graph.removeVertex(nv);
		variables.remove(nv);
		return true;
	}

	/**
	 * Creates a new node, appends it to the end of the node's set,
	 * and points it to the undefined node.
	 * 
	 * @param label
	 *            - The label of this node
	 * @return The new node
	 */
	public GNode createNode(String label) {
		// Ids come from a per-space counter, so the first node is n1, then n2; ids of deleted
		// nodes are not reused.
		nodeSequence++;
		GNode nn = new GNode(4, "n" + nodeSequence, label);
		graph.addVertex(nn);
		graph.addEdge(nn, nUndefined);
		nodes.add(nn);
		return nn;
	}

	/**
	 * Creates a new node with an existing id, representing the same entity from another state node, 
	 * but with a different label. All incoming and outgoing edges, except the edge to itself if any,
	 * are also copied to this new node.
	 * The old node is removed.
	 * 
	 * @return The updated node.
	 */
	public GNode updateNodeLabel(GNode x, String newLabel) {
		// Returns null when x is not a live node, including a node already deleted.
		if (x == null)
			return null;
		int ix = nodes.indexOf(x);
		if (ix < 0)
			return null;
		String id = x.getId();
		boolean selfLinked = false;
		Vector<GNode> sources = new Vector<GNode>();
		// Edges are gathered into lists first, because removing x drops them from the graph.
		for (DefaultEdge e : graph.incomingEdgesOf(x)) {
			GNode t = graph.getEdgeSource(e);
			if (t != x)
				sources.add(t);
			else
				selfLinked = true;
		}
		Vector<GNode> targets = new Vector<GNode>();
		for (DefaultEdge e : graph.outgoingEdgesOf(x)) {
			GNode t = graph.getEdgeTarget(e);
			if (t != x)
				targets.add(t);
		}
		
		// The node is replaced rather than relabelled, so the new node takes x's place at the same
		// index in nodes.
		graph.removeVertex(x);

		GNode y = new GNode(4, id, newLabel);
		graph.addVertex(y);
		for (GNode n : sources)
			graph.addEdge(n, y);
		for (GNode n : targets)
			graph.addEdge(y, n);
		if (selfLinked)
			graph.addEdge(y, y);
		nodes.set(ix, y);
		return y;
	}

	/**
	 * Deletes a node, by moving it to the special "deleted nodes" node.
	 * If there are other nodes pointing to this node,
	 * they are made to point to "garbage" instead.
	 */
	public boolean deleteNode(GNode x) {
		// Type 4 marks a list node; variables and special nodes are refused.
		if (x.getType() != 4)
			return false; // only nodes can be deleted
		for (DefaultEdge inEdge : graph.incomingEdgesOf(x)) {
			GNode source = graph.getEdgeSource(inEdge);
			// Special sources keep no garbage edge; this includes nDeletedNodes when x was deleted
			// before.
			if (source.getType() != 1)
				graph.addEdge(source, nGarbage);
		}
		// Removing and re-adding x strips all its edges, so afterwards only the edge from
		// nDeletedNodes touches it.
		graph.removeVertex(x);
		graph.addVertex(x);
		graph.addEdge(nDeletedNodes, x);
		nodes.remove(x);
		deletedNodes.add(x);
		return true;
	}

	/**
	 * Make one node point to another, with a single link,
	 * by removing all the other outgoing edges from the source node.
	 */
	public void link(GNode x, GNode y) {
		// Other nodes keep at most one outgoing edge; special nodes such as nDeletedNodes collect
		// several.
		if (x.getType() != 1) // The "special" nodes keep their old edges.
			graph.removeAllEdges(new ArrayList<DefaultEdge>(graph
					.outgoingEdgesOf(x)));
		graph.addEdge(x, y);
	}

	/**
	 * Find a variable with a given name.
	 * 
	 * @param name
	 * @return The variable, or null if not found.
	 */
	public GNode findVariable(String name) {
		for (GNode n : variables)
			if (n.getLabel().equals(name))
				return n;
		return null;
	}

	/**
	 * Find the node that x links to.
	 * If x has more than one outgoing edge, the last one visited is returned.
	 * 
	 * @return The node x points to, or null if no nodes found.
	 */
	public GNode findNext(GNode x) {
		GNode y = null;
		if (x != null) {
			// Each non-special node has at most one outgoing edge through link, so for those the
			// loop finds that one target.
			for (DefaultEdge e : graph.outgoingEdgesOf(x))
				y = graph.getEdgeTarget(e);
		}
		return y;
	}

	/**
	 * Return a fragment of the graph in DOT (graphviz format) in text.
	 * The fragment is a piece of DOT file in without header and trailer.
	 */
	public String partialDOT() {
		StringBuilder sb = new StringBuilder();

		// The special nodes are always written, so the fragment is never empty even with no
		// variables or nodes.
		sb.append("  rankdir=LR;\n");
		// put variables and special nodes at both sides of the graph.
		sb.append("  {rank=min;\n");
		sb.append("  n" + nDeletedNodes.getId()
				+ " [fixedsize=true,fontsize=40,label=\""
				+ nDeletedNodes.getLabel() + "\",shape=hexagon];\n");
		for (GNode v : variables)
			sb.append("  n" + v.getId()
					+ " [fixedsize=true,fontsize=40,label=\"" + v.getLabel()
					+ "\"];\n");
		sb.append("  }\n");

		for (GNode v : nodes)
			sb.append("  n" + v.getId()
					+ " [fixedsize=true,fontsize=40,label=\"" + v.getLabel()
					+ "\",shape=box];\n");
		for (GNode v : deletedNodes)
			sb.append("  n" + v.getId()
					+ " [fixedsize=true,fontsize=40,label=\"" + v.getLabel()
					+ "\",shape=box];\n");

		sb.append("  {rank=max;\n");
		sb.append("  n" + nGarbage.getId()
				+ " [fixedsize=true,fontsize=40,label=\"" + nGarbage.getLabel()
				+ "\",shape=hexagon];\n");
		sb.append("  n" + nUndefined.getId()
				+ " [fixedsize=true,fontsize=40,label=\"" + nUndefined.getLabel()
				+ "\",shape=hexagon];\n");
		sb.append("  n" + nNull.getId()
				+ " [fixedsize=true,fontsize=40,label=\"" + nNull.getLabel()
				+ "\",shape=hexagon];\n");
		sb.append("  }\n");

		for (DefaultEdge e : graph.edgeSet())
			sb.append("  n" + graph.getEdgeSource(e).getId() + " -> n"
					+ graph.getEdgeTarget(e).getId() + ";\n");

		return sb.toString();
	}

	public DirectedGraph<GNode, DefaultEdge> getGraph() {
		return graph;
	}

	public Vector<GNode> getVariables() {
		return variables;
	}

	public Vector<GNode> getNodes() {
		return nodes;
	}

	public Vector<GNode> getDeletedNodes() {
		return deletedNodes;
	}

	/**
	 * Checks whether other state graph is isomorphic to this one.
	 * 
	 * @param otherSpace
	 * @return true if otherSpace is isomorphic to this state space.
	 */
	public boolean isIsomorphic(StateSpace otherSpace) {
		// eqComparator decides which vertices may match, so the isomorphism respects node kinds as
		// well as edge shape.
		GraphIsomorphismInspector iso = AdaptiveIsomorphismInspectorFactory
				.createIsomorphismInspectorByType(
						0, this.graph,
						otherSpace.graph, eqComparator, null);
		return iso.isIsomorphic();
	}

	/**
	 * Returns a variable mapping that transforms this space into the otherSpace in a similar way.
	 * Returns null if the spaces are not isomorphic.
	 * The mapping maps this to that, i.e., the keys are variables in this space and the values, variables in the other space. 
	 * @param otherSpace
	 * @return the list of possible mappings that transforms this into otherSpace.
	 * The mapping does not map special variables, like NULL and *.
	 */
	public Vector<VariableMapping> variableMappings(StateSpace otherSpace) {
		GraphIsomorphismInspector iso = AdaptiveIsomorphismInspectorFactory
				.createIsomorphismInspectorByType(
						0, this.graph,
						otherSpace.graph, eqComparator, null);
		// Null means not isomorphic; an empty vector means isomorphic but every mapping was empty,
		// which happens with no variables.
		if (!iso.isIsomorphic())
			return null;
		Vector<VariableMapping> v = new Vector<VariableMapping>();
		while (iso.hasNext()) {
			IsomorphismRelation<GNode, DefaultEdge> relation = (IsomorphismRelation<GNode, DefaultEdge>) iso
					.next();
			VariableMapping map = new VariableMapping();
			// Only variables are mapped; list nodes and special nodes may also match but are not
			// recorded.
			for (GNode var : variables) {
				map.mapVariables(var.getLabel(),
						relation.getVertexCorrespondence(var, true).getLabel());
			}
			if (!map.isEmpty())
				v.add(map);
		}
		return v;
	}

	/**
	 * Returns the list of variable names in this space.
	 * @return
	 */
	public Vector<String> variableList() {
		Vector<String> result = new Vector<String>();
		for (GNode v : variables) {
			result.add(v.getLabel());
		}
		return result;
	}

	/**
	 * Returns a list of not temporary variables.
	 * @return
	 */
	public Vector<String> notTemporaryVariableList() {
		// A copy is returned, so callers cannot change this space's list through it.
		return new Vector<String>(notTemporary);
	}

	/**
	 * Returns an FRelationSet representing this state space.
	 * @return
	 */
	public FRelationSet fRelations() {
		// Deleted nodes and their edges are left out; nDeletedNodes gets no type relation, unlike
		// the other three specials.
		FRelationSet result = new FRelationSet();
		for (GNode v : variables) {
			result.add(new FRelation(FRelation.EXISTS, v.getId(), null));
			result.add(new FRelation(FRelation.ENTITY_TYPE, v.getId(), FRelation.TYPE_VARIABLE));
			GNode next = findNext(v);
			if (next != null)
				result.add(new FRelation(FRelation.POINTS_TO, v.getId(), next.getId()));
		}
		for (GNode n : nodes) {
			result.add(new FRelation(FRelation.EXISTS, n.getId(), null));
			result.add(new FRelation(FRelation.ENTITY_TYPE, n.getId(), FRelation.TYPE_NODE));
			result.add(new FRelation(FRelation.CONTENT, n.getId(), n.getLabel()));
			GNode next = findNext(n);
			if (next != null)
				result.add(new FRelation(FRelation.POINTS_TO, n.getId(), next.getId()));
		}
		result.add(new FRelation(FRelation.ENTITY_TYPE, "null", FRelation.TYPE_SPECIAL));
		result.add(new FRelation(FRelation.ENTITY_TYPE, "garbage", FRelation.TYPE_SPECIAL));
		result.add(new FRelation(FRelation.ENTITY_TYPE, "undefined", FRelation.TYPE_SPECIAL));
		return result;
	}

	private int nodeSequence = 0;
	
	/**
	 * Every GNode in these lists is also a vertex of graph, and each list node is in only one of
	 * nodes or deletedNodes.
	 */
	private Vector<GNode> variables, nodes, deletedNodes;
	private Vector<String> notTemporary;

	private DefaultDirectedGraph<GNode, DefaultEdge> graph;

	/**
	 * Shared by every instance and also used by variableMappings.
	 */
	private static GListEquivalenceComparator eqComparator = new GListEquivalenceComparator();

}
