package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.BinarySearchTreeView;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger.Logger;

import itree.model.StateSpace;
import itree.supermodel.SuperModel;

/**
 * Present only for the FeedbackManager methods that the BST controller never calls
 * (startProactiveInteraction, proactiveFeedbackDelay). The BST lesson has no proactive
 * feedback: the conditions are never met and the interaction does nothing.
 */
public class ProactiveTutor {

	/**
	 * Both arguments are ignored.
	 */
	public ProactiveTutor(BinarySearchTreeView view, Logger logger) {
	}

	public void startProactiveInteraction(SuperModel sm, String session) {
	}

	/**
	 * Always false, so a caller that checks first never starts an interaction.
	 */
	public boolean proactiveFeedbackConditions(SuperModel sm, String session) {
		return false;
	}

	public void setReferenceState(StateSpace ref) {
		referenceState = ref;
	}

	private StateSpace referenceState;
}
