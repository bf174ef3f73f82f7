package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of user.php; user_info is filled when result is "S_OK".
 */
public class GetUserResponse
{
	public String result = "";

	/**
	 * Never null by default, but its values mean nothing unless result is "S_OK".
	 */
	public UserInfo user_info = new UserInfo();

	public String debug = "";

	public static class UserInfo
	{
		public int id = -1;

		public String first_name = "";

		public String last_name = "";

		/**
		 * Bit flags; bit 0x0001 marks an admin.
		 */
		public int privileges = 0;

		public int consent_research = 0;

		public int consent_share = 0;

		public String bin_user_info = "";
	}
}
