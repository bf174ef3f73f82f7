/*
 * Names the user whose problem states are requested; user_id is -1 until it is set.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Body of getproblemstate.php.
 */
public class GetProblemStateRequest
{
	public int user_id = -1;

	public GetProblemStateRequest()
	{
	}

	public GetProblemStateRequest(int iUserId)
	{
		user_id = iUserId;
	}
}
