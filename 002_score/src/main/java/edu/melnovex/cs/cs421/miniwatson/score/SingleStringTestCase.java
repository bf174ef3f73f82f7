/*
 * Scores a question with one expected answer: a reply equal to it ignoring case earns full points,
 * and any other reply earns none.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

public class SingleStringTestCase extends QATestCase {
	private String correctAnswer;

	public SingleStringTestCase(String question, QuestionCategory category, String correctAnswer) {
		super(question, category);
		this.correctAnswer = correctAnswer;
	}

	/**
	 * score an answer
	 */
	@Override
	public double scoreAnAnswer(String answer, double maxScore) {
		AutoScoreTool.logger.info(
				"The answer given by Watson engine is [{}], the correct answer is: [{}]", answer,
				this.correctAnswer);
		return calculateScore(answer, this.correctAnswer, maxScore);
	}
}
