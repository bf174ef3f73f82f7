import edu.melnovex.cs.cs421.miniwatson.IWatson;
import edu.melnovex.cs.cs421.miniwatson.QuestionCategory;

/**
 * This is a sample Watson implementation, it can return corrected result for
 * one question and wrong result for the others
 * 
 * 
 */
public class SampleMiniWatson implements IWatson {

	/**
	 * Only this exact question, ignoring case, gets "true"; every other question, even a
	 * differently worded one, gets "false".
	 */
	public String answerQuestion(String question) {
		if ("Did Langmann win Oscar in 2012".equalsIgnoreCase(question))
			return "true";
		else
			return "false";
	}

	/**
	 * Matches the same question as answerQuestion, so the category fallback is right for it and
	 * GEOGRAPHY for everything else.
	 */
	public QuestionCategory classifyCategory(String question) {
		if ("Did Langmann win Oscar in 2012".equalsIgnoreCase(question))
			return QuestionCategory.MOVIES;
		else
			return QuestionCategory.GEOGRAPHY;
	}

}
