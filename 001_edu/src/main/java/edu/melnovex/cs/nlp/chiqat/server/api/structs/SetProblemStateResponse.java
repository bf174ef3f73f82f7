package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of setproblemstate.php (not read by the client).
 */
public class SetProblemStateResponse
{
	/**
	 * Starts as an empty string, not null.
	 */
	public String result = "";

	public String debug = "";
}
