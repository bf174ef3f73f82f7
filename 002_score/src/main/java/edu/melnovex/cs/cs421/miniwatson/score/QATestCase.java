/*
 * Base for one scored question. It holds the question text and expected category and leaves answer
 * matching to subclasses through scoreAnAnswer. It also supplies the exact-string, multi-name and
 * category helpers that the subclasses and AutoScoreTool call.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public abstract class QATestCase {
	public enum AnswerType {
		YESNO, SINGLE, MULTIPLE, MIXED
	}

	protected String question;

	protected QuestionCategory category;

	public QATestCase(String question, QuestionCategory category) {
		super();
		this.question = question;
		this.category = category;
	}

	public String getQuestion() {
		return question;
	}

	public QuestionCategory getCategory() {
		return category;
	}

	public abstract double scoreAnAnswer(String answer, double maxScore);

	/**
	 * An exact match ignoring case earns full points. Two blank strings also count as a match, so
	 * a blank expected answer gives full points to a blank reply.
	 */
	protected double calculateScore(String answer, String correctAnswer,
			double maxScore) {
		if (StringUtils.isBlank(answer) && StringUtils.isBlank(correctAnswer))
			// when both are empty, return the full score
			return maxScore;
		if (correctAnswer != null
				&& correctAnswer.equalsIgnoreCase(answer)) {
			return maxScore;
		}
		return 0.0;
	}

	protected double calculateScore(String answer, String[] correctAnswers,
			double maxScore) {
		Validate.isTrue(correctAnswers != null && correctAnswers.length > 0);
		if (StringUtils.isBlank(answer)
				&& (correctAnswers != null && correctAnswers.length > 0)) {
			return 0.0;
		}
		int correctNum = 0;
		for (int i = 0; i < correctAnswers.length; i++) {
			// A substring test, so "Kim" is also counted inside "Kimberly". Each listed name
			// counts at most once, however often it appears.
			if (answer.toLowerCase().contains(correctAnswers[i].toLowerCase())) {
				correctNum++;
			}
		}

		// maxScore is a double, so nothing is truncated: 2 of 3 names at 50.0 gives about 33.33.
		return (maxScore * correctNum / correctAnswers.length);
	}

	protected double calculateCategoryScore(QuestionCategory classified,
			double maxScore) {
		AutoScoreTool.logger
				.info("The classified category is [{}], the correct category is [{}]",
						classified, this.category);
		// Enum constants compare by identity. A null classification never matches a non-null
		// expected category.
		if (classified == this.category) {
			return maxScore;
		}
		return 0.0;
	}

}
