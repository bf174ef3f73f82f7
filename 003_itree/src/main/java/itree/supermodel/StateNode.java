package itree.supermodel;

import itree.model.StateSpace;

/**
 * Present only for FeedbackManager methods that the BST controller never calls; only the
 * members they call.
 */
public abstract class StateNode {
	public abstract StateSpace getStateSpace();

	public abstract double getGoodness();

	public abstract double getCriticality();

	public abstract double getFrequency();

	public abstract int getUndoCount();

	public abstract double meanTimeToExit();

	public abstract double stdevTimeToExit();

	public abstract double meanPreviousTimeToExit();

	public abstract double stdevPreviousTimeToExit();
}
