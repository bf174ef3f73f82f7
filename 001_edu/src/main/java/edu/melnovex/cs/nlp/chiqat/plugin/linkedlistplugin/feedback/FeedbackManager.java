/*
 * Turns tutoring events into messages for the linked-list view: syntax and execution errors, the
 * evaluator's verdict on a finished solution, reactive remarks after each move, and timed
 * proactive help. Each message passes through display, which pauses the shared feedback timer
 * while the view shows it. reactiveFeedback scores the latest move from goodness, frequency, time
 * and undo data on the session's solution path. proactiveFeedbackDelay arms the timer whose firing
 * reaches the controller's OnFeedbackTime.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.ITutorDialogue;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.TutorMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.LinkedListView;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax.SyntaxCheckerFactory;

import ilist.model.LinkedListModel;
import ilist.model.StateSpace;
import ilist.supermodel.ActionNode;
import ilist.supermodel.SolutionPath;
import ilist.supermodel.StateNode;
import ilist.supermodel.SuperModel;

import java.util.ArrayList;
import java.util.Vector;

import simplenlg.realiser.Realiser;
import simplenlg.realiser.TextSpec;

public class FeedbackManager implements ITutorDialogue {

	private User user;
	private LinkedListView view;
	private FeedbackTimer feedbackTimer;
	private ProactiveTutor proactiveTutor;
	private Realiser realiser;

	public FeedbackManager(User user, LinkedListView view, LinkedListController controller) {
		this.user = user;
		this.view = view;
		this.realiser = new Realiser();
		this.proactiveTutor = new ProactiveTutor(view);
		this.feedbackTimer = new FeedbackTimer(controller);
	}


	/**
	 * Cancels any pending proactive countdown.
	 */
	public void Destroy() {
		feedbackTimer.stop();
	}

	public void display(String problem, String message) {
		display(problem, message, 0, "generic");
	}

	/**
	 * The level sets icon and modality: below zero gives a modal Thinking message, above zero
	 * Good, and zero You. Without a view, the text only goes to standard output.
	 */
	public void display(String problem, String message, int level, String type) {
		if (view != null) {
			// Pausing holds the proactive countdown while the message is on screen, and resume
			// restarts it with the remaining time.
			feedbackTimer.pause();
			TutorMessage tutorMsg = new TutorMessage();
			tutorMsg.m_Tutor = this;
			tutorMsg.m_Text = message;
			tutorMsg.m_iIconLevel = level;
			tutorMsg.m_bModal = (level<0);
			if (tutorMsg.m_iIconLevel < 0)
				tutorMsg.m_VisualAction = TutorMessage.VisualState.Thinking;
			else if (tutorMsg.m_iIconLevel > 0)
				tutorMsg.m_VisualAction = TutorMessage.VisualState.Good;
			else
				tutorMsg.m_VisualAction = TutorMessage.VisualState.You;
			view.DisplayFeedback(tutorMsg);
			feedbackTimer.resume();
		} else {
			System.out.println(message);
		}
	}

	public void parseError(String problem, String commandText, LinkedListModel model) {
		String feedback = null;
		// Only the line command interface gets a detailed check, against the variables of the
		// first state space. A null result from the checker falls back to the generic message that
		// quotes the command.
		if (model.getProblem().getCommandInterface().equals("line")) {
			ArrayList<String> variables = new ArrayList<String>(model.getStateSpaces().firstElement().variableList());
			feedback = SyntaxCheckerFactory.getInstance().check(commandText, variables, 12);
		}
		if (feedback==null)
			feedback = "Sorry, I can't understand\n"+commandText;
		display(problem, feedback, -1, "syntax");
	}

	public void executionError(String problem, String error) {
		display(problem, error, -1, "execution");
	}

	public void evaluatorFeedback(LinkedListModel model, Vector<String> feedback) {
		String problem = model.getProblem().getId();
		if (!feedback.isEmpty()) {
			// More problems give a lower level: three messages give -3, which makes the message
			// modal.
			int level = -feedback.size();
			StringBuilder sb = new StringBuilder();
			sb.append("Uhm, there is a problem with this solution.\n");
			for(String s : feedback) sb.append(s+"\n");
			display(problem, sb.toString(), level, "final");
		} else {
			display(problem, "Good job!\nYou have solved problem "+problem+".", 1, "final");
		}
	}

	public void reactiveFeedback(String problem, SuperModel sm) {
		SolutionPath path = sm.getCurrentSolutionPath(user.getSession());
		ActionNode lastAction = path.getLastAction();
		StateNode lastState = path.getLastState();
		StateNode previousState = path.getPenultimateState();
		// -100 marks a missing action or state; with no previous state, the method returns below
		// before giving any feedback.
		double ga = -100;
		double gs1 = -100;
		double gs2 = -100;
		if (lastAction!=null) {
			ga = lastAction.getGoodness();
		}
		if (previousState!=null) {
			gs1 = previousState.getGoodness();
		}
		if (lastState!=null) {
			gs2 = lastState.getGoodness();
		}
		double stateFrequency = lastState.getFrequency();
		StringBuilder sb0 = new StringBuilder();
		sb0.append("g(a) = ").append(ga);
		sb0.append(", g(s1) = ").append(gs1);
		sb0.append(", g(s2) = ").append(gs2);
		sb0.append(" d = ").append(gs2-gs1);
		sb0.append(", f = ").append(stateFrequency);
		
		double currentTimeToExit = path.getTimeLag();
		double studentOffset = path.getPreviousTimeOffset();
		if (previousState==null)
			return;
		double meanTimeToExit = previousState.meanPreviousTimeToExit();
		double stdevTimeToExit = previousState.stdevPreviousTimeToExit();
		StringBuilder sb1 = new StringBuilder();
		sb1.append("currentTTE = ").append(currentTimeToExit);
		sb1.append(", meanTTE = ").append(meanTimeToExit);
		sb1.append(", stdTTE = ").append(stdevTimeToExit);
		sb1.append(", offset = ").append(studentOffset);
		
		boolean timeUncertain = false;
		// Time counts as uncertain when the current time to exit is more than 1 + offset standard
		// deviations above the mean. For example, current 40, mean 20 and stdev 10 give 2.0, which
		// exceeds 1.5 for an offset of 0.5.
		if ((currentTimeToExit - meanTimeToExit)/stdevTimeToExit > 1.0 + studentOffset) {
			timeUncertain = true;
		}
		boolean undoUncertain = false;
		if (previousState.getUndoCount() > 0) {
			undoUncertain = true;
		}
		StringBuilder sb2 = new StringBuilder();
		sb2.append("timeUncertain = ").append(timeUncertain);
		sb2.append(", undoUncertain = ").append(undoUncertain);
		
		// Feedback needs a state reached at least three times with nonnegative goodness. Goodness
		// 0 warns, and otherwise a non-worsening move is praised only when the student seemed
		// uncertain. The level adds 100*d truncated: 0.25 to 0.5 gives level 26, and 0.25 to 0
		// gives -26.
		if ((gs2>=0) && (stateFrequency>=3)) {
			double d = (gs2-gs1);
			if (gs2==0) {
				String fb = "Mmmhh... Probably you can't go very far from here...";
				String rfb = this.comparePreviousAndCurrentState(sm);
				display(problem, fb+rfb, -1+(int)(100.0*d), "reactive");
			} else if ((d >= 0) && (timeUncertain || undoUncertain)) {
				String fb = "Good move!\n";
				String rfb = this.comparePreviousAndCurrentState(sm);
				display(problem, fb+rfb, 1+(int)(100.0*d), "reactive");
			}
		}
	}

	/**
	 * The relations that appear only before, only after or in both of the two latest raw states,
	 * plus the entity types, are turned by ReactiveTemplates and the realiser into text that is
	 * appended to the reactive message.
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

	/**
	 * Leaves the timer stopped when ProactiveTutor's conditions fail. The delay, in seconds, lies
	 * between tMin = max(5, mean - stdev) and tMax = max(tMin, mean + stdev) of the last state's
	 * time to exit, and the first step waits tMax. For example, mean 30, stdev 10, correctness 0.5
	 * and criticality 0.2 give 20 + 20*0.5*0.8 = 28 s, set as 28000 ms.
	 */
	public void proactiveFeedbackDelay(SuperModel sm, String session) {
		feedbackTimer.stop();
		if (!proactiveTutor.proactiveFeedbackConditions(sm, session)) 
			return;
		SolutionPath path = sm.getCurrentSolutionPath(session);
		proactiveTutor.setReferenceState(path.getLastRawState().getStateSpace());
		StateNode lastState = path.getLastState();
		double tm = lastState.meanTimeToExit();
		double tsd = lastState.stdevTimeToExit();
		double tMin = Math.max(5.0, tm - tsd);
		double tMax = Math.max(tMin, tm + tsd);
		double studentCorrectness = path.getStudentCorrectness();
		double stateCriticality = lastState.getCriticality();
		double delay;
		if (path.getLength()==1) {
			delay = tMax;
		} else {
			delay = tMin + (tMax - tMin) * studentCorrectness * (1.0 - stateCriticality);			
		}
		feedbackTimer.setDelay((int)(delay * 1000.0));
		feedbackTimer.start();
		
	}

	/**
	 * User responses produce no tutor reply.
	 */
	@Override
	public TutorMessage OnUserResponse(String responseStr) {
		return null;
	}

}
