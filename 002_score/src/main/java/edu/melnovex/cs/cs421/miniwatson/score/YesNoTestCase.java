/*
 * Scores a yes/no question. The reply is lowercased and must be one of the listed yes or no words,
 * and it earns full points only when its meaning equals the expected boolean.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class YesNoTestCase extends QATestCase {

	/**
	 * Entries are lowercase because replies are lowercased before lookup. "Yes." matches, but
	 * "Yes!" or "yeah" matches neither list.
	 */
	static final List<String> YESES = Arrays.asList("yes", "true", "y",
			"yes.", "y.", "true.");

	static final List<String> NOS = Arrays.asList("no", "false", "n", "no.",
			"false.", "n.");

	/**
	 * the correct answer to return
	 */
	private boolean correctAnswer;

	/**
	 * Constructs a YesNo Test case.
	 * 
	 * @param question
	 * @param correctAnswer
	 */
	public YesNoTestCase(String question,
			QuestionCategory category,
			boolean correctAnswer) {
		super(question, category);
		this.correctAnswer = correctAnswer;
	}

	/**
	 * score an answer
	 */
	@Override
	public double scoreAnAnswer(String answer, double maxScore) {
		AutoScoreTool.logger
				.info("The answer given by Watson engine is [{}], the correct answer is: [{}]",
						answer, correctAnswer);

		if (isExactMatch(answer, correctAnswer)) {
			return maxScore;
		}
		return 0;
	}

	boolean isAnswerYes(String answer) {
		return isAnswerIn(answer, YESES);
	}

	boolean isAnswerNo(String answer) {
		return isAnswerIn(answer, NOS);
	}

	boolean isAnswerIn(String answer, Collection<String> values) {
		if (answer == null || answer == "") {
			// a missing answer matches none of the values
			return false;
		} else {
			String lowerAnswer = answer.toLowerCase();
			if (values.contains(lowerAnswer)) {
				return true;
			} else {
				return false;
			}
		}
	}

	boolean isExactMatch(String answer, boolean correctAnswer) {
		if (StringUtils.isBlank(answer)) {
			return false;
		}
		boolean answerYes = isAnswerYes(answer);
		boolean answerNo = isAnswerNo(answer);
		// Equal flags mean both are false: the reply is neither a yes nor a no word, since the two
		// lists share no entry. Such replies score 0, the same as wrong ones.
		if (answerYes == answerNo) {
			return false;
		}
		// For example, "False" with an expected false leaves answerYes false, which equals
		// correctAnswer, so the case earns full points.
		if (answerYes == correctAnswer) {
			return true;
		} else {
			return false;
		}
	}
}
