package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import ilist.misc.Parameters;

public class SyntaxCheckerFactory {
	private static SyntaxCheckerI syntaxChecker;

	/**
	 * The checker follows Parameters.isCodeStyleJava(): it is made again when the code style of the
	 * lesson changes (a Java lesson after a C++ one).
	 */
	public static SyntaxCheckerI getInstance() {
			return getInstance(Parameters.isCodeStyleJava());
	}

	/** The checker for the given code style, made again when the style changes. */
	public static SyntaxCheckerI getInstance(boolean java) {
			if(syntaxChecker == null || (syntaxChecker instanceof SyntaxCheckerJava) != java){
				if(java){
					syntaxChecker = new SyntaxCheckerJava();
				}
				else { //Default
					syntaxChecker = new SyntaxCheckerCPP();
				}
			}
			
			return syntaxChecker;
	}
}
