package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.syntax;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerCPP;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerI;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerJava;

import itree.misc.Parameters;

public class SyntaxCheckerFactory {
	private static SyntaxCheckerI syntaxChecker;

	/**
	 * The linked-list lesson's checker for the code style of this lesson (itree Parameters); it is
	 * made again when the style changes (a Java lesson after a C++ one).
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
