package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;

/**
 * Constraint is the abstract base class for all
 *	projects' constraint classes.
 */
public abstract class Constraint
{
	/**
	 * Given a model, this returns whether the constraint can be applied.
	 */
	public abstract boolean isRelevant(BinarySearchTreeModel model);

	/**
	 * Given a model, this returns whether the constraint is satisfied.
	 */
	public abstract boolean isSatisfied(BinarySearchTreeModel model);

	/**
	 * Get feedback about this constraint. May be null.
	 */
	public abstract String feedback();

	/**
	 * Data for derived classes' use
	 */
	protected static final int MAX_SCENARIOS = 4;
	/**
	 * Set by the multi-scenario base class during isRelevant and read by isSatisfied and feedback,
	 * so isRelevant must run first on the same model.
	 */
	protected int numScenarios = 0;
}
