package itree.supermodel;

/**
 * Present only for FeedbackManager methods that the BST controller never calls
 * (reactiveFeedback, proactiveFeedbackDelay); only the members they call.
 */
public abstract class SuperModel {
	/**
	 * Keep to these two members. Each abstract member added must be supplied by every subclass.
	 */
	public abstract SolutionPath getCurrentSolutionPath(String session);

	public abstract String getId();
}
