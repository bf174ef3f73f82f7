/*
 * Compares, for each important head, the in-order sequence of value-node labels in the student's
 * tree with the same traversal of the ideal tree for that scenario, ignoring case. A head is
 * skipped when a fresh GCLoop reports a loop, so the traversal runs only on loop-free models.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;

/**
 * GCValues ensures that each tree holds the same values, in order, as the ideal solution.
 */
class GCValues extends GSSListConstraint
{
	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;
		
		StateSpace idealSpace = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario);
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		
		for(String h : heads.elementAt(scenario))
		{	
			GNode n1 = idealSpace.findVariable(h);
			GNode n2 = studentSpace.findVariable(h);	
			
			// The loop check spans every scenario of the model, not just this head, so any loop
			// skips every head's value check, and a skipped head counts as passing.
			Constraint c = new GCLoop();
			
			if(c.isRelevant(model) && !c.isSatisfied(model)) {
				//skip values check when loop detected
				continue;
			}
					
			
			String traverseIdeal = treeNodeLabels(idealSpace, idealSpace.findNext(n1), "");
			String traverseStudent = treeNodeLabels(studentSpace, studentSpace.findNext(n2), "");
			
			// Each label gets a leading space, so an ideal tree holding 1, 2 and 3 gives " 1 2 3",
			// and the student's tree must produce the same string up to case.
			if(!traverseIdeal.equalsIgnoreCase(traverseStudent)) {
				y = false;
				badHeads.elementAt(scenario).add(h);
			}
			
		}
		
		return y;
	}
	
	
	
	/*
	 * In-order traversal collecting the labels of value nodes, each preceded by a space.
	 */
	private String treeNodeLabels (StateSpace space, GNode n1, String nodeLables) {
		
		if(n1 == null)
			return "";
		
		GNode leftNode = space.findNextLeft(n1);
		GNode rightNode = space.findNextRight(n1);
		
		String pre = treeNodeLabels(space, leftNode, nodeLables); 
		
		String in = "";
		// Only nodes of type 4 add a label; other nodes are walked through but contribute nothing.
		if(n1.getType() == 4) {
			in = " " + n1.getLabel();
		}
		
		String post = treeNodeLabels(space, rightNode, nodeLables);
		
		return(pre + in + post);	
		
	}

	@Override
	public String feedback(int scenario)
	{
		return feedback("has incorrect values.", "have incorrect values.", scenario);
	}
}
