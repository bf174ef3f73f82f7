/*
 * Scores an answer that should name several items. Each expected name found anywhere in the
 * answer, ignoring case, earns an equal share of maxScore, with no penalty for extra words.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import java.util.Arrays;

import org.apache.commons.lang.Validate;

public class MultiStringTestCase extends QATestCase {
	private String[] correctAnswers;

	/**
	 * 
	 * @param question
	 * @param correctAnswers
	 *            is a string array of the possible correct answers
	 */
	public MultiStringTestCase(String question, QuestionCategory category,
			String[] correctAnswers) {
		super(question, category);
		// A null or empty list is rejected here with IllegalArgumentException, because each name's
		// share is maxScore divided by the list length.
		Validate.isTrue(correctAnswers != null && correctAnswers.length > 0,
				"Correct Answer should be a list of Strings");

		this.correctAnswers = correctAnswers;
	}

	/**
	 * score an answer
	 */
	@Override
	public double scoreAnAnswer(String answer, double maxScore) {
		AutoScoreTool.logger
				.info("The answer given by Watson engine is [{}], the correct answer is: [{}]",
						answer, Arrays.toString(correctAnswers));

		return calculateScore(answer, correctAnswers, maxScore);
	}
}
