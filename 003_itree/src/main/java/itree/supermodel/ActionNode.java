package itree.supermodel;

/**
 * Present only for FeedbackManager methods that the BST controller never calls; only the
 * member they call.
 */
public abstract class ActionNode {
	/**
	 * Each abstract member here must be supplied by every subclass, so keep to what those methods
	 * call.
	 */
	public abstract double getGoodness();
}
