package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of the quiz call; no caller uses it yet.
 */
public class GetQuizStatusResponse
{
	/**
	 * Starts as an empty string, not null.
	 */
	public String result = "";

	public String debug = "";
}
