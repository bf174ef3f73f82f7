/*
 * Plain record linking a user to a problem and lesson with a state code, compared field by field.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

public class ProblemState
{

	public int id = -1;
	
	public int lesson_id = 0;
	
	public int problem_id = 0;
	
	public int user_id = 0;
	
	public int state = 0;
	
	/**
	 * All five fields count, including id, so two records for the same user and problem with
	 * different ids are unequal.
	 */
	public boolean Equals(ProblemState o)
	{
		if (this.id == o.id && this.lesson_id == o.lesson_id && this.problem_id == o.problem_id && this.user_id == o.user_id && this.state == o.state)
		{
			return true;
		}
		
		return false;
	}


	/**
	 * Codes stored in the state field: 0 not started, 1 in progress, 2 completed.
	 */
	public static final int State_NotStarted = 0x0;
	
	public static int State_InProgress = 0x01;
	
	public static int State_Completed = 0x02;
}
