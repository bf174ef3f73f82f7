package itree.supermodel;

/**
 * Present only for FeedbackManager methods that the BST controller never calls; only the
 * members they call.
 */
public abstract class SolutionPath {
	/**
	 * Every member is abstract. Adding one obliges each subclass to implement it, so the set stays
	 * at what those methods read.
	 */
	public abstract ActionNode getLastAction();

	public abstract StateNode getLastState();

	public abstract StateNode getPenultimateState();

	public abstract StateNode getLastRawState();

	public abstract StateNode getPenultimateRawState();

	public abstract double getTimeLag();

	public abstract double getPreviousTimeOffset();

	public abstract double getStudentCorrectness();

	public abstract int getLength();
}
