package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import simplenlg.realiser.TextSpec;

/**
 * Present only for the FeedbackManager method that the BST controller never calls
 * (reactiveFeedback). It generates no text.
 */
public class ReactiveTemplates {

	public ReactiveTemplates(FRelationSet past, FRelationSet present, FRelationSet common,
			FRelationSet entityTypes) {
	}

	/**
	 * Returns a new empty TextSpec on every call, never null.
	 */
	public TextSpec generate() {
		return new TextSpec();
	}
}
