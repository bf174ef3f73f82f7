package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GEdge;
import itree.model.GNode;
import itree.model.StateSpace;

import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.DirectedPseudograph;

/**
 * GCLost ensures that no node is lost.
 */
class GCLost extends GMultiListConstraint
{
	@Override
	public boolean isRelevant(BinarySearchTreeModel model, int scenario)
	{
		// Relevant whenever the scenario has any node, even if the model is not final.
		if (model.getStateSpaces().elementAt(scenario).getNodes().size() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		StateSpace space = model.getStateSpaces().elementAt(scenario);
		
		//graph of the student's solution in this scenario
		DirectedPseudograph<GNode, GEdge> graph = space.getGraph();
		
		// A node counts as lost when no variable has a directed path to it; an empty variable set
		// makes every node lost.
		for(GNode n : space.getNodes())
		{
			
			boolean reached = false;
			
			// check if the node is reachable from any variable of the state space
			for(GNode h : space.getVariables()) {
				
				// A null result means no path; the path length itself is never used.
				if(DijkstraShortestPath.findPathBetween(graph, h, n) != null) {					
					reached = true;
					break;
				}
			}
			if(!reached) {
				// no variable reaches this node, so it is lost
				return false;
			}
		}
		
		return true;
	}

	@Override
	public String feedback(int scenario)
	{
		return "You have lost one or more nodes.";
	}
}
