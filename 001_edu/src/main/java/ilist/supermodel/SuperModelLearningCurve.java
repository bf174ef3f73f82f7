package ilist.supermodel;

import ilist.misc.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SuperModelLearningCurve {
	public static void main(String[] args) {
		// Output is CSV; each row is prefixed by the shuffle number, 1 to 5000 per log file.
		System.out.println("shuffle,problem,sequence,session,matchedStates,notMatchedStates,states,matchedActions,notMatchedActions,actions");
		
		for (String logFileName: args) {
			String xmlLog = Util.slurpFile(logFileName);
			
			for (int i = 1; i <= 5000; i++) {
				SuperModelSet superModels = SuperModelFactory.createSuperModelSet(shuffleLog(xmlLog));
				superModels.printSessionStats(i + ",");
			}
		}
	}

	/**
	 * Returns the trials regrouped by user in random user order; within a user, trials keep their
	 * log order. The user is the session text before the first hyphen, or the whole session if it
	 * has none.
	 */
	public static String shuffleLog(String xmlLog) {
		
		Matcher mTrial = SuperModelFactory.pTrial.matcher(xmlLog);
		//store the sessions of each user in a hashtable indexed by the user name
		
		HashMap<String, String> trials = new HashMap<String, String>();
		while (mTrial.find()) {
			// A newline is appended so concatenated trials stay on separate lines.
			String xmlCompleteTrial = mTrial.group(0) + "\n";
			String session = mTrial.group(1);
			String user = session.split("-", 2)[0];
			String previousTrial = trials.get(user);
			if (previousTrial != null) {
				trials.put(user, previousTrial + xmlCompleteTrial);
			}
			else
				trials.put(user, xmlCompleteTrial);
		}
		//end while trials
		
		//Shuffle a list of the hashtable keys (user names)
		ArrayList<String> userList = new ArrayList<String>(trials.keySet());
		Collections.shuffle(userList);
		
		StringBuilder sb = new StringBuilder();
		for (String user: userList)
			sb.append(trials.get(user));
		return sb.toString();
	} //end method shuffleLog
}
