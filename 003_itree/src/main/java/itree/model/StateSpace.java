/*
 * Models a heap of pointer variables and tree nodes as a directed pseudograph, with four shared
 * special vertices standing for deleted, null, garbage and undefined targets. Operations add
 * variables and nodes, relink or relabel them and delete nodes; most new edges take a fresh id
 * from edgeSequence and go through addEdge, which refuses a second edge of the same type between
 * the same pair. Variables, live nodes and deleted nodes are also kept in their own vectors, which
 * must change together with the graph. Spaces can be copied with or without renaming variables,
 * compared by isomorphism to yield variable mappings, and exported as DOT text or feedback
 * relations.
 */
package itree.model;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback.FRelation;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback.FRelationSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jgrapht.experimental.isomorphism.AdaptiveIsomorphismInspectorFactory;
import org.jgrapht.experimental.isomorphism.GraphIsomorphismInspector;
import org.jgrapht.experimental.isomorphism.IsomorphismRelation;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DirectedPseudograph;

public class StateSpace implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The four special vertices are static, so every StateSpace holds the same objects; they are
	 * type 1, and their ids (deleted, null, garbage, undefined) are the names that pointsTo
	 * relations and DOT lines use.
	 */
	public static GNode nDeletedNodes = new GNode(1,"deleted","*");
	public static GNode nNull = new GNode(1,"null","/");
	public static GNode nGarbage = new GNode(1,"garbage","#");
	public static GNode nUndefined = new GNode(1,"undefined","?");
	
	/**
	 * Vertices are the specials (type 1), variables (type 2 or 3) and heap nodes (type 4); edges
	 * are plain links (type 1) or the left and right links made by linkLeft and linkRight (types 2
	 * and 3).
	 */
	private DirectedPseudograph<GNode,GEdge> graph;

	public StateSpace() {
		variables = new Vector<GNode>();
		nodes = new Vector<GNode>();
		deletedNodes = new Vector<GNode>();
		notTemporary = new Vector<String>();
		// The specials are added first because addVariable and createNode point each new vertex at
		// nUndefined straight away.
		graph = new DirectedPseudograph<GNode,GEdge>(GEdge.class);
		graph.addVertex(nDeletedNodes);
		graph.addVertex(nNull);
		graph.addVertex(nGarbage);
		graph.addVertex(nUndefined);
	}

	public StateSpace(Vector<String> notTemporaryVariables) {
		this();
		notTemporary.addAll(notTemporaryVariables);
	}
	
	/**
	 * The vectors are new but hold the same GNode objects, and both counters carry over, so a copy
	 * and its source that both keep creating will hand out the same node and edge ids.
	 */
	public StateSpace(StateSpace space) {
		nodeSequence = space.nodeSequence;
		edgeSequence = space.edgeSequence;
		variables = new Vector<GNode>(space.variables);
		nodes = new Vector<GNode>(space.nodes);
		deletedNodes = new Vector<GNode>(space.deletedNodes);
		notTemporary = new Vector<String>(space.notTemporary);
		graph = (DirectedPseudograph<GNode, GEdge>) space.graph.clone();
	}
	
	/**
	 * Builds a copy whose variables are renamed by mapping; a null mapping leaves a plain copy.
	 */
	public StateSpace(StateSpace space, VariableMapping mapping) {
		this(space);
		if (mapping==null) return;
		Vector<GNode> replacementVariables = new Vector<GNode>();
		Vector<GNode> targetNodes = new Vector<GNode>();
		Vector<GEdge> connections = new Vector<GEdge>();
		int nv = variables.size();
		// First pass: for each variable whose name maps to a different name, record a replacement
		// of the same type, its old target and old edge, then drop the old vertex with its edge.
		// Example: p->q gives a new vertex q that will point where p pointed, and q also replaces
		// p in notTemporary.
		for (int i = 0; i < nv; i++) {
			GNode v1 = variables.elementAt(i);
			String sv1 = v1.getLabel();
			// When the mapping has no entry for a label it returns null. Such a variable keeps
			// its label.
			String sv2 = mapping.mappingOf(sv1);
			if (sv2!=null && !sv1.equals(sv2)) {
				GNode v2 = new GNode(v1.getType(),sv2,sv2);
				replacementVariables.add(v2);
				targetNodes.add(findNext(v1));
				connections.add(graph.getEdge(v1, findNext(v1)));
				graph.removeVertex(v1);
				variables.set(i, v2);
				int ntIndex = notTemporary.indexOf(sv1);
				if (ntIndex>=0) notTemporary.set(ntIndex, sv2);
			}
		}
		// The replacements are added only after every renamed vertex is gone, so in a swap p->q,
		// q->p the new q is not added while the old q still exists. Each restored link keeps the
		// old edge's type but gets a fresh id.
		int n = replacementVariables.size();
		for (int i = 0; i < n; i++) {
			GNode v = replacementVariables.elementAt(i);
			GNode t = targetNodes.elementAt(i);
			graph.addVertex(v);
			GEdge link = connections.elementAt(i);
			edgeSequence++;
			GEdge e = new GEdge(link.getType(),""+edgeSequence,""+edgeSequence);
			addEdge(v, t, e);
		}
	}
	
	// operations
	
	public GNode addVariable(String v) {
		// Returns null and changes nothing when a variable with this label already exists. Names
		// listed as not temporary become type 2, others type 3, and either way the new variable
		// starts out pointing at nUndefined.
		GNode y = null;
		if (findVariable(v)==null) {
			if (notTemporary.contains(v)) y = new GNode(2,v,v);
			else y = new GNode(3,v,v);
			graph.addVertex(y);
			edgeSequence++;
			GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
			addEdge(y, nUndefined, e);
			variables.add(y);
		}
		return y;
	}
		
	/**
	 * Removing the vertex also removes its outgoing edge, so nothing else needs clearing; an
	 * unknown name gives false.
	 */
	public boolean removeVariable(String v) {
		GNode nv = findVariable(v); 
		if (nv==null) return false;
		graph.removeVertex(nv);
		variables.remove(nv);
		return true;
	}
	
	/**
	 * Heap nodes get ids n1, n2, ... from nodeSequence (the third call gives n3) and start
	 * pointing at nUndefined; the label is the content shown and compared.
	 */
	public GNode createNode(String label) {
		nodeSequence++;
		GNode nn = new GNode(4,"n"+nodeSequence,label);
		graph.addVertex(nn);
		edgeSequence++;
		GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
		graph.addEdge(nn, nUndefined, e);
		nodes.add(nn);
		return nn;
	}
	
	/**
	 * Relabelling replaces the node: its incoming and outgoing edges are recorded, the vertex is
	 * removed, a new one with the same id and the new label is added, and every edge is re-created
	 * with its old type and a fresh id. Returns the new node, or null when x is null, the new
	 * label is "?" or x is not a live node.
	 */
	public GNode updateNodeLabel(GNode x, String newLabel) {
		if(x == null) return null;
		// just remove undefined edge if any
		if (x.getLabel().equalsIgnoreCase("?")) graph.removeEdge(x, nUndefined);
		// A new label of "?" does not relabel at all: it only adds an edge to nUndefined and
		// returns null, leaving x in place.
		if (newLabel.equalsIgnoreCase("?")) {
			edgeSequence++;
			GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
			addEdge(x, nUndefined, e);
			return null;
		}
		int ix = nodes.indexOf(x);
		if (ix<0) return null;
		String id = x.getId();
		// check selfloop and remember
		boolean selfLinked = false;
		int selfEdgeType = -1;
		// store sources and edges
		Vector<GNode> sources = new Vector<GNode>();
		Vector<GEdge> sourceEdges = new Vector<GEdge>();
		// A self-loop shows up among both incoming and outgoing edges; it is noted once here,
		// skipped in the outgoing loop, and restored as one edge from y to y.
		for (GEdge e:graph.incomingEdgesOf(x)) {
			GNode t = graph.getEdgeSource(e);
			if (t==x) {
				selfLinked = true;
				selfEdgeType = e.getType();
			} else {
				sources.add(t);
				sourceEdges.add(e);
			}
		}
		// store targets and edges
		Vector<GNode> targets = new Vector<GNode>();
		Vector<GEdge> targetEdges = new Vector<GEdge>();
		for (GEdge e:graph.outgoingEdgesOf(x)) {
			GNode t = graph.getEdgeTarget(e);
			if (t!=x) {
				targets.add(t);
				targetEdges.add(e);
			}
		}
		// remove previous incarnation
		graph.removeVertex(x);
		// add new node
		GNode y = new GNode(4,id,newLabel);
		graph.addVertex(y);
		// recreate incoming edges
		int counter = 0;
		for (GNode n:sources) {
			edgeSequence++;
			GEdge eSource = sourceEdges.get(counter++);
			GEdge e = new GEdge(eSource.getType(),""+edgeSequence,""+edgeSequence);
			addEdge(n, y, e);
		}
		// recreate outgoing edges
		counter = 0;
		for (GNode n:targets) {
			edgeSequence++;
			GEdge eTarget = targetEdges.get(counter++);
			GEdge e = new GEdge(eTarget.getType(),""+edgeSequence,""+edgeSequence);
			addEdge(y, n, e);
		}		
		// recreate self-edge
		if (selfLinked) {
			edgeSequence++;
			GEdge e  = new GEdge(selfEdgeType,""+edgeSequence,""+edgeSequence);
			graph.addEdge(y, y, e);
		}
		// replace in node vector
		nodes.set(ix, y);
		// return new node
		return y;
	}

	/**
	 * Only heap nodes (type 4) can be deleted; anything else gives false. Every non-special vertex
	 * that pointed at x gets an extra edge to nGarbage, x loses all its edges by being removed and
	 * re-added, then hangs from nDeletedNodes and moves from nodes to deletedNodes.
	 */
	public boolean deleteNode(GNode x) {
		if (x.getType()!=4) return false;
		// point sources to garbage
		for (GEdge inEdge:graph.incomingEdgesOf(x)) {
			GNode source = graph.getEdgeSource(inEdge);
			// Special vertices such as nDeletedNodes are skipped, so they never gain an edge to
			// garbage.
			if (source.getType()!=1) {
				edgeSequence++;
				GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
				addEdge(source, nGarbage, e);
			}
		}
		graph.removeVertex(x);
		graph.addVertex(x);
		edgeSequence++;
		GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
		addEdge(nDeletedNodes, x, e);
		nodes.remove(x);
		deletedNodes.add(x);
		return true;
	}
	
	/**
	 * Variables and heap nodes keep a single outgoing link, since their old edges are cleared
	 * before linking to y; special vertices (type 1) are not cleared, so their edges accumulate.
	 */
	public void link(GNode x, GNode y) {
		if (x.getType()!=1) {
			graph.removeAllEdges(new ArrayList<GEdge>(graph.outgoingEdgesOf(x)));
		}
		edgeSequence++;
		GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
		addEdge(x, y, e);
	}
	
	/**
	 * Sets x's right link (type 3) while keeping its left edge object; any other outgoing edge,
	 * such as the initial link to nUndefined, is dropped. Does nothing unless x is a heap node.
	 */
	public void linkRight(GNode x, GNode y) {
		if (x.getType()!=4) return;
		GEdge eL = null;
		GEdge eR = null;
		for (GEdge e1:graph.outgoingEdgesOf(x)) {
			if (e1.getType()==2) eL = e1;
			if (e1.getType()==3) eR = e1;
		}
		graph.removeAllEdges(new ArrayList<GEdge>(graph.outgoingEdgesOf(x)));
		if (eL!=null) {
			addEdge(x, graph.getEdgeTarget(eL), eL);
		}
		edgeSequence++;
		eR = new GEdge(3,""+edgeSequence,""+edgeSequence);
		addEdge(x, y, eR);
	}

	/**
	 * Mirror of linkRight: keeps the right edge, drops any other, and replaces the left link.
	 */
	public void linkLeft(GNode x, GNode y) {
		if (x.getType()!=4) return;
		GEdge eL = null;
		GEdge eR = null;
		for (GEdge e1: graph.outgoingEdgesOf(x)) {
			if (e1.getType()==2) eL = e1;
			if (e1.getType()==3) eR = e1;
		}
		graph.removeAllEdges(new ArrayList<GEdge>(graph.outgoingEdgesOf(x)));
		if (eR!=null) {
			addEdge(x, graph.getEdgeTarget(eR), eR);
		}
		edgeSequence++;
		eL = new GEdge(2,""+edgeSequence,""+edgeSequence);
		addEdge(x, y, eL);
	}
	
	// look for specific nodes
	
	public GNode findVariable(String name) {
		// Linear search by label that returns the first match, or null.
		for (GNode n:variables) {
			if (n.getLabel().equals(name)) return n;
		}
		return null;
	}
	
	/**
	 * Returns the target of the last outgoing edge the graph iterates, or null for a null x or no
	 * edges, so it is meant for vertices with a single outgoing edge, as link leaves them.
	 */
	public GNode findNext(GNode x){
		GNode y = null;
		if (x!=null) {
			for (GEdge e:graph.outgoingEdgesOf(x)) y = graph.getEdgeTarget(e);
		}
		return y;
	}
	
	/**
	 * Target of x's type 3 (right) edge, or null when there is none.
	 */
	public GNode findNextRight(GNode x) {
		GNode y = null;
		if (x!=null) {
			for (GEdge e1:graph.outgoingEdgesOf(x)) {
				GNode z = graph.getEdgeTarget(e1);
				if (e1.getType()==3) {
					y = z;
				}
			}
		}		
		return y;
	}
	
	public GNode findNextLeft(GNode x) {
		GNode y = null;
		if (x!=null) {
			for (GEdge e1:graph.outgoingEdgesOf(x)) {
				GNode z = graph.getEdgeTarget(e1);
				if (e1.getType()==2) {
					y = z;
				}
			}
		}		
		return y;
	}
		
	// fancy visualization
	
	public String partialDOT() {
		// Emits only the body of a DOT graph, without the digraph header or braces. Every vertex
		// name is "n" plus its id, so variable p becomes np and node n3 becomes nn3, the same
		// names the edge lines use.
		StringBuilder sb = new StringBuilder();
		sb.append("  rankdir=LR;\n");
		// The deleted marker and the variables share the top rank and the other specials the
		// bottom, so heap nodes are laid out between them from left to right.
		sb.append("  {rank=min;\n");
		// deleted
		sb.append("  n"+nDeletedNodes.getId()+" [fixedsize=true,fontsize=40,label=\""+nDeletedNodes.getLabel()+"\",shape=hexagon];\n");
		for (GNode v:variables) {
			sb.append("  n"+v.getId()+" [fixedsize=true,fontsize=40,label=\""+v.getLabel()+"\"];\n");
		}
		sb.append("  }\n");
		for (GNode v:nodes) {
			sb.append("  n"+v.getId()+" [fixedsize=true,fontsize=40,label=\""+v.getLabel()+"\",shape=box];\n");
		}
		for (GNode v:deletedNodes) {
			sb.append("  n"+v.getId()+" [fixedsize=true,fontsize=40,label=\""+v.getLabel()+"\",shape=box];\n");
		}
		// rank max
		sb.append("  {rank=max;\n");
		// garbage
		sb.append("  n"+nGarbage.getId()+" [fixedsize=true,fontsize=40,label=\""+nGarbage.getLabel()+"\",shape=hexagon];\n");
		// undefined
		sb.append("  n"+nUndefined.getId()+" [fixedsize=true,fontsize=40,label=\""+nUndefined.getLabel()+"\",shape=hexagon];\n");
		// null
		sb.append("  n"+nNull.getId()+" [fixedsize=true,fontsize=40,label=\""+nNull.getLabel()+"\",shape=hexagon];\n");
		sb.append("  }\n");

		// Edges are written without labels or types, so left and right links look alike.
		for (GEdge e:graph.edgeSet()) {
			sb.append("  "+"n"+graph.getEdgeSource(e).getId()+" -> n"+graph.getEdgeTarget(e).getId()+";\n");
		}
		return sb.toString();
	}
	
	/**
	 * This getter and the three below return the live graph and vectors, not copies, so changes
	 * made through them bypass addEdge and the matching updates to the other fields.
	 */
	public DirectedPseudograph<GNode,GEdge> getGraph() {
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
	
	// check isomorphism and gather all variable mappings
	public boolean isIsomorphic(StateSpace otherSpace) {
		// Builds an inspector over both whole graphs, with eqComparator deciding which vertices
		// may correspond and no edge comparator passed.
		return (AdaptiveIsomorphismInspectorFactory.
				createIsomorphismInspectorByType(0, 
				this.graph, 
				otherSpace.graph,
				eqComparator,
				null)).isIsomorphic();
	}
	
	/**
	 * Returns null when the graphs are not isomorphic. Each isomorphism found yields one mapping
	 * from this space's variable labels to the labels of the matching vertices in otherSpace; a
	 * mapping is empty only when there are no variables, and then it is left out.
	 */
	public Vector<VariableMapping> variableMappings(StateSpace otherSpace) {
		GraphIsomorphismInspector iso = AdaptiveIsomorphismInspectorFactory.
				createIsomorphismInspectorByType(0, 
				this.graph, otherSpace.graph,eqComparator, null);
		if (!iso.isIsomorphic()) return null;
		Vector<VariableMapping> v = new Vector<VariableMapping>();
		while (iso.hasNext()) {
			IsomorphismRelation<GNode, DefaultEdge> x = (IsomorphismRelation<GNode, DefaultEdge>) iso.next();
			VariableMapping map = new VariableMapping();
			for (GNode var:variables) {
				map.mapVariables(var.getLabel(), (x.getVertexCorrespondence(var, true)).getLabel());
			}
			if (!map.isEmpty()) v.add(map);
		}
		return v;
	}
	
	public Vector<String> variableList() {
		Vector<String> result = new Vector<String>();
		for (GNode v:variables) result.add(v.getLabel());
		return result;
	}
	
	public Vector<String> notTemporaryVariableList() {
		// Returns a copy, so callers cannot change this space's list.
		return new Vector<String>(notTemporary);
	}
	
	/**
	 * Builds feedback relations for variables and live nodes: existence, entity type, content for
	 * nodes, and pointsTo using findNext's target. Deleted nodes are not described, and the
	 * specials only get an entity type, under the same ids pointsTo uses; a fresh variable p gives
	 * pointsTo(p, undefined).
	 */
	public FRelationSet fRelations() {
		FRelationSet result = new FRelationSet();
		for (GNode v:variables) {
			// add exists(id)
			result.add(new FRelation(FRelation.EXISTS,v.getId(),null));
			// add entityType(id,"variable")
			result.add(new FRelation(FRelation.ENTITY_TYPE,v.getId(),FRelation.TYPE_VARIABLE));
			// next
			GNode next = findNext(v);
			if (next!=null) {
				// add pointsTo(id,id)
				result.add(new FRelation(FRelation.POINTS_TO,v.getId(),next.getId()));
			}
		}
		for (GNode n:nodes) {
			// add exists(id)
			result.add(new FRelation(FRelation.EXISTS,n.getId(),null));
			// add entityType(id,"node")
			result.add(new FRelation(FRelation.ENTITY_TYPE,n.getId(),FRelation.TYPE_NODE));
			// content
			result.add(new FRelation(FRelation.CONTENT,n.getId(),n.getLabel()));
			// next
			GNode next = findNext(n);
			if (next!=null) {
				// add pointsTo(id,id)
				result.add(new FRelation(FRelation.POINTS_TO,n.getId(),next.getId()));
			}
		}
		// add special identifiers: null, undefined, garbage
		result.add(new FRelation(FRelation.ENTITY_TYPE,"null",FRelation.TYPE_SPECIAL));	
		result.add(new FRelation(FRelation.ENTITY_TYPE,"garbage",FRelation.TYPE_SPECIAL));	
		result.add(new FRelation(FRelation.ENTITY_TYPE,"undefined",FRelation.TYPE_SPECIAL));	
		// return
		return result;
	}
	
	/**
	 * Adds e only if source has no edge of the same type to a vertex with the same id (compared
	 * ignoring case), so repeated links do not pile up, and returns whether it was added. Edges of
	 * different types between the same pair are allowed.
	 */
	public boolean addEdge(GNode source, GNode target, GEdge e) {
		boolean sameTypeNotExist = true;
		List<GEdge> links = new ArrayList<GEdge>();
		for (GEdge e1:graph.outgoingEdgesOf(source)) {
			if (graph.getEdgeTarget(e1).getId().equalsIgnoreCase(target.getId())) links.add(e1);
		}
		for (GEdge e1:links) {
			if (e1.getType()==e.getType()) sameTypeNotExist = false;
		}
		if (sameTypeNotExist) graph.addEdge(source, target, e);
		return sameTypeNotExist;
	}
	
	/**
	 * Labels are gathered first and removed in a second loop because removeVariable changes
	 * variables, which cannot be modified while a for-each loop runs over it.
	 */
	public void removeLocalPointers(Vector<String> globalVariables) {
		Vector<String> pointers = new Vector<String>();
		for (GNode v:variables) {
			if(!globalVariables.contains(v.getLabel())) {
				pointers.add(v.getLabel());
			}
		}
		for (String l:pointers) removeVariable(l);
	}
	
	/**
	 * Re-adds the non-global variables of s. A pointer is restored only when its old target id is
	 * among this space's current nodes. The edge then goes to that current node, which may carry
	 * a label changed by the callee.
	 */
	public void reloadLocalPointers(StateSpace s, Vector<String> globalVariables) {
		for (GNode v:s.getVariables()) {
			if (!globalVariables.contains(v.getLabel())) {
				GNode currentPointer = addVariable(v.getLabel());
				GNode previousContent = s.findNext(v);
				if (previousContent!=null) {
					GNode currentContent = null;
					for (GNode n:getNodes()) {
						// Matches by id rather than by object, since s holds its own node objects;
						// case is ignored and the last match wins.
						if (n.getId().equalsIgnoreCase(previousContent.getId())) currentContent = n;
					}
					if (currentContent!=null) {
						edgeSequence++;
						GEdge e = new GEdge(1,""+edgeSequence,""+edgeSequence);
						addEdge(currentPointer, currentContent, e);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return getGraph().toString();
	}	
	
	/**
	 * Both counters only grow; each new node takes the next nodeSequence value in its id, and each
	 * new edge takes the next edgeSequence value as both its id and its label.
	 */
	private int nodeSequence = 0;
	private int edgeSequence = 0;
	
	/**
	 * These vectors are kept in step with graph: every vertex listed here is also a vertex of the
	 * graph.
	 */
	private Vector<GNode> variables;
	private Vector<GNode> nodes;
	private Vector<GNode> deletedNodes;
	/**
	 * Names whose variables are created as type 2 instead of 3; the renaming constructor renames
	 * entries here too.
	 */
	private Vector<String> notTemporary;
	
	/**
	 * One comparator is shared by every isomorphism check in every space.
	 */
	private static GListEquivalenceComparator eqComparator = new GListEquivalenceComparator();

}
