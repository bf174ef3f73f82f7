package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of signup.php: "S_OK" or "E_EmailExists".
 */
public class CreateUserResponse
{
	/**
	 * Starts as an empty string, not null; "E_EmailExists" means the address is already
	 * registered.
	 */
	public String result = "";

	public String debug = "";
}
