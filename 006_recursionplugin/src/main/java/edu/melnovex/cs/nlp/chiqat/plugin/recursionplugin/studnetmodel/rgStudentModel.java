/*
 * Tracks which activity the student is on and mirrors it onto the static radio buttons of
 * rgGraphView. The constructor starts at Animation. nextTask moves forward one activity at a time,
 * deselecting and disabling the old button and enabling and selecting the next. resetTask
 * re-enables the current activity's button. Those static buttons must already be set before
 * construction, or the constructor throws a NullPointerException.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel;

import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

public class rgStudentModel {

	/**
	 * Changed by the constructor, nextTask and setCurrentTask, but setCurrentTask leaves the
	 * buttons alone, so they can disagree with it until resetTask runs.
	 */
	private Tasks currentTask;

	/**
	 * Initialize the student model setting the current task
	 */
	public rgStudentModel() {
		/* start the student at the Animaion activity */
		setCurrentTask(Tasks.Animation);
		// Every other button is disabled, so the student can begin only with Animation.
		rgGraphView.animationRB.setDisable(false);
		rgGraphView.animationRB.setSelected(true);
		rgGraphView.questionsRB.setDisable(true);
		rgGraphView.traceRB.setDisable(true);
		rgGraphView.validateRB.setDisable(true);
		rgGraphView.constructRB.setDisable(true);
	}

	/**
	 * Advances the student to the next task and updates the task buttons
	 */
	public void nextTask() {
		// Each case moves one step, so Animation becomes Questions after one call and Constructing
		// after four. Constructing and Nothing fall to default and change nothing, so Constructing
		// is the last stop.
		switch (currentTask) {
		case Animation:
			rgGraphView.animationRB.setSelected(false);
			rgGraphView.animationRB.setDisable(true);
			rgGraphView.questionsRB.setSelected(true);
			rgGraphView.questionsRB.setDisable(false);
			currentTask = Tasks.Questions;
			break;
		case Questions:
			rgGraphView.questionsRB.setSelected(false);
			rgGraphView.questionsRB.setDisable(true);
			rgGraphView.traceRB.setSelected(true);
			rgGraphView.traceRB.setDisable(false);
			currentTask = Tasks.Tracing;
			break;
		case Tracing:
			rgGraphView.traceRB.setSelected(false);
			rgGraphView.traceRB.setDisable(true);
			rgGraphView.validateRB.setSelected(true);
			rgGraphView.validateRB.setDisable(false);
			currentTask = Tasks.Validating;
			break;
		case Validating:
			rgGraphView.validateRB.setSelected(false);
			rgGraphView.validateRB.setDisable(true);
			rgGraphView.constructRB.setSelected(true);
			rgGraphView.constructRB.setDisable(false);
			currentTask = Tasks.Constructing;
			break;
		default:
			break;
		}
	}

	/**
	 * @return the currentTask
	 */
	public Tasks getCurrentTask() {
		return currentTask;
	}

	/**
	 * @param currentTask the currentTask to set
	 */
	public void setCurrentTask(Tasks currentTask) {
		this.currentTask = currentTask;
	}

	public void resetTask() {
		// Only the current activity's button is selected and enabled here, and no other button is
		// disabled or deselected. Nothing changes no button.
		switch(currentTask){
			case Animation:
				rgGraphView.animationRB.setSelected(true);
				rgGraphView.animationRB.setDisable(false);
				break;
			case Questions:
				rgGraphView.questionsRB.setSelected(true);
				rgGraphView.questionsRB.setDisable(false);
				break;
			case Tracing:
				rgGraphView.traceRB.setSelected(true);
				rgGraphView.traceRB.setDisable(false);
				break;
			case Validating:
				rgGraphView.validateRB.setSelected(true);
				rgGraphView.validateRB.setDisable(false);
				break;
			case Constructing:
				rgGraphView.constructRB.setSelected(true);
				rgGraphView.constructRB.setDisable(false);
				break;
			default:
				break;
		}
	}
}
