/*
 * Base type for syntax checkers, each implementing check over code, errors and a position.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import java.util.ArrayList;

public abstract class SyntaxCheckerI {
	
	public abstract String check(String code, ArrayList<String> errors, int position);
	
}
