package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Body of getcontrolinfo.php; user_id -1 asks for every user.
 */
public class GetUserControlInfoRequest
{
	public int user_id = -1;

	/**
	 * Keeps the default -1, so this request asks for every user.
	 */
	public GetUserControlInfoRequest()
	{
	}

	public GetUserControlInfoRequest(int iUserId)
	{
		user_id = iUserId;
	}
}
