/*
 * Runs a proactive multiple-choice dialogue about the student's next linked-list step.
 * startProactiveInteraction checks the student's latest raw state against the reference state,
 * asks the SuperModel for possible future actions and ranks them. It then builds a question from
 * the top-ranked good action, shuffles the answer choices and shows them through the view.
 * OnUserResponse later matches the reply text against those choices and builds feedback from the
 * stored ChoiceRecord. The choice lists are instance state that is cleared and rebuilt on each
 * interaction, so a reply is always read against the most recent question.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.ITutorDialogue;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.TutorMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.LinkedListView;

import ilist.misc.Util;
import ilist.model.StateSpace;
import ilist.supermodel.ActionNode;
import ilist.supermodel.ActionRecord;
import ilist.supermodel.SolutionPath;
import ilist.supermodel.StateNode;
import ilist.supermodel.SuperModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

import simplenlg.realiser.Realiser;
import simplenlg.realiser.TextSpec;

public class ProactiveTutor implements EventHandler<ActionEvent>,ITutorDialogue {
	public static final String COM_PROACTIVE_FEEDBACK = "proactive-feedback";
	
	public ProactiveTutor(LinkedListView view) {
		this.view = view;
	}

	@Override
	public void handle(ActionEvent e) {
		// The id of the source control is read into com; a source that is not a Button, MenuItem
		// or TextField leaves it empty.
		String com = "";
		if (e.getSource() instanceof Button) {
			com = ((Button) e.getSource()).getId();
		} else if (e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem) e.getSource();
			com = item.getId();
		} else if (e.getSource() instanceof TextField) {
			TextField tf = (TextField) e.getSource();
			com = tf.getId();
		}
	}

	public void startProactiveInteraction(SuperModel sm, String session) {
		// currentProblem is written before the consistency check, so it is updated even when the
		// method returns early.
		currentProblem = sm.getId();
		
		if (!isCurrentStateConsistent(sm, session)) {
			return;
		}
		
		ArrayList<ActionRecord> actions = sm.futureActions(session);
		evaluateFutureActions(actions);
		String tutorQuestion = generateQuestion();
		// The result is null when bestThree is empty, that is, when no future action has goodness
		// above zero; then no question is shown.
		if (tutorQuestion == null) {
			return;
		}
		String tutorDialogue = Util.stripHTML(tutorQuestion) + "\n"
				+ Util.renderNumberedList(sChoices);
		
		TutorMessage tutMsg = new TutorMessage();
		tutMsg.m_Tutor = this;
		// This assigns the sChoices list itself, not a copy, so the displayed answers and the list
		// that OnStudentResponse searches are the same object.
		tutMsg.m_Answers = sChoices;
		tutMsg.m_Text =  Util.stripHTML(tutorQuestion);
		tutMsg.m_VisualAction = TutorMessage.VisualState.Thinking;
		view.DisplayFeedback(tutMsg);
	}

	private boolean isCurrentStateConsistent(SuperModel sm, String session) {
		//get student's current state
		SolutionPath path = sm.getCurrentSolutionPath(session);
		StateSpace currentStudentState = path.getLastRawState()
				.getStateSpace();
				
		// This is reference identity (==), so only the exact StateSpace object passed to
		// setReferenceState matches; an equal but distinct object gives false.
		if(currentStudentState == referenceState) {
			return true;
		} else {
			return false;
		}
	}

	public boolean proactiveFeedbackConditions(SuperModel sm, String session) {
		currentProblem = sm.getId();
		
		SolutionPath path = sm.getCurrentSolutionPath(session);
		StateNode currentState = path.getLastState();
		double goodness = currentState.getGoodness();
		double criticality = currentState.getCriticality();
		boolean result;
		// Both measures of the last solution-path state must be strictly positive; zero or a
		// negative value in either gives false.
		if (goodness > 0 && criticality > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void evaluateFutureActions(ArrayList<ActionRecord> actions) {
		// sort actions into bad/good
		bestThree.clear();
		badActions.clear();
		mediocreActions.clear();
		choices.clear();
		sChoices.clear();

		// Keeps up to three actions with goodness above zero, ordered by descending fgoodness.
		// Once the list is full, a new action replaces the last element when its goodness is at
		// least that element's goodness, and the list is sorted again.
		for (ActionRecord a : actions) {
			double goodness = a.modelState2.getGoodness();

			if (goodness > 0) {
				if (bestThree.size() < 3) {
					bestThree.add(a);
					java.util.Collections.sort(bestThree,fgoodnessComparator);
				} else {
					ActionRecord worst = bestThree.get(2);
					if (goodness >= worst.modelState2.getGoodness()) {
						bestThree.set(2, a);
						java.util.Collections.sort(bestThree,fgoodnessComparator);
					}
				}

			}
		}
		for (ActionRecord a : actions) {
			double goodness = a.modelState2.getGoodness();
			// Exactly zero goodness counts as bad; every other value, positive or negative, goes
			// to mediocreActions.
			if (goodness == 0) {
				badActions.add(a);
			} else {
				mediocreActions.add(a);
			}
		}
		
		java.util.Collections.sort(bestThree,fgoodnessComparator);
		java.util.Collections.sort(badActions, probabilityComparator);
		java.util.Collections.sort(mediocreActions,probabilityComparator);
		
		// At most four choices are built. With one good action and five bad ones, n is 1 before
		// the loop, which adds bad actions j=0,1,2 and stops at n=4, giving 1 good and 3 bad. With
		// no good action, up to four bad actions are used.
		int n = 0;// number of choices.
		if (!bestThree.isEmpty()) {
			ActionRecord a = bestThree.get(0);
			ChoiceRecord c = new ChoiceRecord();
			c.actionRecord = a;
			c.actionString = new ActionNode(a.action, a.mapping)
					.toString();
			c.score = +1;// good
			choices.add(c);
			n++;
		}
		for (int j = 0; j < badActions.size() && n < 4; n++, j++) {
			ActionRecord a = badActions.get(j);
			ChoiceRecord c = new ChoiceRecord();
			c.actionRecord = a;
			c.actionString = new ActionNode(a.action, a.mapping)
					.toString();
			c.score = -1;// bad
			choices.add(c);
		}
		// Shuffling varies the position of the good answer. sChoices is filled afterwards in the
		// same order, so an index into one list refers to the same choice in the other.
		Collections.shuffle(choices);
		for (ChoiceRecord c : choices) {
			sChoices.add(c.actionString);
		}
		
	}

	private String generateQuestion() {
		if (!bestThree.isEmpty()) {
			ActionRecord best = bestThree.get(0);
			// Uses the before and after student states of the highest-fgoodness action.
			return proactiveQuestion(best.studentState1, best.studentState2);
		}
		return null;
	}

	private String proactiveQuestion(StateSpace currentState,
			StateSpace futureState) {
		// The comparator splits the two states into their differing sets, a common set and entity
		// types; the templates turn these into a TextSpec for the realiser. The HTML wrapper is
		// removed by Util.stripHTML in startProactiveInteraction.
		FStateComparator fc = new FStateComparator(currentState, futureState);
		ProactiveQuestionTemplates rt = new ProactiveQuestionTemplates(
				fc.getSet1(), fc.getSet2(), fc.getCommon(),
				fc.getEntityTypes());
		TextSpec ts = rt.generate();
		String body = realiser.realise(ts);
		String result = "<p>Let's see what we can do now...</p><p>" + body + "</p><p>How would you do that?</p>";
		return result;
	}

	/**
	 * answerNum must be a valid index into choices. A positive score gets fixed praise; otherwise
	 * the before and after states of the chosen action are compared to describe what it would do,
	 * with a prefix chosen by the sign of the score.
	 */
	private String getFeedback(int answerNum) {
		String result = null;
		ChoiceRecord answer = choices.get(answerNum);
		if (answer.score > 0) {
			result = "That sounds right! I suggest you to try it now.";
		} else {
			FStateComparator fc = new FStateComparator(
					answer.actionRecord.studentState1,
					answer.actionRecord.studentState2);
			 ProactiveFeedbackTemplates pft = new ProactiveFeedbackTemplates(
			 fc.getSet1(), fc.getSet2(), fc.getCommon(),
			 fc.getEntityTypes());
			TextSpec ts = pft.generate();
			String comparison = realiser.realise(ts);
			String prefix;
			if (answer.score < 0) {
				prefix = "Uhmm... This is probably not a good idea. Here is what will happen if you do what you suggested. ";
			} else {
				prefix = "This might work, although there may be better alternatives at this point. Here is what will happen if you do what you suggested. ";
			}
			result = prefix + comparison;
		}
		return result;
	}
	
	private int getAnswerScore(int answerNum) {
		// The score also serves as the icon level in OnStudentResponse.
		return choices.get(answerNum).score;
	}

	public void setReferenceState(StateSpace ref) {
		referenceState = ref;
	}

	/**
	 * Orders by descending probability; ties return 0, and because Collections.sort is stable,
	 * tied actions keep their input order.
	 */
	private static final Comparator<ActionRecord> probabilityComparator = new Comparator<ActionRecord>() {
				public int compare(ActionRecord o1, ActionRecord o2) {
					if (o1.probability == o2.probability) {
						return 0;
					} else if (o1.probability > o2.probability) {
						return -1;
					} else {
						return 1;
					}
				}
			};

			/**
			 * Same pattern by descending fgoodness, so index 0 of a sorted list holds the highest
			 * fgoodness.
			 */
			private static final Comparator<ActionRecord> fgoodnessComparator = new Comparator<ActionRecord>() {
				public int compare(ActionRecord o1, ActionRecord o2) {
					if (o1.fgoodness == o2.fgoodness) {
						return 0;
					} else if (o1.fgoodness > o2.fgoodness) {
						return -1;
					} else {
						return 1;
					}
				}
			};
	
	 // label, score, action
	private class ChoiceRecord {
		/**
		 * The future action this choice offers; its student states feed getFeedback.
		 */
		ActionRecord actionRecord;
		/**
		 * Display text of the action, which is also the text a reply must match.
		 */
		String actionString;
		/**
		 * +1 for the good choice and -1 for bad ones, as set in evaluateFutureActions.
		 */
		int score;
	}
	
	private ArrayList<ActionRecord> badActions = new ArrayList<ActionRecord>();
	private ArrayList<ActionRecord> mediocreActions = new ArrayList<ActionRecord>();
	private ArrayList<ActionRecord> bestThree = new ArrayList<ActionRecord>();
	private ArrayList<ChoiceRecord> choices = new ArrayList<ChoiceRecord>();
	private ArrayList<String> sChoices = new ArrayList<String>();
	/**
	 * A single realiser is reused for every question and feedback text.
	 */
	private Realiser realiser = new Realiser();
	private LinkedListView view; // parent view

	/**
	 * Set through setReferenceState and compared by identity in isCurrentStateConsistent.
	 */
	private StateSpace referenceState;
	private String currentProblem;
	
	@Override
	public TutorMessage OnUserResponse(String userResStr) {
		return OnStudentResponse(userResStr);
	}

	protected TutorMessage OnStudentResponse(String userResStr) {
		TutorMessage msg = new TutorMessage();

		int iAnswerId = -1;
		// Matching is case-insensitive against the whole reply, and the first matching choice
		// wins.
		for (int i = 0; i < sChoices.size(); i++) {
			if (sChoices.get(i).compareToIgnoreCase(userResStr) == 0) {
				iAnswerId = i;
				break;
			}
		}

		if (iAnswerId == -1) {
			// With no match, the choices stay enabled so the student can answer again.
			msg.m_Text = "Please, give me an answer!";
		} else {
			msg.m_bDisableStudentChoices = true;
			msg.m_bGrayOutQuestion = true;

			msg.m_FeedbackStr = getFeedback(iAnswerId);
			msg.m_iIconLevel = getAnswerScore(iAnswerId);
			
			// Negative score maps to Thinking, positive to Good, zero to You.
			if(msg.m_iIconLevel < 0) {
				msg.m_VisualAction = TutorMessage.VisualState.Thinking;
			} else if(msg.m_iIconLevel > 0) {
				msg.m_VisualAction = TutorMessage.VisualState.Good;
			} else {
				msg.m_VisualAction = TutorMessage.VisualState.You;
			}
			
			msg.m_Text = "Your answer was: " + sChoices.get(iAnswerId) + "\n" + msg.m_FeedbackStr;
			// Every newline is doubled, so the break after the answer and any breaks inside the
			// feedback become blank lines.
			msg.m_Text = msg.m_Text.replace("\n", "\n\n");
			msg.m_Answers = sChoices;
		}
		
		// The message is both shown in the view and returned to the caller.
		view.DisplayFeedback(msg);
		return msg;
	}

}
