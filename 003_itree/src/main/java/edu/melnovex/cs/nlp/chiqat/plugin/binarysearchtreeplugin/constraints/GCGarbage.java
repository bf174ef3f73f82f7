/*
 * Flags each important head whose tree can reach the shared garbage node in a scenario's student
 * state space. The heads list is filled by the base class's relevance check, which must run first.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GEdge;
import itree.model.GNode;
import itree.model.StateSpace;

import org.jgrapht.alg.ConnectivityInspector;

/**
 * GCGarbage ensures that no node ends up with Garbage.
 */
class GCGarbage extends GSSListConstraint
{


	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;
		
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		// The inspector is built once per call and reused for every head in the scenario.
		ConnectivityInspector<GNode, GEdge> inspector = new ConnectivityInspector<GNode, GEdge>(studentSpace.getGraph());
		
		for(String h : heads.elementAt(scenario))
		{		
			GNode n = studentSpace.findVariable(h);
			// A failing head is recorded in badHeads so feedback can name it, and the loop keeps
			// going so that every failing head is listed.
			if(inspector.pathExists(n, StateSpace.nGarbage)) {
				y = false;
				badHeads.elementAt(scenario).add(h);
			}
		}
		
		return y;
	}

	@Override
	public String feedback(int scenario)
	{
		return feedback("ends with garbage.", "end with garbage.", scenario);
	}
}
