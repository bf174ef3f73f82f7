/*
 * Request body for a new account; every field starts with a default, so an unset string is empty
 * rather than null.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Body of signup.php.
 */
public class CreateUserRequest
{
	public String first_name = "";

	public String last_name = "";

	public String email_addr = "";

	public String profession = "";

	public String school = "";

	public int year_of_birth = 0;

	public boolean agree_to_research = false;

	public boolean agree_to_data_sharing = false;
}
