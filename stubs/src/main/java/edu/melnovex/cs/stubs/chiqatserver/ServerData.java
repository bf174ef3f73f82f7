package edu.melnovex.cs.stubs.chiqatserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the database of the ChiQat tutoring server (users, their control info, problem
 * states, the institutions' terms of use). Saved as JSON by {@link ChiQatServerStub}.
 */
public class ServerData
{
	public String _about = "";
	public int next_user_id = 1;
	public int next_state_id = 1;
	public List<Account> users = new ArrayList<>();
	public List<State> problem_states = new ArrayList<>();
	public List<License> licenses = new ArrayList<>();

	/** A user: log-in, profile, consent and control info (woe_access, privileges bit 0 = admin, analogies, problem_access). */
	public static class Account
	{
		public int id = -1;
		public String email = "";
		/** SHA-256 of the password, hex. */
		public String password_sha256 = "";
		public String first_name = "";
		public String last_name = "";
		public String profession = "";
		public String school = "";
		public int year_of_birth = 0;
		public int consent_research = 0;
		public int consent_share = 0;
		public String bin_user_info = "";
		public int woe_access = 0;
		public int privileges = 0;
		public int analogies = 0;
		public int problem_access = 0;
	}

	/** Progress of one user in one problem of one lesson (state 0 not started, 1 in progress, 2 completed). */
	public static class State
	{
		public int id = -1;
		public int lesson_id = 0;
		public int problem_id = 0;
		public int user_id = 0;
		public int state = 0;
	}

	/** Terms of use of one institution (HTML); an empty institution is shown as "Other". */
	public static class License
	{
		public String institution = "";
		public String license = "";
	}
}
