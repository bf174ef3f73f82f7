/*
 * Reports each important head whose tree in the student's state space touches a cycle. From the
 * head variable it walks the findNext chain and, at each node, recursively checks that node's left
 * and right subtrees. A single cycle detector, built once over the scenario's graph, serves every
 * check. A failing head is recorded once and its chain walk stops.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GEdge;
import itree.model.GNode;
import itree.model.StateSpace;

import org.jgrapht.alg.CycleDetector;

/**
 * GCLoop ensures that no scenario contains a loop.
 */
class GCLoop extends GSSListConstraint
{
	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;
		
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		CycleDetector<GNode, GEdge> detector = new CycleDetector<GNode, GEdge>(studentSpace.getGraph());
		
		for(String h : heads.elementAt(scenario))
		{		
			GNode n = studentSpace.findVariable(h);
			
			// The walk starts at the variable node itself, so that node is checked along with its
			// successors.
			while(n != null) {
				if (!checkTreeLoop(detector, studentSpace, n, true)) {
					y = false;
					badHeads.elementAt(scenario).add(h);
					break;
				}
				
				n = studentSpace.findNext(n);
			}
			
		}
		
		return y;
	}
	
	/**
	 * Returns false as soon as any node in the subtree under n lies on a cycle, and a null node
	 * counts as loop-free. A false y argument short-circuits deeper calls once a failure is
	 * already known.
	 */
	private boolean checkTreeLoop(CycleDetector<GNode, GEdge> detector, StateSpace studentSpace, GNode n, boolean y) {
		
		if(y==false) {
			return y;
		}
		
		// A null child is filtered before it reaches the detector.
		if(n != null && detector.detectCyclesContainingVertex(n)) {
			y = false;
			return y;
		}
		
		if (n != null) {
			y = y & checkTreeLoop(detector, studentSpace, studentSpace.findNextLeft(n), y);
			y = y & checkTreeLoop(detector, studentSpace, studentSpace.findNextRight(n), y);
		}
		
		return y;
	}

	@Override
	public String feedback(int scenario)
	{
		return feedback("has a loop.", "have a loop.", scenario);
	}
}
