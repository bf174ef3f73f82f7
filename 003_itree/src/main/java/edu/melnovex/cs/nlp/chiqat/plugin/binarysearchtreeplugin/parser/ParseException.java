package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser;

/**
 * The only exception ITreeParser.Start() throws: the program text is not understood.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException() {
		super();
	}

	/**
	 * Messages name what was expected and what was found, or the construct that is not accepted.
	 */
	public ParseException(String message) {
		super(message);
	}
}
