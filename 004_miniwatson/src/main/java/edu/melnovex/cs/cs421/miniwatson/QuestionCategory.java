package edu.melnovex.cs.cs421.miniwatson;

/**
 * Use the enum constants as the category for the questions whenever it is appropriate
 *
 */
public enum QuestionCategory {
	/**
	 * The only categories classifyCategory can return, so every question maps to one of these
	 * three.
	 */
	OLYMPICS, MOVIES, GEOGRAPHY
}
