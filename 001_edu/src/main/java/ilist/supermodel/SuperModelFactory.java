/*
 * Builds one super model per problem from an XML session log by replaying each trial's events.
 * Each `<trial>` block is split into lines. Start, command, undo and redo lines drive a
 * `MultiModel` and are mirrored into the `SuperModel` for that trial's problem. After all trials,
 * every super model's probabilistic values are recomputed. `main` does this for each log file it
 * is given and writes the results to disk, and `loadSuperModelSet` reads back the gzipped form.
 */
package ilist.supermodel;

import ilist.misc.Util;
import ilist.model.MultiModel;
import ilist.problem.Problem;
import ilist.problem.ProblemSet;
import ilist.statement.SimpleParser07;
import ilist.statement.Statement;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class SuperModelFactory {
	
	/**
	 * For each log, the set is saved with solution paths first and only then stripped and saved
	 * again, so the first file keeps the paths and the second does not.
	 */
	public static void main(String[] args) {
		
		for (String logFileName: args) {
			String xmlLog = Util.slurpFile(logFileName);
			
			SuperModelSet superModels = createSuperModelSet(xmlLog);
			
			superModels.saveDotModels(logFileName + ".");
			superModels.saveCompressedSet(logFileName + ".supermodels-paths.obj.gz");
			
			superModels.forgetSolutionPaths();
			superModels.saveCompressedSet(logFileName + ".supermodels.obj.gz");
		}
	}

	/**
	 * Returns null after printing the stack trace if decompression, deserialization or the cast
	 * fails, so callers must handle a null result.
	 */
	public static SuperModelSet loadSuperModelSet(InputStream supermodels) {
		SuperModelSet sm = null;
		
		try {
			GZIPInputStream gz = new GZIPInputStream(supermodels);
			ObjectInputStream ois = new ObjectInputStream(gz);
			sm = (SuperModelSet) ois.readObject();
			ois.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return sm;
	}
	
	public static SuperModelSet createSuperModelSet(String xmlLog) {
		SuperModelSet superModels = new SuperModelSet();
		SimpleParser07 simpleParser = new SimpleParser07();
		
		// `pTrial` uses `(?s)` so a trial body can span lines, and its lazy groups make each match
		// stop at the first `</trial>`.
		Matcher mTrial = pTrial.matcher(xmlLog);
		while (mTrial.find()) {
			String session = mTrial.group(1);
			String problemId = mTrial.group(2);
			// problems 6 and 7 are left out of the super models
			if (problemId.equals("6") || problemId.equals("7")) continue;
			String xmlTrial = mTrial.group(3);
			
			MultiModel multiModel = new MultiModel();
			
			// Each body line is tested against the event patterns with `matches()`, and lines that
			// match none are ignored.
			Scanner s = new Scanner(xmlTrial);
			String line, error;
			while (s.hasNextLine()) {
				line = s.nextLine();
				
				try {
					Matcher m;
					
					if ((m = pStart.matcher(line)).matches()) {
						long time = Long.parseLong(m.group(1));
						Problem p = ProblemSet.getInstance().get(problemId);
						// Later command, undo and redo lines read the problem back from
						// `multiModel`, so they rely on a start line having come first in the
						// trial.
						multiModel.setProblem(p);
						superModels.getSuperModel(p).start(session, time, multiModel.getCurrentModel());
					}
					else if ((m = pCommand.matcher(line)).matches()) {
						long time = Long.parseLong(m.group(1));
						String command = m.group(2);
						Problem problem = multiModel.getProblem();
						
						Statement st = simpleParser.parse(command);
						// A line that fails to parse or execute is reported and skipped, and
						// nothing is added to the super model for it.
						if (st == null) {
							System.err.println("--- parse error: session " + session + " time " + time + " problem " + problem.getId() + " ---\n" + command + "\n--- end error ---");
							continue;
						}
						
						error = multiModel.execute(st, true);
						if (error != null) {
							System.err.println("--- execution error: session " + session + " time " + time + " problem " + problem.getId() + " ---\n" + error + "\n--- end error ---");
							continue;
						}
						
						// Only commands that executed without error are recorded, together with
						// the model state after execution.
						superModels.getSuperModel(problem).add(session, time, new ActionNode(st), multiModel.getCurrentModel());
					}
					else if ((m = pUndo.matcher(line)).matches()) {
						long time = Long.parseLong(m.group(1));
						
						// The undo is applied to the working model first, then recorded in the
						// super model under the same session and time.
						multiModel.undo();
						
						Problem p = multiModel.getProblem();
						superModels.getSuperModel(p).undo(session, time);
					}
					else if ((m = pRedo.matcher(line)).matches()) {
						long time = Long.parseLong(m.group(1));
						
						multiModel.redo();
						
						Problem p = multiModel.getProblem();
						superModels.getSuperModel(p).redo(session, time);
					}
					else if ((m = pDone.matcher(line)).matches()) {
						// unsolved problem: nothing to record
					}
					else if ((m = pSuccess.matcher(line)).matches()) {
						// solved problem: nothing to record
					}
				}
				catch (RuntimeException e) {
					// Any runtime failure, such as a non-numeric time in `parseLong`, abandons the
					// rest of this trial. Earlier lines and other trials keep what they recorded.
					e.printStackTrace();
					System.err.println("--------------------");
					System.err.println(xmlTrial);
					System.err.println("--- " + line);
					System.err.println("--------------------");
					break;
				}
			}//while line
		}//while session
		
		// Probabilistic values are computed once, after every trial has been added, so they
		// reflect all sessions.
		for (SuperModel sm: superModels) {
			sm.updateProbabilisticValues();
		}
		
		return superModels;
	}
	
	/*** <session patterns> ***/
	
	static Pattern pTrial = Pattern.compile("(?s)<trial session=\"(.*?)\" problem=\"(.*?)\">(.*?)</trial>");
	
	/**
	 * Because these are used with `matches()`, a line must consist of exactly one tag; leading
	 * spaces or a second tag on the line make it match nothing.
	 */
	private static Pattern pStart = Pattern.compile("<start time=\"(.*?)\"/>");
	private static Pattern pCommand = Pattern.compile("<command time=\"(.*?)\">(.*?)</command>");
	private static Pattern pUndo = Pattern.compile("<undo time=\"(.*?)\"/>");
	private static Pattern pRedo = Pattern.compile("<redo time=\"(.*?)\"/>");
	private static Pattern pDone = Pattern.compile("<done time=\"(.*?)\"/>");
	private static Pattern pSuccess = Pattern.compile("<success time=\"(.*?)\"/>");
	
	/*** </session patterns> ***/
}
