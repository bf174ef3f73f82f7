/*
 * Turns tutor events into messages shown in the binary search tree view and sets when proactive
 * feedback fires. Every message passes through display, which logs it, pauses the feedback timer
 * while the view shows it, then resumes the timer. reactiveFeedback reads the current solution
 * path of the SuperModel and scores the last move by state goodness, time taken and undo count.
 * For some moves it appends a sentence that FStateComparator, ReactiveTemplates and the simplenlg
 * Realiser build from the F-relations that differ between the two most recent states.
 * proactiveFeedbackDelay sets the FeedbackTimer delay and starts it; when it fires, the
 * controller's OnFeedbackTime runs on the JavaFX thread.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.ITutorDialogue;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.TutorMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.BinarySearchTreeView;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.logger.Logger;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.syntax.SyntaxCheckerFactory;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.supermodel.ActionNode;
import itree.supermodel.SolutionPath;
import itree.supermodel.StateNode;
import itree.supermodel.SuperModel;

import java.util.ArrayList;
import java.util.Vector;

import simplenlg.realiser.Realiser;
import simplenlg.realiser.TextSpec;

public class FeedbackManager implements ITutorDialogue {

	private User user;
	private Logger logger;
	private BinarySearchTreeView view;
	private FeedbackTimer feedbackTimer;
	private ProactiveTutor proactiveTutor;

	private Realiser realiser;

	/**
	 * The logger may be null, so every later logging call checks it first.
	 */
	public FeedbackManager(User user, BinarySearchTreeView view, Logger logger,
			BinarySearchTreeController controller) {
		this.user = user;
		this.view = view;
		this.logger = logger;
		if (logger == null) {
			System.err.println("Warning: logger is null.");
		}
		realiser = new Realiser();
		proactiveTutor = new ProactiveTutor(view, logger);
		feedbackTimer = new FeedbackTimer(controller);
	}

	// stop the feedback timer
	public void Destroy() {
		// Only the timer is stopped here; the view and the proactive tutor are left as they are.
		feedbackTimer.stop();
	}

	public void display(String problem, String message) {
		display(problem, message, 0, "generic");
	}

	/**
	 * The sign of level picks the icon: below zero gives Thinking and a modal message, above zero
	 * gives Good, and zero gives You. With no view, the message goes to standard output and the
	 * timer is not touched.
	 */
	public void display(String problem, String message, int level, String type) {
		if (logger != null) {
			logger.log(problem, "message:level " + level + " type " + type, message);
		}
		if (view != null) {
			// pause stops the timer only if it is running. resume restarts it only in that case,
			// using the delay minus the time since start, but never less than 5000 ms.
			feedbackTimer.pause();
			TutorMessage tutorMsg = new TutorMessage();
			tutorMsg.m_Tutor = this;
			tutorMsg.m_Text = message;
			tutorMsg.m_iIconLevel = level;
			tutorMsg.m_bModal = (level < 0);
			if (tutorMsg.m_iIconLevel < 0) {
				tutorMsg.m_VisualAction = TutorMessage.VisualState.Thinking;
			} else {
				if (tutorMsg.m_iIconLevel > 0) {
					tutorMsg.m_VisualAction = TutorMessage.VisualState.Good;
				} else {
					tutorMsg.m_VisualAction = TutorMessage.VisualState.You;
				}
			}
			view.DisplayFeedback(tutorMsg);
			feedbackTimer.resume();
			if (logger != null) {
				logger.log(problem, "message:end", "");
			}
		} else {
			System.out.println(message); // When processing output
		}
	}

	public void parseError(String problem, String commandText, BinarySearchTreeModel model) {
		String feedback = null;
		// Only the "line" command interface gets a syntax check, using the variables of the first
		// state space. Otherwise, or when the check returns null, the generic message is used.
		if (model.getProblem().getCommandInterface().equals("line")) {
			ArrayList<String> variables = new ArrayList<>(
					model.getStateSpaces().firstElement().variableList());
			feedback = SyntaxCheckerFactory.getInstance().check(commandText, variables, 12);
		}
		if (feedback == null) {
			feedback = "Sorry, I can't understand\n" + commandText;
		}
		display(problem, feedback, -1, "syntax");
	}

	public void executionError(String problem, String error) {
		display(problem, error, -1, "execution");
	}

	public void evaluatorFeedback(BinarySearchTreeModel model, Vector<String> feedback) {
		String problem = model.getProblem().getId();
		if (feedback.isEmpty()) {
			display(problem, "Good job!\nYou have solved problem " + problem + ".", 1, "final");
		} else {
			// A longer list of problems gives a more negative level, for example 3 lines give -3,
			// so the message is modal with the Thinking icon.
			int level = -feedback.size();
			StringBuilder sb = new StringBuilder();
			sb.append("Uhm, there is a problem with this solution.\n");

			for (String s : feedback) {
				sb.append(s + "\n");
			}
			display(problem, sb.toString(), level, "final");
		}

	}

	public void reactiveFeedback(String problem, SuperModel sm) {
		SolutionPath path = sm.getCurrentSolutionPath(user.getSession());
		ActionNode lastAction = path.getLastAction();
		StateNode lastState = path.getLastState();
		StateNode previousState = path.getPenultimateState();

		// Goodness values of the last action and of the previous and last states;
		// -100 stands for a missing node.
		double ga = -100;
		double gs1 = -100;
		double gs2 = -100;
		if (lastAction != null) {
			ga = lastAction.getGoodness();
		}
		if (previousState != null) {
			gs1 = previousState.getGoodness();
		}
		if (lastState != null) {
			gs2 = lastState.getGoodness();
		}
		double stateFrequency = lastState.getFrequency();
		String goodnessLog = "g(a) = " + ga + ", g(s1) = " + gs1
				+ ", g(s2) = " + gs2 + " d = " + (gs2 - gs1)
				+ ", f = " + stateFrequency;
		if (logger != null) {
			logger.log(problem, "move:goodness", goodnessLog);
		}

		// Action u is uncertain about the next move if the time along
		// u is significantly higher (by 1 std dev plus the student's offset) than
		// the mean time of similar solution paths.
		double currentTimeToExit = path.getTimeLag();
		double studentOffset = path.getPreviousTimeOffset();
		// Without a previous state, only the goodness line is logged and no feedback is given.
		if (previousState == null)
			return;
		double meanTimeToExit = previousState.meanPreviousTimeToExit();
		double stdevTimeToExit = previousState.stdevPreviousTimeToExit();
		String tteLog = "currentTTE = " + currentTimeToExit + ", meanTTE = " + meanTimeToExit
				+ ", stdTTE = " + stdevTimeToExit + ", offset = " + studentOffset;
		if (logger != null) {
			logger.log(problem, "move:time to exit", tteLog);
		}
		boolean timeUncertain = false;
		// For example, 30 s taken against a 20 s mean and a 5 s deviation gives 2.0. With an
		// offset of 0.5 the limit is 1.5, so the move counts as uncertain.
		if ((currentTimeToExit - meanTimeToExit) / stdevTimeToExit > (1 + studentOffset)) {
			timeUncertain = true;
		}

		// Action u is uncertain about the next move if it needed to be
		// corrected right away (an undo action has been taken).
		boolean undoUncertain = false;
		if (previousState.getUndoCount() > 0) {
			undoUncertain = true;
		}
		String uncertainLog = "timeUncertain = " + timeUncertain + ", undoUncertain = " + undoUncertain;
		if (logger != null) {
			logger.log(problem, "move:uncertainty", uncertainLog);
		}

		// Feedback is given only for a last state with non-negative goodness that has been seen at
		// least three times. A dead end (gs2 of 0) is always warned about. A move that keeps or
		// raises goodness is praised only when the student seemed uncertain.
		if (gs2 >= 0 && stateFrequency >= 3) {
			double d = gs2 - gs1;
			// A last state with goodness 0 gets a warning.
			if (gs2 == 0) {
				String fb = "Mmmhh... Probably you can't go very far from here...";
				String rfb = comparePreviousAndCurrentState(sm);
				// For example, gs1 0.4 and gs2 0 give d = -0.4 and level -41, a modal Thinking
				// message. gs1 0.2 and gs2 0.5 give a Good message at level 31.
				display(problem, fb + rfb, -1 + (int) (d * 100), "reactive");
			} else if (d >= 0) {
				if (timeUncertain || undoUncertain) {
					String fb = "Good move!\n";
					String rfb = comparePreviousAndCurrentState(sm);
					display(problem, fb + rfb, 1 + (int) (d * 100), "reactive");
				}
			}
		}
	}

	/**
	 * Uses the raw penultimate and last states. The comparator splits their F-relations into
	 * previous-only, current-only, common and entity-type sets, and the templates turn those sets
	 * into text.
	 */
	private String comparePreviousAndCurrentState(SuperModel sm) {
		SolutionPath path = sm.getCurrentSolutionPath(user.getSession());
		StateSpace s1 = path.getPenultimateRawState().getStateSpace();
		StateSpace s2 = path.getLastRawState().getStateSpace();
		FStateComparator fc = new FStateComparator(s1, s2);
		ReactiveTemplates rt = new ReactiveTemplates(fc.getSet1(), fc.getSet2(), fc.getCommon(), fc.getEntityTypes());
		TextSpec ts = rt.generate();
		String comp = realiser.realise(ts);
		return comp;
	}

	public void startProactiveInteraction(SuperModel sm, String session) {
		proactiveTutor.startProactiveInteraction(sm, session);
	}

	public void proactiveFeedbackDelay(SuperModel sm, String session) {
		// Stopping first cancels any pending firing, so when the conditions fail no proactive
		// feedback stays scheduled.
		feedbackTimer.stop();
		if (!proactiveTutor.proactiveFeedbackConditions(sm, session)) {
			return;
		}

		// Get the path: it's last state will be used as a reference state in
		// proactiveTutor, and the path will be used to estimate the delay itself.
		SolutionPath path = sm.getCurrentSolutionPath(session);
		proactiveTutor.setReferenceState(path.getLastRawState().getStateSpace());
		StateNode lastState = path.getLastState();

		double tm = lastState.meanTimeToExit();
		double tsd = lastState.stdevTimeToExit();
		// For example, a mean of 20 s and a deviation of 6 s give tMin 14 and tMax 26. Correctness
		// 0.5 and criticality 0.2 give 14 + 12 × 0.5 × 0.8 = 18.8 s. A path of length 1 uses tMax.
		double tMin = Math.max(5.0, tm - tsd);
		double tMax = Math.max(tMin, tm + tsd);

		double delay;
		double studentCorrectness = path.getStudentCorrectness();
		double stateCriticality = lastState.getCriticality();
		if (path.getLength() == 1) {
			delay = tMax;
		} else { 
			delay = tMin + ((tMax - tMin) * studentCorrectness * (1 - stateCriticality));
		}
		// The timer is stopped, so setDelay only stores the delay. start then records the start
		// time that resume uses, and the task stops the timer after its first firing.
		feedbackTimer.setDelay((int) (delay * 1000));
		feedbackTimer.start();

		if (logger != null) {
			logger.log(sm.getId(), "proactive delay", "delay = " + delay + ", tMin = " + tMin + ", tMax = " + tMax
					+ ", B = " + studentCorrectness + ", C = " + stateCriticality);
		}
	}

	/**
	 * User replies produce no tutor message; null is returned for any response.
	 */
	public TutorMessage OnUserResponse(String responseStr) {
		return null;
	}

}
