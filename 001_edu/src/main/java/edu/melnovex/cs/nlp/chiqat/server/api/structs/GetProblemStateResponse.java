/*
 * Holds a result string, a list of problem states and a debug string, and finds a state by problem
 * id and user id.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

public class GetProblemStateResponse
{

	public String result = "";
	
	public List<ProblemState> states = new ArrayList<ProblemState>();
	
	public String debug = "";
	
	public ProblemState GetState(int iProblemId, int iUserId)
	{
		for(ProblemState state : states)
		{
			if (state.user_id == iUserId && state.problem_id == iProblemId)
			{
				return state;
			}
		}
		
		// Returns null when no state matches both ids; if several match, the first in list order
		// wins.
		return null;
	}
}
