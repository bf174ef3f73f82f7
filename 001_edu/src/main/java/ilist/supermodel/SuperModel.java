package ilist.supermodel;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints.Evaluator;

import ilist.misc.StatisticalAggregator;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;
import ilist.model.VariableMapping;
import ilist.model.VariableNameGenerator;
import ilist.statement.NoOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.jgrapht.GraphPath;
import org.jgrapht.Graphs;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.KShortestPaths;
import org.jgrapht.graph.AsUndirectedGraph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.traverse.BreadthFirstIterator;
import org.jgrapht.traverse.DepthFirstIterator;

// A superstructure is a structure where states and state connections have probabilities.
// A superstructure is a state structure where goodness, probability, etc are computed.

public class SuperModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SuperModel(String id) 
	{
		this.id = id;
		// ROOT and SUCCESS exist from the start, so goodness and path searches always have both
		// endpoints.
		graph = new DefaultDirectedWeightedGraph<SNode, SEdge>(SEdge.class);
		graph.addVertex(ROOT);
		graph.addVertex(SUCCESS);
		// The view reflects the live graph, so later vertex additions are visible to searches.
		graphUndirectedView = new AsUndirectedGraph<SNode, SEdge>(graph);
		solutionPaths = new HashMap<String, SolutionPath>();
		sessionStats = new HashMap<String, SessionStats>();
		sessionSet = new TreeSet<String>();
		sessionList = new ArrayList<String>();
		variableNameGenerator = new VariableNameGenerator();
	}
	
	public SuperModel(SuperModel other)
	{
		id = other.id;
		graph = (DefaultDirectedWeightedGraph<SNode, SEdge>) other.graph.clone();
		graphUndirectedView = new AsUndirectedGraph<SNode, SEdge>(graph);
		ROOT = other.ROOT;
		SUCCESS = other.SUCCESS;
		START = other.START;
		SUBMIT = other.SUBMIT;
		firstState = other.firstState;
		solutionPaths = new HashMap<String, SolutionPath>(other.solutionPaths);
		sessionStats = new HashMap<String, SessionStats>(other.sessionStats);
		sessionSet = new TreeSet<String>(other.sessionSet);
		sessionList = new ArrayList<String>(other.sessionList);
		variableNameGenerator = new VariableNameGenerator(other.variableNameGenerator);
	}
	
	public void start(String session, long timestamp, LinkedListModel model)
	{
		// Every start, add, undo and redo event adds 1, making this the denominator of the
		// relative goodness mass.
		frequencyMass += 1;
		
		// The set gives fast lookup, while the list keeps sessions in first-seen order without
		// duplicates.
		if (!sessionSet.contains(session))
		{
			sessionSet.add(session);
			sessionList.add(session);
		}
		
		SolutionPath path = getCurrentSolutionPath(session);
		
		// One first state and one START action are shared by all sessions. Later starts only raise
		// their frequencies.
		if (firstState == null)
		{
			// first ever START event
			
			firstState = new StateNode(model);
			graph.addVertex(START);
			graph.addVertex(firstState);
			connect(ROOT, START, firstState);
		}
		else
		{
			START.increaseFrequency();
			firstState.increaseFrequency();
		}
		
		StateNode lastState = path.getLastState();
		// Restarting a session that already has states counts as an undo of its last state.
		if (lastState != null) lastState.increaseUndoCount();
		path.start(timestamp, firstState);
	}
	
	public void add(String session, long timestamp, ActionNode action, LinkedListModel model)
	{
		addCount++;
		frequencyMass += 1;
		
		// create state for model
		StateNode state = new StateNode(model);
		
		SolutionPath path = getCurrentSolutionPath(session);
		SNode lastState = path.getLastState();
		// With no previous state (first add of a session), the search and the new edges both start
		// at ROOT.
		if (lastState == null) lastState = ROOT;
		
		// find an isomorphic existing state
		StateNode mappedState = null;
		Vector<VariableMapping> mappings = null;
		VariableMapping uniqueMapping = null;
		
		// breadth-first search from the last state, stopping at the first isomorphic state
		BreadthFirstIterator<SNode, SEdge> graphIterator = new BreadthFirstIterator<SNode, SEdge>(graphUndirectedView, lastState);
		
		while (graphIterator.hasNext())
		{
			SNode n = graphIterator.next();
			if (!(n instanceof StateNode)) continue;
			isomorphismCheckCount++;
			
			// state isomorphism check
			mappings = state.variableMappings((StateNode)n);
			if (mappings != null)
			{
				// match
				matchedStateNodeCount++;
				mappedState = (StateNode)n;
				// pick a single mapping among the candidates
				uniqueMapping = path.disambiguateMapping(mappings);
				break;
			}	
		}
		
		if (mappedState == null)
		{
			// add new state
			getCurrentSessionStats(session).incNotMatchedStates();
			
			// extend the last mapping with fresh names for the new variables
			uniqueMapping = VariableMapping.integrateWithNewNames(path.getLastMapping(), state.variableList(), state.notTemporaryVariableList(), variableNameGenerator);
			
			mappedState = new StateNode(state, uniqueMapping);
			
			// evaluate the model at this state
			model.setFinal(true);
			// The model is flagged final before the evaluator judges it as a solution.
			boolean isCorrectSolution = Evaluator.getInstance().evaluate(model);
			mappedState.setCorrectSolution(isCorrectSolution);
			
			graph.addVertex(mappedState);
			
			if (isCorrectSolution)
			{
				// SUBMIT is shared by all correct states. It is added on the first correct state,
				// and later ones only raise its frequency.
				if (!graph.containsVertex(SUBMIT)) {
					graph.addVertex(SUBMIT);
				}
				else SUBMIT.increaseFrequency();
				// connect adds each edge only if it is missing, so reaching SUCCESS from an
				// already linked state creates no duplicate edges.
				connect(mappedState, SUBMIT, SUCCESS);
				SUCCESS.increaseFrequency();
			}
		}
		else
		{
			getCurrentSessionStats(session).incMatchedStates();
			mappedState.increaseFrequency();
		}	
		
		ActionNode mappedAction = new ActionNode(action, uniqueMapping);
		
		// check if an equivalent action from last state already exists
		boolean foundMatchingAction = false;
		
		// only the direct predecessors of mappedState need to be checked
		for (SEdge e : graph.incomingEdgesOf(mappedState))
		{
			SNode n = graph.getEdgeSource(e);
			
			boolean originatesFromLastState = false;
			// n is an action node between two states. It counts only if one of its incoming edges
			// comes straight from lastState, so equivalent actions reached from other states are
			// not reused.
			for (SEdge e1 : graph.incomingEdgesOf(n))
			{
				if (graph.getEdgeSource(e1) == lastState)
				{
					originatesFromLastState = true;
					break;
				}	
			}
			
			ActionNode a;
			// The instanceof check guards the cast. Only action nodes are reused, and the
			// assignment inside the condition keeps the cast result.
			if (originatesFromLastState && n instanceof ActionNode && (a=(ActionNode)n).isEquivalent(mappedAction))
			{
				// a leads from lastState to mappedState and is equivalent to the new action
				matchedActionNodeCount++;
				mappedAction = a; // return a to outer scope
				foundMatchingAction = true;
				break;
			}	
		}
		
		if (!foundMatchingAction)
		{
			// add new action
			getCurrentSessionStats(session).incNotMatchedActions();
			graph.addVertex(mappedAction);
		}
		else
		{
			getCurrentSessionStats(session).incMatchedActions();
			mappedAction.increaseFrequency();
		}	
		
		// connect adds the edges only if they are missing
		if (lastState != null) 
			connect(lastState, mappedAction, mappedState);
		else
			connect(ROOT, mappedAction, mappedState);
		
		// This must run before the timetable update, since getPenultimateState and getTimeLag
		// refer to the step just added.
		path.add(timestamp, action, state, uniqueMapping, mappedAction, mappedState);
		
		// update timetables
		
		StateNode s0 = path.getPenultimateState();
		if (s0 != null)
		{
			// s0 is null on the first step of a path, so there is no exit time to record.
			s0.addTimeToExit(path.getTimeLag());	// time elapsed from previous state
		}
		mappedState.addUndoUncertainty(path.getUndoBehavior()); // state entry uncertainty
	}
	
	public void undo(String session, long timestamp)
	{
		frequencyMass += 1;
		SolutionPath path = getCurrentSolutionPath(session);
		StateNode s0 = path.getLastState();
		// s0 must be read before the undo and s1 after it. Exit time is charged to the state being
		// left.
		path.undo(timestamp);
		StateNode s1 = path.getLastState();
		s1.increaseFrequency(); // this supermodel state is visited again
		
		// update timetables
		s0.addTimeToExit(path.getTimeLag());
		
		s1.addUndoUncertainty(path.getUndoBehavior());
		s1.increaseUndoCount();
	}
	
	public void redo(String session, long timestamp)
	{
		frequencyMass += 1;
		SolutionPath path = getCurrentSolutionPath(session);
		StateNode s0 = path.getLastState();
		// As with undo, s0 is the state left and s1 the state re-entered after the redo step.
		path.redo(timestamp);
		ActionNode redoAction = path.getLastAction();
		redoAction.increaseFrequency();
		StateNode s1 = path.getLastState();
		s1.increaseFrequency(); // this supermodel state is visited again
		
		// update timetables
		s0.addTimeToExit(path.getTimeLag());
		
		s1.addUndoUncertainty(path.getUndoBehavior());
		s1.increaseUndoCount();
	}
	
	private void connect(SNode s1, ActionNode a, SNode s2)
	{
		SEdge e1 = graph.getEdge(s1, a);
		if (e1 == null) 
			e1 = graph.addEdge(s1, a);
		
		SEdge e2 = graph.getEdge(a, s2);
		if (e2 == null) 
			e2 = graph.addEdge(a, s2);
	}
	
	// returns the current solution path for the selected session
	public SolutionPath getCurrentSolutionPath(String session)
	{
		SolutionPath path = solutionPaths.get(session);
		if (path == null)
		{
			path = new SolutionPath(session, id);
			solutionPaths.put(session, path);
		}
		return path;
	}
	
	public SessionStats getCurrentSessionStats(String session)
	{
		SessionStats stats = sessionStats.get(session);
		if (stats == null)
		{
			stats = new SessionStats(session);
			sessionStats.put(session, stats);
		}
		return stats;
	}
	
	// updates probabilistic and statistical diagnosis
	public void updateProbabilisticValues()
	{
		// edge probabilities (outgoing connections)
		computeEdgeProbabilities();
		
		// node goodness
		computeNodeGoodness();
		
		// if the state is not final and no goodness is present, it's a critical state (where a step in the wrong direction may compromise the solution)
		computeNodeCriticality();
		
		// gradient of goodness along the best path
		computeBestPathGoodnessDifferential();
		
		// reset undo counts
		resetUndoCounts();
		
		// frequency stats
		computeFrequencyStats();
	}
	
	// outgoing edges probability
	private void computeEdgeProbabilities()
	{
		for (SNode v : graph.vertexSet())
		{
			if (v instanceof StateNode)
			{
				// outgoing edges are action probabilities

				// add up frequencies of all actions
				double totalActionFreq = 0.0;
				for (SEdge e : graph.outgoingEdgesOf(v))
					totalActionFreq += graph.getEdgeTarget(e).getFrequency();
				
				// compute frequency ratio for each action
				for (SEdge e : graph.outgoingEdgesOf(v))
				{
					double actionFreq = graph.getEdgeTarget(e).getFrequency();
					// edge weight is by definition -ln(probability)
					double w = -Math.log(actionFreq / totalActionFreq);
					graph.setEdgeWeight(e, w);
				}
			}
			else
			{
				// edges leaving non-state nodes have probability 1
				for (SEdge e : graph.outgoingEdgesOf(v))
					graph.setEdgeWeight(e, 0.0);
			}
		}
	}
	
	// goodness
	private void computeNodeGoodness()
	{
		for (SNode v : graph.vertexSet())
		{
			if (v instanceof StateNode)
			{
				StateNode s = (StateNode)v;
				
				// compute k best solutions from state v to success
				KShortestPaths<SNode, SEdge> pathFinder = new KShortestPaths<SNode, SEdge>(graph, s, 10);
				List<GraphPath<SNode, SEdge>> paths = pathFinder.getPaths(SUCCESS);
				
				// goodness is the sum of all path probabilities
				double nodeGoodness = 0.0;
				if (paths != null)
				for (GraphPath<SNode, SEdge> p : paths)
				{
					// path weight is -ln(p), see computeEdgeProbabilities
					double d = Math.exp(-p.getWeight());
					nodeGoodness += d;
				}
				s.setGoodness(nodeGoodness);
				
				// add to total goodness mass
				goodnessMass += s.getGoodnessMass();
			}
			else if (v instanceof SpecialNode)
			{
				// SUCCESS has no outgoing paths of its own, so special nodes are given goodness 1
				// directly.
				v.setGoodness(1);
			}
		}
		
		// actions have the goodness of their target state
		for (SNode v : graph.vertexSet())
		{
			if (v instanceof ActionNode)
				for (SEdge e : graph.outgoingEdgesOf(v))
				{
					double g = graph.getEdgeTarget(e).getGoodness();
					v.setGoodness(g);
				}
		}
	}

	// criticality
	private void computeNodeCriticality()
	{
		for (SNode v : graph.vertexSet())
			if (v instanceof StateNode)
			{
				StateNode currentState = (StateNode)v;
				double criticality = 0.0;
				for (SEdge e1 : graph.outgoingEdgesOf(currentState))
				{				
					SNode n1 = graph.getEdgeTarget(e1);
					
					//// actions //////////////////////////////////////////////////////
					if (n1 instanceof ActionNode)
					{
						ActionNode action = (ActionNode)n1;
						for (SEdge e2 : graph.outgoingEdgesOf(action))
						{
							// move to next state
							SNode n2 = graph.getEdgeTarget(e2);
							if (n2 instanceof StateNode)
							{
								//// states ///////////////////////////////////////////////
								StateNode nextState = (StateNode)n2;
								
								double goodness = nextState.getGoodness();
								// sum the probabilities of actions leading to states with no goodness
								if (goodness == 0.0)
								{
									// e1 runs from the state to the action, so this is the
									// action's probability. For example, weight 0.693 gives 0.5.
									double probability = Math.exp(-graph.getEdgeWeight(e1));
									criticality += probability;
								}
							}
						}
					}
				}
				currentState.setCriticality(criticality);
			}
	}

	// statistics about best path: changes in goodness
	private void computeBestPathGoodnessDifferential()
	{
		// compute best solution
		KShortestPaths<SNode, SEdge> pathFinder = new KShortestPaths<SNode, SEdge>(graph, ROOT, 1);
		List<GraphPath<SNode, SEdge>> paths = pathFinder.getPaths(SUCCESS);
				
		// A null result means SUCCESS is not reachable from ROOT, so no differentials are
		// recorded.
		if (paths == null) return;
		
		GraphPath<SNode, SEdge> path = paths.get(0);
		List<SNode> vPath = Graphs.getPathVertexList(path);
		
		ArrayList<StateNode> statePath = new ArrayList<StateNode>();
		
		for (SNode v : vPath)
		{
			if (v instanceof StateNode)
			{
				statePath.add((StateNode)v);
				v.setOnBestPath(true);
			}
		}
		
		// Each consecutive state pair adds one sample. For example, goodness values 0.2 and 0.5
		// add 0.3.
		for (int i=1; i<statePath.size(); i++)
		{
			StateNode s0 = statePath.get(i-1);
			StateNode s1 = statePath.get(i);
			double gs0 = s0.getGoodness();
			double gs1 = s1.getGoodness();
			double d = gs1 - gs0;
			bestPathGoodnessDifferential.addSample(d);
		}		
	}
	
	// reset undo counts of all nodes
	private void resetUndoCounts()
	{
		// This runs after criticality and the other passes, so undo counts gathered since the last
		// update are consumed and restarted from zero.
		for (SNode s : graph.vertexSet()) s.resetUndoCount();
	}
	
	// frequency statistics
	private void computeFrequencyStats()
	{
		// Cleared first so repeated updates don't accumulate samples from earlier passes.
		frequencyStats.clear();
		for (SNode s : graph.vertexSet())
		{
			if (s instanceof StateNode) frequencyStats.addSample(s.getFrequency());
		}
	}
	
    /**
     * Produces Graphviz/DOT Script
     * 
     *  sudo apt-get install graphviz
     *  dot -Tsvg -omodel.svg model.dot
     */
	@Override
	public String toString()
	{
		HashMap<SNode, Integer> nodeIDs = new HashMap<SNode, Integer>();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("digraph supermodel" + id + " {\n");
		
		// depth first iterator
		DepthFirstIterator<SNode, SEdge> graphIterator = new DepthFirstIterator<SNode, SEdge>(graph, ROOT);
		
		int nodeNumber = 0;
		while (graphIterator.hasNext())
		{
			nodeNumber++;
			SNode v=graphIterator.next();
			// Nodes are numbered in depth-first order from ROOT. The same numbers are used for
			// edges and state details below, so only nodes reachable from ROOT get IDs.
			nodeIDs.put(v, nodeNumber);
			sb.append("  " + v.dotNodeDefinition(nodeNumber) + "\n");
		}
		
		sb.append("\n");
		
		
		for (SEdge e : graph.edgeSet())
		{
			SNode source = graph.getEdgeSource(e);
			SNode target = graph.getEdgeTarget(e);
			
			double weight = graph.getEdgeWeight(e); // weight = -ln p
			weight = Math.exp(-weight);				// p = exp(-weight)
			
			// Edges leaving actions have probability 1 and are drawn without a label.
			if (source instanceof ActionNode)
				sb.append(String.format(" %s -> %s [penwidth=3," + "arrowsize=2,weight=100];\n", 
						source.dotNodeID(nodeIDs.get(source)), 
						target.dotNodeID(nodeIDs.get(target))));
			else
				sb.append(String.format(" %s -> %s [penwidth=3," + "arrowsize=2,fontsize=40,label=\"%.2f\",weight=%.2f];\n", 
						source.dotNodeID(nodeIDs.get(source)), 
						target.dotNodeID(nodeIDs.get(target)), 
								weight,
								1+weight*10));
		}
				
		sb.append("}\n");
		
		for (SNode v : graph.vertexSet())
			if (v instanceof StateNode)
			{
				StateNode n = (StateNode)v;
				double nodeStrength = 1;
				sb.append("\n" + n.toDOT(nodeIDs.get(v), nodeStrength));
			}
		
		return sb.toString();
	}
	
	/**
	 * Prints model statistic diagnosis
	 */
	public void printStatistics()
	{
		System.out.println("----- SuperModel statistics -----");
		System.out.println("ID:                   " + id);
		System.out.println("add count:            " + addCount);
		System.out.println("isomorphism checks:   " + isomorphismCheckCount);
		// If addCount is 0, these double divisions print NaN instead of failing.
		System.out.println("avg isoCheck / add:   " + ((double)isomorphismCheckCount) / addCount);
		System.out.println("matched state count:  " + matchedStateNodeCount);
		System.out.println("matched state ratio:  " + ((double)matchedStateNodeCount) / addCount);
		System.out.println("matched action count: " + matchedActionNodeCount);
		System.out.println("matched action ratio: " + ((double)matchedActionNodeCount) / addCount);
		int nStates = 0, nActions = 0;
		for (SNode v : graph.vertexSet())
		{
			if (v instanceof StateNode) nStates++;
			else if (v instanceof ActionNode) nActions++;
		}
		System.out.println("# states:  " + nStates);
		System.out.println("# actions: " + nActions);
		System.out.println("# START:   " + START.getFrequency());
		System.out.println("# SUCCESS: " + SUCCESS.getFrequency());
		System.out.println("Frequency mass:    " + frequencyMass);
		System.out.println("Goodness mass:     " + goodnessMass);
		// This is the goodness mass summed over updates, relative to all recorded events.
		System.out.println("Rel goodness mass: " + goodnessMass / frequencyMass);
		System.out.println("----- End statistics ------------");
	}
	
	/**
	 * Prints lines of statistic data about states, for machine processing
	 */
	public void printStates()
	{
		System.out.println("model,state,frequency,goodness,criticality,bestpath,correctsolution,meantime,sdtime,meanundo,sdundo");
		DepthFirstIterator<SNode, SEdge> graphIterator = new DepthFirstIterator<SNode, SEdge>(graph, ROOT);
		
		int nodeNumber = 0;
		while (graphIterator.hasNext())
		{
			nodeNumber++;
			SNode v=graphIterator.next();
			if (v instanceof StateNode)
			{
				StateNode s = (StateNode)v;
				System.out.println("M" + id + ",S" + nodeNumber + "," + s.getFrequency() + "," + s.getGoodness() + "," + s.getCriticality() + "," + s.isOnBestPath() + "," + s.isCorrectSolution() +
						"," + s.meanTimeToExit() + "," + s.stdevTimeToExit() + "," + s.meanUndoUncertainty() + "," + s.stdevUndoUncertainty());				
			}
		}
	}


	
	public String getId()
	{
		return id;
	}
	
	public Vector<SolutionPath> getSolutionPaths()
	{
		Vector<SolutionPath> v = new Vector<SolutionPath>();
		// sort solutions by session ids, from first to last
		TreeSet<String> sessions = new TreeSet<String>(solutionPaths.keySet());
		for (String s : sessions)
			v.add(solutionPaths.get(s));
		return v;
	}
	
	public void forgetSolutionPaths()
	{
		// The graph and session list keep everything learned, and only per-session paths and stats
		// are dropped.
		solutionPaths.clear();
		sessionStats.clear();
	}
	
	public double getBestPathGoodnessDifferentialMean()
	{
		return bestPathGoodnessDifferential.mean();
	}
	public double getBestPathGoodnessDifferentialStdev()
	{
		return bestPathGoodnessDifferential.stdev();
	}

	public ArrayList<String> getSessionList()
	{
		return sessionList;
	}

	public ArrayList<ActionRecord> futureActions(String session)
	{
		SolutionPath path = getCurrentSolutionPath(session);
		StateNode currentState = path.getLastState();
		StateSpace currentStudentState = path.getLastRawState().getStateSpace();
		// The stored mapping is inverted to translate model variables back into the student's
		// names.
		VariableMapping currentMapping = path.getLastMapping().inverseMapping();
		
		//// actions //////////////////////////////////////////////////////
		ArrayList<ActionRecord> actions = new ArrayList<ActionRecord>();
		
		for (SEdge e1 : graph.outgoingEdgesOf(currentState))
		{				
			SNode n1 = graph.getEdgeTarget(e1);
			if (n1 instanceof ActionNode)
			{
				ActionNode action = (ActionNode)n1;
				for (SEdge e2 : graph.outgoingEdgesOf(action))
				{
					// move to next state
					SNode n2 = graph.getEdgeTarget(e2);
					if (n2 instanceof StateNode)
					{
						StateNode futureState = (StateNode)n2;
						ActionRecord actRec = new ActionRecord();
						actRec.modelState1 = currentState;
						actRec.studentState1 = currentStudentState;
						actRec.action = action;
						actRec.probability = Math.exp(-graph.getEdgeWeight(e1));
						actRec.mapping = VariableMapping.integrateWithIdentity(currentMapping, futureState.variableList());
						actRec.mapping.changeUnfriendlyValues();
						actRec.modelState2 = futureState;
						actRec.studentState2 = new StateSpace(futureState.getStateSpace(), actRec.mapping);
						
						// harmonic mean of action probability and future state goodness
						double goodness = futureState.getGoodness();
						// For example, probability 0.5 and goodness 0.25 give 2*0.125/0.75 ≈
						// 0.333. If both are 0, the result is 0/0, which is NaN.
						actRec.fgoodness = 2*actRec.probability*goodness / (actRec.probability+goodness);
						
						actions.add(actRec);
					}
				}
			}
		}
		
		return actions;
	}
	
	public double getFrequencyMass()
	{
		return frequencyMass;
	}
	public double getGoodnessMass()
	{
		return goodnessMass;
	}
	
    private StatisticalAggregator bestPathGoodnessDifferential = new StatisticalAggregator();

	// identification
	protected String id;
	
	// graph and its undirected view (used for performing structure queries)
	protected DefaultDirectedWeightedGraph<SNode, SEdge> graph;
	private UndirectedGraph<SNode, SEdge> graphUndirectedView;
	
	private SpecialNode ROOT = new SpecialNode("START", "cyan");
	private SpecialNode SUCCESS = new SpecialNode("SUCCESS", "cyan");
	private ActionNode START = new ActionNode(new NoOp("START"));
	private ActionNode SUBMIT = new ActionNode(new NoOp("SUCCESS"));
	private StateNode firstState = null;

    // all solution paths
    private HashMap<String, SolutionPath> solutionPaths;
    private HashMap<String, SessionStats> sessionStats;
    private TreeSet<String> sessionSet;
    private ArrayList<String> sessionList;

    // statistics: add() command
    private int addCount = 0;
	private int isomorphismCheckCount = 0;
    private int matchedStateNodeCount = 0;
    private int matchedActionNodeCount = 0;

    // id generator
	private VariableNameGenerator variableNameGenerator;
	
	// frequency mass
	private double frequencyMass = 0.0;
	private double goodnessMass = 0.0;
    
    // frequency stats
    private StatisticalAggregator frequencyStats = new StatisticalAggregator();

	
}
