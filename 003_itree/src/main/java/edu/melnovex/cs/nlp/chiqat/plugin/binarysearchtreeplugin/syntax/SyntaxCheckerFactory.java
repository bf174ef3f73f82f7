package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.syntax;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerI;

import itree.misc.Parameters;

public class SyntaxCheckerFactory {
	/**
	 * The linked-list lesson's C++ or Java checker, for the code style of this lesson (itree
	 * Parameters).
	 */
	public static SyntaxCheckerI getInstance() {
			// The code style is read on every call, so a lesson reopened in Java gets the Java
			// checker.
			return edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerFactory.getInstance(Parameters.isCodeStyleJava());
	}
}
