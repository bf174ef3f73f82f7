/*
 * Base for per-scenario checks on the trees named by the ideal solution's important heads.
 * isRelevant rebuilds, for one scenario, the list of those heads that exist as variables in the
 * student's space. Subclasses' isSatisfied methods walk that list and add failures to badHeads,
 * and feedback turns badHeads into a sentence. The lists are shared state, so for each scenario
 * relevance must run before satisfaction and feedback.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.misc.Util;
import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;

import java.util.Vector;

/**
 * GSSListConstraint is the abstract base class for all
 * multi-scenario constraint classes that operate on the trees named by the important heads in all scenarios.
 */
abstract class GSSListConstraint extends GMultiListConstraint
{
	public GSSListConstraint()
	{
		super();
		
		heads = new Vector<Vector<String>>();
		badHeads = new Vector<Vector<String>>();

		for(int i = 0; i < GSSListConstraint.MAX_SCENARIOS; i++)
		{
			heads.add(new Vector<String>());
			badHeads.add(new Vector<String>());
		}
	}
	
	@Override
	public boolean isRelevant(BinarySearchTreeModel model, int scenario)
	{
		// Both lists are cleared before the final-model test, so a non-final model leaves no stale
		// heads or failures behind.
		heads.elementAt(scenario).clear();
		badHeads.elementAt(scenario).clear();

		if(!model.isFinal())
			return false;

		boolean y = false;
		
		StateSpace studentSolutionSpace = model.getStateSpaces().elementAt(scenario);
		
		for(String h : model.getProblem().getIdealSolution().getImportantHeads())
		{
			if(studentSolutionSpace.findVariable(h) != null)
			{
				y = true;
				heads.elementAt(scenario).add(h);
			}
		}
		
		return y;
	}
	
	/**
	 * Returns null when no head failed, so the combined feedback omits the scenario. One failure
	 * uses the singular ending, and more failures use the plural ending after the names joined by
	 * Util.englishList.
	 */
	protected String feedback(String singularEnd, String pluralEnd, int scenario)
	{
		int n = badHeads.elementAt(scenario).size();
		if(n == 0)
			return null;
		if(n == 1)
			return "The tree " + badHeads.elementAt(scenario).firstElement() + " " + singularEnd; 
		
		return "The trees " + Util.englishList(badHeads.elementAt(scenario)) + " " + pluralEnd;
	}

	protected Vector<Vector<String>> heads;
	protected Vector<Vector<String>> badHeads;
}
