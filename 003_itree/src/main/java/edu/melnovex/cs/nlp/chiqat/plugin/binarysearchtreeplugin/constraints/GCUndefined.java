/*
 * Flags each important head whose tree, in a scenario's student state space, connects to the
 * shared undefined node, and records it in badHeads for feedback. The heads list comes from the
 * base class's relevance check.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GEdge;
import itree.model.GNode;
import itree.model.StateSpace;

import org.jgrapht.alg.ConnectivityInspector;

/**
 * GCUndefined ensures that no tree ends with an Undefined.
 */
class GCUndefined extends GSSListConstraint
{
	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;
		
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		ConnectivityInspector<GNode, GEdge> inspector = new ConnectivityInspector<GNode, GEdge>(studentSpace.getGraph());
		
		for(String h : heads.elementAt(scenario))
		{		
			GNode n = studentSpace.findVariable(h);
			// Every head is tested even after a failure, so feedback can name all the heads that
			// fail.
			if(inspector.pathExists(n, StateSpace.nUndefined)) {			
				y = false;
				badHeads.elementAt(scenario).add(h);
			}
		}
		
		return y;
	}

	@Override
	public String feedback(int scenario)
	{
		return feedback("terminates with an undefined pointer.", "terminate with an undefined pointer.", scenario);
	}
}
