package itree.supermodel;

/**
 * Present only for FeedbackManager methods that the BST controller never calls (the controller
 * only declares a field of this type). No supermodels are loaded in the BST lesson.
 */
public class SuperModelSet {
}
