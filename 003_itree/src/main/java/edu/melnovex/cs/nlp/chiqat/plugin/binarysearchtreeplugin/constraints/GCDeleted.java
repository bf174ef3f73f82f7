/*
 * Checks, once a model is final, that in each scenario the student's solution deleted at least
 * every node the ideal solution deleted. Relevance and satisfaction both read the deleted-node
 * collections for the same scenario.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;

import java.util.Collection;

/**
 * GCDeleted ensures that the appropriate nodes are deleted.
 */
class GCDeleted extends GMultiListConstraint
{
	@Override
	public boolean isRelevant(BinarySearchTreeModel model, int scenario)
	{
		if(!model.isFinal()) {
			return false;
		}
		// The check applies only when the ideal solution deletes one or more nodes in this
		// scenario, so problems with no deletion skip it.
		if(model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario).getDeletedNodes().size()>0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		Collection<GNode> studentDeletedNodes = model.getStateSpaces().elementAt(scenario).getDeletedNodes();
		Collection<GNode> idealDeletedNodes = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario).getDeletedNodes();

		// Extra deletions by the student still pass because only containment of the ideal set is
		// tested; for example, student {A, B} against ideal {A} is satisfied.
		if(studentDeletedNodes.containsAll(idealDeletedNodes)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String feedback(int scenario)
	{
		return "One or more nodes should have been deleted.";
	}
}
