package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import ilist.misc.Parameters;

public class SyntaxCheckerFactory {
	private static SyntaxCheckerI syntaxChecker;

	/**
	 * The checker is built once, on first call, from Parameters.isCodeStyleJava(); later changes
	 * to that setting have no effect.
	 */
	public static SyntaxCheckerI getInstance() {
			if(syntaxChecker == null){
				if(Parameters.isCodeStyleJava()){
					syntaxChecker = new SyntaxCheckerJava();
				}
				else { //Default
					syntaxChecker = new SyntaxCheckerCPP();
				}
			}
			
			return syntaxChecker;
	}
}
