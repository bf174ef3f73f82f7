package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import ilist.misc.Parameters;

public class SyntaxCheckerFactory {
	private static SyntaxCheckerI syntaxChecker;

	/**
	 * The checker follows Parameters.isCodeStyleJava(): it is made again when the code style of the
	 * lesson changes (a Java lesson after a C++ one).
	 */
	public static SyntaxCheckerI getInstance() {
			boolean java = Parameters.isCodeStyleJava();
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
