/*
 * Compares, per scenario of a final model, the target of each important pointer of the ideal
 * solution in the student's state space against its target in the ideal one. isRelevant fills
 * pointers with the names that exist as variables in the student's space and clears the failure
 * list. isSatisfied then records mismatches in badPointers, which feedback turns into a sentence.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.misc.Util;
import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;

import java.util.Vector;

/**
 * GCPointer ensures that all listed pointers in all scenarios point to what they ought to be.
 */
class GCPointer extends GMultiListConstraint
{
	public GCPointer()
	{
		super();
		
		pointers = new Vector<Vector<String>>();
		badPointers = new Vector<Vector<String>>();

		// One pair of lists is kept per possible scenario, so a scenario index must stay below
		// MAX_SCENARIOS for elementAt to succeed.
		for(int i = 0; i < GCPointer.MAX_SCENARIOS; i++)
		{ 
			pointers.add(new Vector<String>());
			badPointers.add(new Vector<String>());
		}
	}

	@Override
	public boolean isRelevant(BinarySearchTreeModel model, int scenario)
	{
		if(!model.isFinal())
			return false;

		boolean y = false;
		// Clearing here keeps names from an earlier evaluation out of this one's results.
		pointers.elementAt(scenario).clear();
		badPointers.elementAt(scenario).clear();

		for(String pointer : model.getProblem().getIdealSolution().getImportantPointers())
		{
			if(model.getStateSpaces().elementAt(scenario).findVariable(pointer) != null)
			{
				y = true;
				pointers.elementAt(scenario).add(pointer);
			}
		}
		
		return y;
	}
	
	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;
		
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		StateSpace idealSpace = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario);
		for(String pointer : pointers.elementAt(scenario))
		{
			GNode n1 = studentSpace.findNext(studentSpace.findVariable(pointer));
			GNode n2 = idealSpace.findNext(idealSpace.findVariable(pointer));
			// Two targets match only when both are null or both are equal nodes; for example, a
			// null student target against ideal node X is a mismatch.
			if((n1 == null && n2 != null)
				|| (n1 != null && n2 == null)
				|| (n1 != null && n2 != null && !n1.equals(n2)))
			{
				y = false;
				badPointers.elementAt(scenario).add(pointer);
			}
		}
		
		return y;
	}

	@Override
	public String feedback(int scenario)
	{
		// Returns null when nothing failed, so the combined feedback skips this scenario. One name
		// gives the singular sentence, and two or more are joined by Util.englishList.
		int n = badPointers.elementAt(scenario).size();
		if(n == 0)
			return null;
		if(n == 1)
			return "Variable " + badPointers.elementAt(scenario).firstElement() + " points to something wrong.";
		
		return "Variables " + Util.englishList(badPointers.elementAt(scenario)) + " point to something wrong.";
	}
	
	private Vector<Vector<String>> pointers;
	private Vector<Vector<String>> badPointers;
}
