/*
 * Per-user record of identity, feature flags and access modes, with a field-by-field equality
 * check and helpers that read the woe flag and the admin bit.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

public class UserControlInfo
{
	
	public int id = -1;
	
	public String email = "";
	
	public String first_name = "";
	
	public String last_name = "";
	
	
	
	public int woe_access = 0;
	
	
	/**
	 * Bit field; only bit 0x0001 is read here, by IsAdmin.
	 */
	public int privileges = 0x0;

	
	
	/**
	 * Holds one of the Analogies_* codes and defaults to none.
	 */
	public int analogies = Analogies_None;

	/**
	 * Holds one of the ProblemAccess_* codes and defaults to CompleteInOrder.
	 */
	public int problem_access = ProblemAccess_CompleteInOrder;
	public static final int ProblemAccess_CompleteInOrder = 0;
	public static final int ProblemAccess_FullAccess = 1;

	public static final int Analogies_None = 0;
	public static final int Analogies_PopupAnalogy = 2;
		
	/**
	 * All eight fields must match; the string fields are compared with compareTo, so a null string
	 * field throws NullPointerException.
	 */
	public boolean Equals(UserControlInfo o)
	{
		if (this.id != o.id)
		{
			return false;
		}
		if (this.email.compareTo(o.email) != 0)
		{
			return false;
		}
		if (this.first_name.compareTo(o.first_name) != 0)
		{
			return false;
		}
		if (this.last_name.compareTo(o.last_name) != 0)
		{
			return false;
		}
		if (this.woe_access != o.woe_access)
		{
			return false;
		}
		if (this.privileges != o.privileges)
		{
			return false;
		}
		if (this.analogies != o.analogies)
		{
			return false;
		}
		if (this.problem_access != o.problem_access)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Any nonzero value counts as enabled, so a value of 2 returns true.
	 */
	public boolean IsWoeEnabled()
	{
		return (this.woe_access != 0);
	}
	
	public boolean IsAdmin()
	{
		// Tests only bit 0, so privileges 3 gives true and 2 gives false.
		return (((privileges & 0x0001) != 0));
	}
}
