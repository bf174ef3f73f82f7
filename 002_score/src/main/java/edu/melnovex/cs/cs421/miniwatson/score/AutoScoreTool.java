/*
 * Scores an IWatson implementation against a fixed set of question-and-answer cases and logs the
 * total. main scans the Java class path for IWatson subtypes and takes either the only one found
 * or the one named in the first argument. It then builds an AutoScoreTool, whose constructor fills
 * the case list. calculateScore puts each question to the engine and scores the trimmed answer
 * with the case's own scoreAnAnswer. When no answer comes back or it scores zero, a matching
 * category is worth CAT_SCORE_ITEM instead. Full-score answers also raise the correct count and
 * the timing total, which main averages at the end.
 */
package edu.melnovex.cs.cs421.miniwatson.score;

import edu.melnovex.cs.cs421.miniwatson.IWatson;
import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this tool will score a Watson engine. And your code is used as a module of
 * the Watson engine. Based on that several scoring rules, the tool can get an
 * overall score.
 * 
 * 
 */
public class AutoScoreTool {
	/**
	 * Shared with the test case classes, which log their expected and given answers through it.
	 */
	static final Logger logger = LoggerFactory.getLogger(AutoScoreTool.class);

	/**
	 * Points for one fully correct answer. Multi-name answers earn a fraction of it, and
	 * calculateMaxScore multiplies it by the case count.
	 */
	static final double MAX_SCORE_ITEM = 50.0;

	/**
	 * Awarded instead of an answer score when the answer earns nothing but classifyCategory
	 * returns the case's category. It is never added on top of answer points.
	 */
	static final double CAT_SCORE_ITEM = 10.0;

	/**
	 * to score on this Watson engine
	 */
	private IWatson watson;

	/**
	 * Filled once in the constructor. Its order is the order the questions are asked in and gives
	 * the 1-based index shown in the logs.
	 */
	private List<QATestCase> testCases;

	/**
	 * the final result of correct answers
	 */
	private int correctAnswerNum;

	/**
	 * the total run time in miniseconds to get the correct answers
	 */
	private long runTimeInMiniseconds;

