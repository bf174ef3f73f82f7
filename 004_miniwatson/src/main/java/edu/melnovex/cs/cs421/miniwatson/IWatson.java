package edu.melnovex.cs.cs421.miniwatson;

/**
 * Contract for a question answering system: one call picks the question's category and another
 * returns a best guess answer, both taking the raw question text.
 */
public interface IWatson {

	/**
	 * 
	 * Classifies the question in one of the given categories and returns
	 * it as a QuestionCategory
	 * 
	 * 
	 * @param  question the question,  of which, category is to be found
	 * @return the selected QuestionCategory for the given question
	 */
	public QuestionCategory classifyCategory(String question);
	
	
	/**
	 * 
	 * Returns the best guess for the answer to the given question as a String
	 * 
	 * 
	 * @param  question the string containing the question
	 * @return the best answer for question
	 */
	public String answerQuestion(String question);

}
