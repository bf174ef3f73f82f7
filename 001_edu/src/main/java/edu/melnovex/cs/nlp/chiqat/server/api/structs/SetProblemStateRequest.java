package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of setproblemstate.php: the whole list of a user; entries with id -1 are new.
 */
public class SetProblemStateRequest
{
	/**
	 * Send every state of the user, not only the changed ones.
	 */
	public List<ProblemState> states = new ArrayList<ProblemState>();
}
