package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of log.php: "S_OK" when the batch was stored.
 */
public class AddLogEntriesResponse
{
	/**
	 * Compare by value, as in "S_OK".equals(result); the field starts as an empty string, not
	 * null.
	 */
	public String result = "";

	public String debug = "";
}
