package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Full marks for the single exact answer; otherwise partial credit for each listed name contained
 * in the answer.
 */
public class MixedStringTestCase extends QATestCase {
	private String[] correctAnswers;

	/**
	 * the single exact correct answer
	 */
	private String correctAnswer;

	/**
	 * 
	 * @param question
	 * @param correctAnswers
	 *            is a string array of the possible correct answers
	 */
	public MixedStringTestCase(String question, QuestionCategory category,
			String[] correctAnswers, String correctAnswer) {
		super(question, category);
		// correctAnswer is not checked; when null or blank, only the listed names are
		// scored.
		Validate.isTrue(correctAnswers != null && correctAnswers.length > 0,
				"Correct Answer should be a list of Strings");

		this.correctAnswers = correctAnswers;
		this.correctAnswer = correctAnswer;
	}

	/**
	 * score an answer
	 */
	@Override
	public double scoreAnAnswer(String answer, double maxScore) {
		AutoScoreTool.logger.info(
				"The answer given by Watson engine is [{}], the correct answer is: [{}] or [{}]", new String[]{answer, this.correctAnswer,
						Arrays.toString(correctAnswers)});

		// first score on single string
		double singleStringScore = StringUtils.isBlank(correctAnswer) ? 0.0
				: calculateScore(answer, correctAnswer, maxScore);
		// Exact match wins; if not, "Kim and Asada" gets 2 of 3 names, 50.0 * 2 / 3 ≈ 33.3.
		if (singleStringScore > 0.0) {
			return singleStringScore;
		}

		// calculate the score based on multiple Strings
		return calculateScore(answer, correctAnswers, maxScore);
	}
}
