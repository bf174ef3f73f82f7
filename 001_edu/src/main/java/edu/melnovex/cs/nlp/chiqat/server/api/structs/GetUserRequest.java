package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Body of user.php (log-in).
 */
public class GetUserRequest
{
	/**
	 * Both fields start as empty strings, not null.
	 */
	public String email_addr = "";

	public String password = "";
}
