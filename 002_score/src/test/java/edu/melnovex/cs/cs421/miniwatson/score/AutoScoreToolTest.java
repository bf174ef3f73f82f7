/*
 * Tests AutoScoreTool and the answer-matching test cases. Direct scoreAnAnswer calls use 50 as the
 * full score and check how each kind of case matches an answer. The score helper runs one case
 * through calculateScore to check trimming, partial credit, the fallback to the category score,
 * and engines that throw. The first test runs the tool's main method on the sample engine while
 * System.err is captured, then looks for lines of its printed report.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.cs421.miniwatson.IWatson;
import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class AutoScoreToolTest {

	/** An engine answering every question the same way and naming one category. */
	static IWatson engine(String answer, QuestionCategory category) {
		// Returns the captured answer and category for every question, so each score depends only
		// on the test case.
		return new IWatson() {
			public QuestionCategory classifyCategory(String question) {
				return category;
			}

			public String answerQuestion(String question) {
				return answer;
			}
		};
	}

	/**
	 * With a one-element list, the total from calculateScore is that single case's score.
	 */
	static double score(IWatson watson, QATestCase testCase) {
		return new AutoScoreTool(watson).calculateScore(List.of(testCase));
	}

	@Test
	void scoresTheSampleEngineFoundOnTheClasspath() {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Autoflush is on, so all of the report has reached log before it is read.
		System.setErr(new PrintStream(log, true));
		try {
			// the test's own engines are IWatsons too, so the sample is named as a user would
			AutoScoreTool.main(new String[] { "SampleMiniWatson" });
		} finally {
			// Restored in finally, so a failing main still gives the other tests their real error
			// stream.
			System.setErr(err);
		}
		String out = log.toString();
		assertTrue(out.contains("Score the system using class SampleMiniWatson"), out);
		assertTrue(out.contains("Start to test on 58 out of 58 test cases"), out);
		// "false" is right for the 12 no-questions; the 8 other geography questions get the category score
		assertTrue(out.contains("Your program answered 12 questions correctly"), out);
		assertTrue(out.contains("Your program achieved the score 680.0 out of 2900.0"), out);
	}

	@Test
	void singleAnswersMatchWholeIgnoringCase() {
		SingleStringTestCase paris = new SingleStringTestCase("q", QuestionCategory.GEOGRAPHY, "Paris");
		assertEquals(50.0, paris.scoreAnAnswer("pARIS", 50.0));
		// A longer word that contains the answer gets nothing, so a substring is not enough.
		assertEquals(0.0, paris.scoreAnAnswer("Parisian", 50.0));
		// An expected answer of one space accepts an empty answer.
		assertEquals(50.0, new SingleStringTestCase("q", QuestionCategory.GEOGRAPHY, " ").scoreAnAnswer("", 50.0));
		// surrounding spaces are trimmed by the tool before matching
		assertEquals(50.0, score(engine(" Paris ", QuestionCategory.MOVIES), paris));
	}

	@Test
	void yesNoAnswersAcceptTheListedSpellingsOnly() {
		YesNoTestCase yes = new YesNoTestCase("q", QuestionCategory.MOVIES, true);
		assertEquals(50.0, yes.scoreAnAnswer("YES.", 50.0));
		assertEquals(50.0, yes.scoreAnAnswer("True", 50.0));
		assertEquals(0.0, yes.scoreAnAnswer("no", 50.0));
		// "YES." scores but "yes!" does not.
		assertEquals(0.0, yes.scoreAnAnswer("yes!", 50.0));
		assertEquals(0.0, yes.scoreAnAnswer("  ", 50.0));
		assertEquals(50.0, new YesNoTestCase("q", QuestionCategory.MOVIES, false).scoreAnAnswer("n", 50.0));
	}

	@Test
	void multiAnswersGetPartialCreditAndMixedPrefersTheExactAnswer() {
		MultiStringTestCase winners = new MultiStringTestCase("q", QuestionCategory.MOVIES,
				new String[] { "Bale", "Firth", "Leo", "Portman", "Hooper" });
		// Three of the five names are given, so the score is 50 × 3/5 = 30.
		assertEquals(30.0, winners.scoreAnAnswer("bale, FIRTH and Leo", 50.0));
		assertEquals(0.0, winners.scoreAnAnswer("", 50.0));
		MixedStringTestCase skaters = new MixedStringTestCase("q", QuestionCategory.OLYMPICS,
				new String[] { "Kim", "Rochette", "Asada" }, "Kim");
		assertEquals(50.0, skaters.scoreAnAnswer("kim", 50.0));
		// Two of three names give 50 × 2/3 ≈ 33.33. That is not exact in a double, hence the 1e-9
		// tolerance.
		assertEquals(50.0 * 2 / 3, skaters.scoreAnAnswer("Kim and Asada", 50.0), 1e-9);
		// partial credit is kept without the category check
		assertEquals(50.0 * 2 / 3, score(engine("Kim and Asada", QuestionCategory.MOVIES), skaters), 1e-9);
	}

	@Test
	void wrongOrMissingAnswersFallBackToTheCategory() {
		SingleStringTestCase paris = new SingleStringTestCase("q", QuestionCategory.GEOGRAPHY, "Paris");
		// A wrong answer with the right category gets 10, and so does a null answer. The wrong
		// category gets 0.
		assertEquals(10.0, score(engine("Rome", QuestionCategory.GEOGRAPHY), paris));
		assertEquals(10.0, score(engine(null, QuestionCategory.GEOGRAPHY), paris));
		assertEquals(0.0, score(engine("Rome", QuestionCategory.MOVIES), paris));
	}

	@Test
	void anEngineThatThrowsLosesOnlyThatQuestion() {
		IWatson failing = new IWatson() {
			public QuestionCategory classifyCategory(String question) {
				if (question.equals("bad"))
					throw new IllegalStateException("classify");
				return QuestionCategory.GEOGRAPHY;
			}

			public String answerQuestion(String question) {
				throw new IllegalStateException("answer");
			}
		};
		AutoScoreTool tool = new AutoScoreTool(failing);
		// "good": answerQuestion throws but classification succeeds, giving 10. "bad":
		// classification throws, giving 0. The total of 10 shows the run continues past both
		// exceptions.
		assertEquals(10.0, tool.calculateScore(List.of(
				new SingleStringTestCase("good", QuestionCategory.GEOGRAPHY, "Paris"),
				new SingleStringTestCase("bad", QuestionCategory.GEOGRAPHY, "Paris"))));
	}
}