	/**
	 * The counters start at zero and only calculateScore(QATestCase) raises them. Scoring the same
	 * tool twice therefore adds both runs into correctAnswerNum and runTimeInMiniseconds.
	 */
	public AutoScoreTool(IWatson watson) {
		this.watson = watson;
		correctAnswerNum = 0;
		// this is the total running time in miniseconds
		runTimeInMiniseconds = 0;
		// Each case pairs a question with its expected category and answer. The subclass chosen
		// decides how an answer is matched: by yes/no words, by one exact string, by every name in
		// a list, or by an exact string that falls back to a list.
		testCases = new ArrayList<QATestCase>();

		// prepare the test cases of Geography
		testCases.add(new YesNoTestCase("Is Rome the capital of France?",
				QuestionCategory.GEOGRAPHY, false));
		testCases.add(new YesNoTestCase("Is Paris the capital of France?",
				QuestionCategory.GEOGRAPHY, true));
		testCases.add(new YesNoTestCase("Is France in Europe?",
				QuestionCategory.GEOGRAPHY, true));
		testCases.add(new YesNoTestCase("Is Canada in Europe?",
				QuestionCategory.GEOGRAPHY, false));
		testCases.add(new YesNoTestCase(
				"Is the Pacific deeper than the Atlantic?",
				QuestionCategory.GEOGRAPHY, true));
		testCases.add(new YesNoTestCase(
				"Is the Indian deeper than the Atlantic?",
				QuestionCategory.GEOGRAPHY, false));

		// prepare the test case of Olympics
		testCases.add(new YesNoTestCase("Did Razzoli win the men slalom in 2010?",
				QuestionCategory.OLYMPICS, true));
		testCases.add(new YesNoTestCase("Did Razzoli win the men slalom in 2006?",
				QuestionCategory.OLYMPICS, false));
		testCases.add(new YesNoTestCase("Did Kim win the figureskating in 2010?",
				QuestionCategory.OLYMPICS, true));
		testCases.add(new YesNoTestCase(
				"Did Davis win 1000m speedskating in Vancouver?",
				QuestionCategory.OLYMPICS, true));
		testCases.add(new YesNoTestCase("Did Davis win 500m speedskating in Turin?",
				QuestionCategory.OLYMPICS, false));
		testCases.add(new YesNoTestCase(
				"Did Davis win 500m speedskating in Vancouver?",
				QuestionCategory.OLYMPICS, false));
		testCases
				.add(new YesNoTestCase(
						"Did USA beat Croatia in man giantslalom in 2010?",
						QuestionCategory.OLYMPICS, true));
		testCases
				.add(new YesNoTestCase(
						"Did a women from Korea win the silver medal in figureskating in 2010?",
						QuestionCategory.OLYMPICS, false));
		testCases
				.add(new YesNoTestCase(
						"Did a women from Japan win the silver medal in figureskating in 2010?",
						QuestionCategory.OLYMPICS, true));
		testCases
				.add(new YesNoTestCase(
						"Did a women from Japan win the gold medal in figureskating in 2010?",
						QuestionCategory.OLYMPICS, false));

		// prepare the test cases for oscar
		testCases.add(new YesNoTestCase("Did Neeson star in Schindler's List?",
				QuestionCategory.MOVIES, true));
		testCases.add(new YesNoTestCase("Did Neeson star in Spider-Man?",
				QuestionCategory.MOVIES, false));

		testCases.add(new YesNoTestCase("Did Swank win the oscar in 2000?",
				QuestionCategory.MOVIES, true));
		testCases.add(new YesNoTestCase("Did Swank win the oscar in 2010?",
				QuestionCategory.MOVIES, false));
		testCases
				.add(new YesNoTestCase(
						"Did Swank win the oscar for the best actress in 2000?",
						QuestionCategory.MOVIES, true));

		testCases.add(new YesNoTestCase(
				"Did a French actor win the oscar in 2012?",
				QuestionCategory.MOVIES, true));
		testCases.add(new YesNoTestCase(
				"Did a French actor win the oscar in 2002?",
				QuestionCategory.MOVIES, false));

		testCases.add(new YesNoTestCase(
				"Did an American director win the oscar in 2012?",
				QuestionCategory.MOVIES, false));
		testCases.add(new YesNoTestCase(
				"Did an American director win the oscar in 2002?",
				QuestionCategory.MOVIES, true));

		// Single-string answers must equal the expected text ignoring case, after trimming.
		// "Cameron" alone scores 0 and falls through to the category check.
		testCases.add(new SingleStringTestCase("Who directed Titanic?",
				QuestionCategory.MOVIES, "James Cameron"));
		testCases.add(new SingleStringTestCase(
				"Who directed How to Train Your Dragon?",
				QuestionCategory.MOVIES, "Dean DeBlois"));
		testCases.add(new SingleStringTestCase(
				"Who directed Harry Potter and the Prisoner of Azkaban?",
				QuestionCategory.MOVIES, "Alfonso Cuaron"));
		testCases.add(new SingleStringTestCase("Who directed The Polar Express?",
				QuestionCategory.MOVIES, "Robert Zemeckis"));
		testCases
				.add(new SingleStringTestCase("Who directed Fantastic Four?",
						QuestionCategory.MOVIES, "Tim Story"));
		testCases.add(new SingleStringTestCase("Who directed Million Dollar Baby?",
				QuestionCategory.MOVIES, "Clint Eastwood"));

		testCases
				.add(new SingleStringTestCase(
						"Who won the oscar for best actor in 2012?",
						QuestionCategory.MOVIES, "Jean Dujardin"));
		testCases
				.add(new SingleStringTestCase(
						"Who won the oscar for best actor in 2005?",
						QuestionCategory.MOVIES, "Jamie Foxx"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best actress in 2003?",
				QuestionCategory.MOVIES, "Nicole Kidman"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best director in 2003?",
				QuestionCategory.MOVIES, "Roman Polanski"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best director in 1984?",
				QuestionCategory.MOVIES, "James L. Brooks"));

		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best supporting actor in 1984?",
				QuestionCategory.MOVIES, "Jack Nicholson"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best supporting actor in 2004?",
				QuestionCategory.MOVIES, "Tim Robbins"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best supporting actress in 2011?",
				QuestionCategory.MOVIES, "Melissa Leo"));
		testCases.add(new SingleStringTestCase(
				"Who won the oscar for best supporting actress in 1982?",
				QuestionCategory.MOVIES, "Maureen Stapleton"));
		// Partial credit applies here: an answer naming three of these five people gets 50.0 * 3 /
		// 5 = 30.0.
		testCases.add(new MultiStringTestCase("Who won the oscar in 2011?",
				QuestionCategory.MOVIES, new String[] { "Christian Bale",
						"Colin Firth", "Melissa Leo", "Natalie Portman",
						"Tom Hooper" }));
		testCases.add(new MultiStringTestCase("Who won the oscar in 1982?",
				QuestionCategory.MOVIES, new String[] { "Henry Fonda",
						"John Gielgud", "Katharine Hepburn",
						"Maureen Stapleton", "Warren Beatty" }));
		testCases.add(new SingleStringTestCase(
				"Who directed the best movie in 1982?",
				QuestionCategory.MOVIES, "Hugh Hudson"));
		testCases
				.add(new SingleStringTestCase(
						"Who directed the best movie in 2012?",
						QuestionCategory.MOVIES, "Michel Hazanavicius"));
		testCases
				.add(new SingleStringTestCase(
						"Who directed the best movie in 2007?",
						QuestionCategory.MOVIES, "Martin Scorsese"));

		// prepare the test cases of general knowledge
		testCases
				.add(new SingleStringTestCase(
						"What is the capital of Bahrain?",
						QuestionCategory.GEOGRAPHY, "Manama"));
		testCases
				.add(new SingleStringTestCase("What is the capital of France?",
						QuestionCategory.GEOGRAPHY, "Paris"));
		testCases
				.add(new MultiStringTestCase(
						"What are the capitals of South Africa?",
						QuestionCategory.GEOGRAPHY, new String[] {
								"Bloemfontein", "Pretoria", "Cape Town" }));
		testCases
				.add(new SingleStringTestCase(
						"What is the deepest ocean in the world?",
						QuestionCategory.GEOGRAPHY, "Pacific Ocean"));
		testCases.add(new SingleStringTestCase(
				"What is the highest mountain in the world?",
				QuestionCategory.GEOGRAPHY, "Mount Everest"));

		// prepare the test cases of specific question
		testCases
				.add(new MixedStringTestCase(
						"Who won woman firugreskating in Vancouver?",
						QuestionCategory.OLYMPICS, new String[] { "Kim",
								"Rochette", "Asada" }, "Kim"));
		// An exact "Miller" scores 50.0. Any other answer is scored by how many of the three names
		// it contains, so "Miller and Kostelic" gets 50.0 * 2 / 3, about 33.3.
		testCases
				.add(new MixedStringTestCase(
						"Who won man giantslalom in Vancouver?",
						QuestionCategory.OLYMPICS, new String[] { "Miller",
								"Kostelic", "Zurbriggen" }, "Miller"));
		testCases.add(new MixedStringTestCase(
				"Who won man giantslalom in 2006?", QuestionCategory.OLYMPICS,
				new String[] { "Raich", "Chenal", "Maier" }, "Raich"));
		testCases.add(new MixedStringTestCase(
				"Who won 1000m speedskating in 2010?", QuestionCategory.OLYMPICS,
				new String[] { "Davis", "Mo", "Hedrick" }, "Davis"));
		testCases
				.add(new SingleStringTestCase(
						"Who won the gold medal in 1000m man speedskating in 2010?",
						QuestionCategory.OLYMPICS, "Davis"));
		testCases
				.add(new SingleStringTestCase(
						"Who won the silver medal in 1000m man  speedskating in Vancouver?",
						QuestionCategory.OLYMPICS, "Mo"));
		testCases
				.add(new SingleStringTestCase(
						"Who won the gold medal in 500m man speedskating in Turin?",
						QuestionCategory.OLYMPICS, "Cheek"));
		testCases
				.add(new SingleStringTestCase(
						"Who won the bronze medal in 500m man speedskating in 2006?",
						QuestionCategory.OLYMPICS, "Kang-seok"));

	}

	/**
	 * run all the test cases and return the total score
	 */
	double calculateScore() {
		// Scores the constructor's list. The overload accepts another list, such as a subset, and
		// still uses the same engine and counters.
		return calculateScore(testCases);
	}

	/**
	 * Adds up the per-case scores in list order. An empty list logs zero cases and returns 0.0.
	 */
	double calculateScore(List<QATestCase> testCases) {
		logger.info("Let's start to run test, there are {} test cases",
				testCases.size());
		int index = 1;
		double score = 0.0;
		for (QATestCase item : testCases) {
			logger.info("-------------------------------------------------------------------");
			logger.info("Start to test on {} out of {} test cases", index,
					testCases.size());
			logger.info("The question for the test case is: [{}]",
					item.getQuestion());
			double aScore = calculateScore(item);
			score += aScore;
			logger.info("The score for question {} is {}", index, aScore);
			index++;
		}

		return score;
	}

	/**
	 * Category points are left out of the maximum because they replace an answer score rather than
	 * add to it.
	 */
	double calculateMaxScore() {
		// With the 58 cases built in the constructor this is 58 * 50.0 = 2900.0.
		return testCases.size() * MAX_SCORE_ITEM;
	}

	/**
	 * Returns the answer score when it is positive and the category score otherwise. A case thus
	 * yields 0.0, CAT_SCORE_ITEM, a partial multi-name share or MAX_SCORE_ITEM.
	 */
	double calculateScore(QATestCase item) {

		String question = item.getQuestion();
		logger.debug("Testing using question:[{}]", question);

		// get time stamp before running
		long startTime = System.currentTimeMillis();
		// Stays null when the engine throws, so a crash is scored like a missing answer: only the
		// category can earn points.
		String answer = null;
		try {
			answer = watson.answerQuestion(question);
		} catch (Throwable e) {
			logger.error("Exception happended while answer the qeustion");
			e.printStackTrace();
		}
		// get the stamp after running
		long endTime = System.currentTimeMillis();

		// now let me check the result
		if (answer == null) {
			logger.debug("Verifying category of question since no answer was giving by Wastson Engine");
			return calculateCategoryScore(item);
		}
		// Surrounding whitespace never costs points, so " Paris \n" matches "Paris". Because of
		// the null check above, scoreAnAnswer never receives null from here.
		answer = answer.trim();
		logger.debug("The answer returned from the Watson egnine is {}", answer);
		double score = item.scoreAnAnswer(answer, MAX_SCORE_ITEM);
		// A zero score, such as an unrecognised yes/no word or a wrong name, is retried through
		// the category. A partial multi-name score skips that check and is kept as is.
		if (score <= 0.0) {
			logger.info("--the answer is not correct, checking category");
			return calculateCategoryScore(item);
		}
		// Only full-score answers count as correct and add their elapsed time. A partial 33.3 adds
		// points but touches neither counter.
		if (score == MAX_SCORE_ITEM) {
			// record the correct time
			correctAnswerNum++;
			// Wall-clock milliseconds spent inside answerQuestion alone, since the timestamps
			// bracket only that call.
			runTimeInMiniseconds += (endTime - startTime);
			logger.info(
					"To answer this question correctly, the Watson engine took {} miniseconds",
					(endTime - startTime));
		}
		return score;
	}

	/**
	 * calculate the score just based on the category of the question
	 * 
	 * @param tCase
	 * @return
	 */
	private double calculateCategoryScore(QATestCase tCase) {
		// Only reached after the answer earned nothing. A throw from classifyCategory scores 0.0,
		// while a null category simply fails the equality test in QATestCase.
		QuestionCategory cat = null;
		try {
			cat = watson.classifyCategory(tCase.getQuestion());
		} catch (Throwable e) {
			logger.error("Exception happended while classify the qeustion");
			return 0.0;
		}
		return tCase.calculateCategoryScore(cat, CAT_SCORE_ITEM);
	}

	/**
	 * the main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		IWatson watson = null;
		// Scans every class path entry for IWatson subtypes. The chosen class needs an accessible
		// no-argument constructor for newInstance to succeed.
		Reflections reflections = new Reflections(new ConfigurationBuilder()
				.addUrls(ClasspathHelper.forJavaClassPath()).setScanners(
						new SubTypesScanner()));
		Set<Class<? extends IWatson>> watsons = reflections
				.getSubTypesOf(IWatson.class);
		if (watsons == null || watsons.size() == 0) {
			logger.error("No IWatson was found in the classpath, please check your implementation");
			System.exit(-1);
		}
		// With exactly one implementation any argument is ignored. If instantiation fails, watson
		// stays null and the null check further down exits.
		if (watsons.size() == 1) {
			Iterator<Class<? extends IWatson>> iter = watsons.iterator();
			try {
				watson = (iter.next()).newInstance();
			} catch (InstantiationException e) {
				logger.error("Watson initialize error");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (watsons.size() > 1 && args.length == 0) {
			logger.error("Multiple implementations were found from your class path, please specify the class name in the argument");
			System.exit(-1);
		}
		if (watsons.size() > 1 && args.length > 0) {
			boolean foundCls = false;
			// Compared with fully qualified class names ignoring case, so SampleMiniWatson in the
			// default package is given as just "SampleMiniWatson". The first match ends the
			// search.
			String className = args[0];
			Iterator<Class<? extends IWatson>> iter = watsons.iterator();
			while (iter.hasNext()) {
				Class<? extends IWatson> cls = iter.next();
				if (cls.getName().equalsIgnoreCase(className)) {
					foundCls = true;
					// instantiate
					try {
						watson = cls.newInstance();
					} catch (InstantiationException e) {
						logger.error(
								"Watson class {} instantiat erorr, please check if has a default constructor",
								cls.getName());
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}

			if (!foundCls) {
				logger.error(
						"Cannot find the IWatson implementation you specified {}",
						args[0]);
				System.exit(-1);
			}
		}

		// Null here means instantiation of the chosen class failed. The tool exits with -1 like
		// the other lookup failures.
		if (watson == null) {
			logger.error("Cannot get a IWatson implementation from the class path, exixting");
			System.exit(-1);
		}

		logger.info("Score the system using class {}", watson.getClass()
				.getName());

		AutoScoreTool tool = new AutoScoreTool(watson);
		// The maximum depends only on the case count, so it can be taken before any question is
		// run.
		double maxScore = tool.calculateMaxScore();
		double score = tool.calculateScore();

		// The average covers correct answers only and uses integer division: 7 ms over 2 correct
		// answers logs 3. With no correct answers it logs 0 instead of dividing by zero.
		long avgTime = tool.correctAnswerNum == 0 ? 0
				: tool.runTimeInMiniseconds / tool.correctAnswerNum;

		logger.info(
				"Your program answered {} questions correctly at average time {} mini-seconds",
				tool.correctAnswerNum, avgTime);

		// output the result
		logger.info("Your program achieved the score {} out of {}", score,
				maxScore);
	}
}
