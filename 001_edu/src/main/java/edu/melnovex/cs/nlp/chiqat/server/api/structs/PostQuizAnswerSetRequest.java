package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Body of the quiz call; no caller uses it yet.
 */
public class PostQuizAnswerSetRequest
{
	/**
	 * Stays -1 until the caller sets it.
	 */
	public int user_id = -1;
}
