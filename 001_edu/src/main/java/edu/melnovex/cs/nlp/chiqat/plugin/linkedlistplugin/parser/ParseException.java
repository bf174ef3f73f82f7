package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser;

/**
 * Thrown by IListParser.Start() on a program it cannot read.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException() {
		super();
	}

	/**
	 * From IListParser the message reads "Line n: what."
	 */
	public ParseException(String message) {
		super(message);
	}
}
