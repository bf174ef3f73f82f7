/*
 * Builds and runs a JavaFX screen where a student picks a problem and then works through tasks on
 * a recursion graph: animating it, answering multiple-choice questions, tracing it, repairing a
 * partial or flawed graph, and constructing one. All widgets and state live in static fields, so
 * CreateRootLayout must run first. It creates the grid, wires the listeners, and later handlers
 * and helpers reach the shared fields. Picking a problem calls setGraphView and then layProblem,
 * which loads the rgProblem, its questions and its code. Picking a mode in the toggle group swaps
 * what the graph scroll pane shows, and layRGraph places the current graph and rewires the
 * animation and trace buttons. Feedback goes to the systemFeedback area, actions are logged
 * through the controller, and showYesNo offers to go on, repeat or finish.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg.LogEntryLevel;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginController;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.help.rgHelp;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgProblem;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgQuestion;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.problems.rgQuestionsReport1;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgGraphInfo;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph.rgRecursionGraph;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel.Tasks;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel.rgStudentModel;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgSolutionListView;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.SequentialTransition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class rgGraphView {

	/**
	 * Read-only running log shown to the student. Each mode switch and each problem load clears it
	 * before writing that mode's instructions.
	 */
	public static TextArea systemFeedback;
	private static TextArea problemView;

	/**
	 * True while the programming layout has taken the place of GraphContainer in sp1. The problem
	 * listener sets it, and setGraphView reads it to decide whether to swap the layout back.
	 */
	protected static boolean programmingView;
	/**
	 * Position in Questions of the question now on screen. loadQuestions resets it to 0, and the
	 * Next and Back handlers move it one step at a time.
	 */
	private static int questionIndex;

	/**
	 * Scroll pane whose single content is swapped between the justLabel placeholder, a StackPane
	 * holding the current graph, and the questions VBox in Questions mode.
	 */
	private static ScrollPane GraphAreaContainer;

	private static HBox AnimationButtonsContainer;
	private static HBox traceButtonContainer;

	private static HBox constructButtonContainer;
	private static HBox validateButtonContainer;
	private static HBox toggleGroupContainer;

	private static Button playButton;
	private static Button pauseButton;
	private static Button resumeButton;
	private static Button stopButton;
	private static Button traceButton;
	private static Button stopTraceButton;
	private static Button insertFunNodeButton;
	private static Button insertResultNodeButton;
	private static Button validateRGraphConstructButton;
	private static Button loadPartialRGraghButton;
	private static Button loadFlawedRGraphButton;
	private static Button validateRGraphPartialButton;
	private static Button nextButton;
	private static Button backButton;

	/**
	 * Replaced by the current problem's list in loadQuestions. The report handler checks isEmpty
	 * before indexing it.
	 */
	private static List<rgQuestion> Questions;

	/**
	 * The instance created here is replaced inside CreateRootLayout, and the radio buttons and the
	 * mode listener are attached to that later instance.
	 */
	public static ToggleGroup group = new ToggleGroup();

	private static Label justLabel;

	/**
	 * Set by layProblem. The graph, validation and construction handlers dereference it, so they
	 * depend on a problem having been chosen first.
	 */
	private static rgProblem problem;
	/**
	 * Selection index taken from selectProblemCB, where 0 is the placeholder entry. It is passed
	 * unchanged to the rgProblem constructor.
	 */
	private static Number problemIndex;
	/**
	 * Selects which graph info the problem returns: 1 or 2 come from the test case box, 3 is set
	 * by the partial load, 4 by the flawed load, and 5 by Construct mode. Tracing rebuilds the
	 * graph from this value.
	 */
	private static Number graphIndex;
	/**
	 * Graph currently shown and edited. Mode switches and problem loads set it to null, and the
	 * play and trace handlers treat null as "no test case chosen yet".
	 */
	private static rgRecursionGraph graph;
	/**
	 * Reference graph built from the full graph info. The validation handlers compare the
	 * student's graph against it with isEqual.
	 */
	private static rgRecursionGraph tempGraph;
	private static Button reportButton;

	/**
	 * Both answer lists are only cleared in the code shown here, in layProblem and when Questions
	 * mode is entered.
	 */
	private static List<String> Answers;
	private static List<String> userAnswers;

	public static List<rgMessage> messages;

	/**
	 * One shared rgMessage. Every feedback step overwrites its text, appends that text to
	 * systemFeedback, and adds the same object to messages.
	 */
	public static rgMessage message;
	private static rgSolutionListView solutionListView;

	static PluginController m_Controller;

	public static VBox QuestionsView;

	private static ChoiceBox<String> selectGraphCB;

	private static VBox GraphContainer;

	private static HBox buttonsBox;

	private static SplitPane sp1;
	private static VBox SolutionViewContainer;

	private static ChoiceBox<String> selectProblemCB;

	private static VBox programmingLayout;

	private static VBox ProblemViewContainer;

	/**
	 * Code text of the current problem. It is put back into solutionListView after an animation
	 * finishes or is stopped, because the animation is handed that view.
	 */
	private static String problemSolution = "";

	/**
	 * Built by layRGraph for the graph currently shown and null until the first graph is laid.
	 * layProblem stops any running one when a new problem loads.
	 */
	private static SequentialTransition sequentialTransition;

	private static GridPane girdPane;

	public static RadioButton traceRB;

	public static RadioButton animationRB;

	public static RadioButton constructRB;

	public static RadioButton validateRB;

	public static RadioButton questionsRB;

	/**
	 * Recreated for each problem in layProblem. The Yes and No handlers advance or reset its task.
	 */
	private static rgStudentModel studnetModel;

	/**
	 * Holds the Tasks value stored as user data on the selected radio button. The Yes and No
	 * handlers read it to decide what to do.
	 */
	private static Tasks currentTask;

	/**
	 * Prompt holding a label and a button row. showYesNo inserts it into GraphContainer, and the
	 * Yes, No and Finish handlers remove it.
	 */
	private static VBox yesNoContainer;

	/**
	 * Validation attempt counters, one per graph kind. They are compared with
	 * NO_OF_VALIDATION_ATTEMPTS using ==, and they are reset to 0 on success, by the No button and
	 * by layProblem.
	 */
	private static int validatePartialRGragh;
	private static int validateFlawedRGragh;
	private static int validateRGraghConstruct;
	static int NO_OF_VALIDATION_ATTEMPTS = 3;

	public static String codeStylelanguage;

	/**
	 * Set when the matching load button is used. They tell the partial/flawed validation handler
	 * which load button may be re-enabled after a round ends.
	 */
	protected static boolean loadFlawedRGraphButtonFlag;

	protected static boolean loadPartialRGraghButtonFlag;

	/**
	 * Creates the panes, controls and collections held in the static fields, attaches their
	 * handlers, and returns a three-column grid: problem text and tasks on the left, feedback and
	 * code on the right. It stores m_Controller for the logging calls made by later handlers.
	 */
	public static GridPane CreateRootLayout(PluginController m_Controller) {

		// Starts with no task and the graph layout rather than the programming layout. The problem
		// listener relies on programmingView being false here.
		programmingView = false;
		currentTask = Tasks.Nothing;
		GraphContainer = new VBox();

		GraphAreaContainer = new ScrollPane();
		GraphAreaContainer.getStyleClass().add("custom-scroll-pane");
		GraphContainer.getStyleClass().add("vbox");
		justLabel = new Label("Recursion Graph");
		Answers = new ArrayList<String>();
		userAnswers = new ArrayList<String>();
		messages = new ArrayList<rgMessage>();
		TabPane tabPane = new TabPane();
		Tab tab = new Tab();
		tab.setText("new tab");
		tab.setContent(new Rectangle(200, 200, Color.LIGHTSTEELBLUE));
		tabPane.getTabs().add(tab);
		sp1 = new SplitPane();
		girdPane = new GridPane();

		Questions = new ArrayList<rgQuestion>();
		// Starts empty. layProblem and the graph listener fill it with the problem's code.
		solutionListView = new rgSolutionListView("");
		solutionListView.getTextDisplay().getStyleClass().addAll("custom-scroll-pane", "list-cell:odd");
		constructButtonContainer = new HBox();
		validateButtonContainer = new HBox();
		QuestionsView = new VBox();

		rgGraphView.m_Controller = m_Controller;
		ProblemViewContainer = new VBox();
		ProblemViewContainer.getStyleClass().add("vbox");
		SolutionViewContainer = new VBox();
		SolutionViewContainer.getStyleClass().add("vbox");
		VBox SystemFeedbackContainer = new VBox();
		SystemFeedbackContainer.getStyleClass().add("vbox");

		Label systemFeedbackLabel = new Label("Messages");

		systemFeedback = new TextArea();
		systemFeedback.setEditable(false);
		systemFeedback.setWrapText(true);

		message = new rgMessage();
		message.setMessage(
				"> Welcome to ChiQat Recursion Module! Please start by loading a problem and perform designated tasks.  You can work on a number of Tasks; animate the execution of the given program code, answering multiple choice questiosn about the problem, tracing, valiadting and construct Recursion Graphs."
						+ "You are required to carry out these tasks in order\n");
		systemFeedback.appendText(message.getMessage());
		messages.add(message);

		Label problemViewLabel = new Label("Problem Description");

		problemView = new TextArea();
		problemView.setMinHeight(200);
		problemView.setEditable(false);
		problemView.setWrapText(true);

		Label solutionLabel = new Label("Code Area");

		// Entry 0 is a placeholder. The graph listener ignores index 0, so resetting the box with
		// selectFirst never builds a graph.
		selectGraphCB = new ChoiceBox<String>(
				FXCollections.observableArrayList("Select RGraph Test Case", "Test Case 1", "Test Case 2"));
		selectGraphCB.getSelectionModel().selectFirst();
		selectGraphCB.setTooltip(new Tooltip("Select a test case"));
		selectGraphCB.setPrefWidth(200);
		selectGraphCB.setMinWidth(50);

		selectProblemCB = new ChoiceBox<String>(
				FXCollections.observableArrayList("Select a Problem", "problem 1", "problem 2", "problem 3"));
		selectProblemCB.getSelectionModel().selectFirst();
		selectProblemCB.setTooltip(new Tooltip("Select a Problem"));
		reportButton = new Button("Score Report");
		reportButton.setPrefSize(100, 20);
		nextButton = new Button("Next");
		nextButton.setPrefSize(60, 20);
		backButton = new Button("Back");
		backButton.setPrefSize(60, 20);
		buttonsBox = new HBox();
		buttonsBox.setSpacing(10);
		buttonsBox.getChildren().addAll(backButton, nextButton, reportButton);
		// The question navigation row stays disabled until setGraphView enables it for a loaded
		// problem.
		buttonsBox.setDisable(true);
		reportButton.setDisable(true);
		buttonsBox.setMinWidth(400);

		Button yesButton = new Button("Yes");
		yesButton.setPrefSize(60, 20);

		Button noButton = new Button("No");
		noButton.setPrefSize(60, 20);
		Button finishButton = new Button("Finish");
		finishButton.setPrefSize(60, 20);

		// Runs on each change of the problem choice. Index 0 is the placeholder and is ignored,
		// which also covers Finish resetting the box. Any other index disables the box, so another
		// problem cannot be picked until Finish enables it again.
		selectProblemCB.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue ov, Number value, Number new_value) {

				if (new_value.intValue() != 0) {

					problemIndex = new_value;
					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "loading Problem " + problemIndex, false);
					selectProblemCB.setDisable(true);

					// Indices 4 and 5 switch to the programming layout, and any other non-zero
					// index lays out the graph view. In the default branch programmingView is
					// cleared only after setGraphView runs, because setGraphView reads the flag to
					// know whether the programming layout must be swapped out.
					switch (problemIndex.intValue()) {

					case 4:
						if (programmingView == false) {
							setProgrammingView();
							programmingView = true;

						}
						break;

					case 5:

						if (programmingView == false) {
							setProgrammingView();
							programmingView = true;

						}
						break;

					default:

						if (programmingView == true) {
							setGraphView();
							programmingView = false;

							System.out.println(problemView.getScrollTop());
						} else {
							setGraphView();
						}
						break;
					}

				}
			}

		});

		// Runs when a test case is chosen. It puts the code text back, builds a fresh graph from
		// the problem's info for that index, and lays it out. It needs problem to be set; the box
		// sits inside toggleGroupContainer, which stays disabled until a problem is loaded.
		selectGraphCB.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue ov, Number value, Number new_value) {

				if (new_value.intValue() != 0) {
					solutionListView.updateText(problemSolution);
					graphIndex = new_value;

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "loading RGraph " + graphIndex, false);

					// Clears the old content first, so the previous graph is detached before the
					// new one is built and placed.
					GraphAreaContainer.contentProperty().set(null);
					graph = new rgRecursionGraph(problem.getGraphInfo(graphIndex), (LessonController) m_Controller);

					GraphAreaContainer.requestFocus();
					layRGraph();

				}
			}

		});

		Image imageHelp = new Image(rgGraphView.class.getClassLoader().getResourceAsStream("help.png"));
		Button helpButton = new Button("Help", new ImageView(imageHelp));

		helpButton.setPrefSize(100, 20);
		Region spacer = new Region();

		spacer.setStyle("-fx-border-color: grey;" + "-fx-border-width: .5;");

		ProblemViewContainer.getChildren().addAll(problemViewLabel, selectProblemCB, problemView, QuestionsView,
				buttonsBox);

		helpButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {

				new rgHelp();

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Help Information is Accessed", false);
			}
		});

		// The report opens only when the current question has been answered. The isEmpty test
		// keeps get from running on an empty list. On success it shows the report, locks all three
		// navigation buttons, offers the Yes/No prompt, and logs the question at questionIndex,
		// which is the last one, because the report button is only enabled there.
		reportButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {
				if (!Questions.isEmpty() && !Questions.get(questionIndex).isAnswered()) {
					message.setMessage("> Please select an answer !\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question skip attempt", false);
				} else {
					new rgQuestionsReport1(Questions, problemView);
					reportButton.setDisable(true);
					nextButton.setDisable(true);
					backButton.setDisable(true);

					showYesNo();

					rgQuestion q = Questions.get(questionIndex);

					message.setMessage("> Done on Answering questions task !\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Question-" + q.getQuestionString(), false);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question- Correct Answer " + q.getAnswer(), false);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question- User Answer" + q.getUserAnswer(), false);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Score Reoprt viewd", false);

				}

			}
		});

		SystemFeedbackContainer.getChildren().addAll(systemFeedbackLabel, systemFeedback);

		SolutionViewContainer.getChildren().addAll(helpButton, spacer, solutionLabel,
				(solutionListView.getTextDisplay()));

		playButton = new Button("Play Animation");
		playButton.setPrefSize(130, 20);
		stopButton = new Button("Stop");
		stopButton.setPrefSize(100, 20);
		pauseButton = new Button("Pause");
		pauseButton.setPrefSize(100, 20);
		resumeButton = new Button("Resume");
		resumeButton.setPrefSize(100, 20);
		traceButton = new Button("Trace");
		traceButton.setPrefSize(100, 20);
		stopTraceButton = new Button("Stop Tracing");
		stopTraceButton.setPrefSize(100, 20);
		// Stop Tracing is enabled exactly while Trace is disabled, which happens while a trace is
		// running. layRGraph applies the same binding again.
		stopTraceButton.disableProperty().bind(traceButton.disableProperty().not());
		AnimationButtonsContainer = new HBox();
		AnimationButtonsContainer.setPadding(new Insets(10, 12, 10, 12));
		AnimationButtonsContainer.setPrefHeight(10.0);
		AnimationButtonsContainer.setSpacing(20);
		AnimationButtonsContainer.getChildren().addAll(playButton, stopButton);

		traceButtonContainer = new HBox();
		traceButtonContainer.getChildren().addAll(traceButton, stopTraceButton);
		traceButtonContainer.setPrefHeight(10.0);
		traceButtonContainer.setPadding(new Insets(10, 12, 10, 12));
		traceButtonContainer.setSpacing(20);
		// The trace row stays disabled until Tracing mode is selected.
		traceButtonContainer.setDisable(true);

		insertFunNodeButton = new Button("Insert Function Node");
		insertFunNodeButton.setPrefSize(150, 20);
		insertResultNodeButton = new Button("Insert Result Node");
		insertResultNodeButton.setPrefSize(150, 20);

		validateRGraphConstructButton = new Button("Validate RGragh");
		validateRGraphConstructButton.setPrefSize(150, 20);
		constructButtonContainer.getChildren().addAll(insertFunNodeButton, insertResultNodeButton,
				validateRGraphConstructButton);
		constructButtonContainer.setPrefHeight(10.0);
		constructButtonContainer.setPadding(new Insets(10, 12, 10, 12));
		constructButtonContainer.setSpacing(20);

		// Both insert handlers dereference graph. They rely on Construct mode having built a
		// graph, since their button row is visible only in that mode. "Ellipse" makes a function
		// node and "Box" makes a result node.
		insertFunNodeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				graph.insertNode(false, "Fill with your Own Text", "Ellipse");

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Insert Function Node", false);
			}
		});

		insertResultNodeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				graph.insertNode(false, "Fill with your Own Text", "Box");

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Insert Result Node", false);

			}
		});

		loadPartialRGraghButton = new Button("Load Partial RGragh ");
		loadPartialRGraghButton.setPrefSize(150, 20);
		loadFlawedRGraphButton = new Button("Load Flawed RGraph");
		loadFlawedRGraphButton.setPrefSize(150, 20);
		validateRGraphPartialButton = new Button("Validate RGragh");
		validateRGraphPartialButton.setPrefSize(150, 20);
		validateButtonContainer.getChildren().addAll(loadPartialRGraghButton, loadFlawedRGraphButton,
				validateRGraphPartialButton);
		validateButtonContainer.setPrefHeight(10.0);
		validateButtonContainer.setPadding(new Insets(10, 12, 10, 12));
		validateButtonContainer.setSpacing(20);

		// Loads graph info 3 cut down to its partial form for the student to complete, and keeps
		// the full info 3 as tempGraph for comparison. Both load buttons are disabled so that only
		// one graph is worked on until its round ends, and Validate is enabled.
		loadPartialRGraghButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				loadPartialRGraghButton.setDisable(true);
				loadFlawedRGraphButton.setDisable(true);
				validateRGraphPartialButton.setDisable(false);

				loadPartialRGraghButtonFlag = true;

				graphIndex = 3;
				GraphAreaContainer.contentProperty().set(null);
				GraphAreaContainer.setContent(justLabel);
				GraphAreaContainer.requestFocus();

				rgGraphInfo tempGraphInfo = problem.getPartialGraphInfo(problem.getGraphInfo(graphIndex));
				graph = new rgRecursionGraph(tempGraphInfo, (LessonController) m_Controller);

				tempGraph = new rgRecursionGraph(problem.getGraphInfo(graphIndex), (LessonController) m_Controller);

				layRGraph();

				message.setMessage("> Partial RGraph is loaded\n");
				systemFeedback.appendText(message.getMessage());
				messages.add(message);

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Loading Partial RGraph ", false);
			}
		});

		// Same steps as the partial load, but with graph info 4 turned into its flawed form. The
		// untouched info 4 becomes the reference.
		loadFlawedRGraphButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				loadPartialRGraghButton.setDisable(true);
				loadFlawedRGraphButton.setDisable(true);
				validateRGraphPartialButton.setDisable(false);

				loadFlawedRGraphButtonFlag = true;

				graphIndex = 4;
				GraphAreaContainer.contentProperty().set(null);
				GraphAreaContainer.setContent(justLabel);
				GraphAreaContainer.requestFocus();

				rgGraphInfo tempGraphInfo = problem.getFlawedGraphInfo(problem.getGraphInfo(graphIndex));
				graph = new rgRecursionGraph(tempGraphInfo, (LessonController) m_Controller);

				tempGraph = new rgRecursionGraph(problem.getGraphInfo(graphIndex), (LessonController) m_Controller);

				layRGraph();

				message.setMessage("> Flawed RGraph is loaded\n");
				systemFeedback.appendText(message.getMessage());
				messages.add(message);

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Loading Flawed RGraph", false);
			}
		});

		// The counter goes up before the comparison, so the third click counts as the last
		// attempt. Success is detected afterwards by matching the message text, so the success
		// string in the first branch must stay identical to the one tested below. For example,
		// three failed clicks take the counter to 3, which equals the limit, so the button is
		// disabled.
		validateRGraphConstructButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				System.out.println("validateRGraghConstruct before:" + validateRGraghConstruct);
				validateRGraghConstruct++;
				System.out.println("validateRGraghConstruct after:" + validateRGraghConstruct);
				if (graph.isEqual(tempGraph)) {

					message.setMessage("> Validation Successful\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);
					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Validating RGraph successful", false);

				} else {
					message.setMessage("> Validation RGraph Unsuccessful\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);
					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Validating RGraph unsuccessful", false);

				}
				if (validateRGraghConstruct == NO_OF_VALIDATION_ATTEMPTS
						|| message.getMessage().equalsIgnoreCase("> Validation Successful\n")) {

					validateRGraphConstructButton.setDisable(true);
					// The Yes, No and Finish handlers take the prompt away again.
					showYesNo();

					message.setMessage("> Done on the RGraph Construction task !\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

				}

			}
		});

		// Each click counts an attempt against every graph kind whose load flag is set. When a
		// counter reaches the limit, the round ends: Validate is disabled, and the other load
		// button is re-enabled if only one kind has been loaded so far, while both stay disabled
		// once both kinds have been used. For example, with only the flawed graph loaded, the
		// third failure sets validateFlawedRGragh to 3, re-enables the partial load, and resets
		// the counter to 0.
		validateRGraphPartialButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				System.out.println("validateFlawedRGragh before:" + validateFlawedRGragh);
				if (loadFlawedRGraphButtonFlag) {
					validateFlawedRGragh++;
				}
				System.out.println("validateFlawedRGragh after:" + validateFlawedRGragh);

				System.out.println("validatePartialRGragh before:" + validatePartialRGragh);
				if (loadPartialRGraghButtonFlag) {
					validatePartialRGragh++;

				}
				System.out.println("validatePartialRGragh after:" + validatePartialRGragh);

				if (validateFlawedRGragh == NO_OF_VALIDATION_ATTEMPTS) {

					validateRGraphPartialButton.setDisable(true);
					if (loadFlawedRGraphButtonFlag && !loadPartialRGraghButtonFlag) {
						loadPartialRGraghButton.setDisable(false);
					} else if (loadPartialRGraghButtonFlag && !loadFlawedRGraphButtonFlag) {
						loadFlawedRGraphButton.setDisable(false);
					} else if (loadPartialRGraghButtonFlag && loadFlawedRGraphButtonFlag) {
						loadFlawedRGraphButton.setDisable(true);
						loadPartialRGraghButton.setDisable(true);
					}

					validateFlawedRGragh = 0;
				}

				if (validatePartialRGragh == NO_OF_VALIDATION_ATTEMPTS) {

					validateRGraphPartialButton.setDisable(true);
					if (loadFlawedRGraphButtonFlag && !loadPartialRGraghButtonFlag) {
						loadPartialRGraghButton.setDisable(false);
					} else if (loadPartialRGraghButtonFlag && !loadFlawedRGraphButtonFlag) {
						loadFlawedRGraphButton.setDisable(false);
					} else if (loadPartialRGraghButtonFlag && loadFlawedRGraphButtonFlag) {
						loadFlawedRGraphButton.setDisable(true);
						loadPartialRGraghButton.setDisable(true);
					}

					validatePartialRGragh = 0;
				}

				// Both graphs are null when Validating mode has just been entered and nothing is
				// loaded yet, so the comparison is skipped then.
				if (graph != null && tempGraph != null) {

					// A match ends the round early: both counters reset and the same re-enable
					// rule as above decides which load button comes back.
					if (graph.isEqual(tempGraph)) {

						validateFlawedRGragh = 0;
						validatePartialRGragh = 0;
						message.setMessage("> Validation RGraph successful" + "\n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);
						validateRGraphPartialButton.setDisable(true);

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Validating RGraph successful", false);

						if (loadFlawedRGraphButtonFlag && !loadPartialRGraghButtonFlag) {
							loadPartialRGraghButton.setDisable(false);
						} else if (loadPartialRGraghButtonFlag && !loadFlawedRGraphButtonFlag) {
							loadFlawedRGraphButton.setDisable(false);
						} else if (loadPartialRGraghButtonFlag && loadFlawedRGraphButtonFlag) {
							loadFlawedRGraphButton.setDisable(true);
							loadPartialRGraghButton.setDisable(true);
						}

					} else {

						message.setMessage("> Validation RGraph unSuccessful\n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Validating RGraph unsuccessful", false);

					}

				}

				// The whole Validation task is done only when both graph kinds have been loaded
				// and all three buttons are disabled, meaning both rounds have ended.
				if (loadFlawedRGraphButton.disabledProperty().get()
						&& loadPartialRGraghButton.disabledProperty().get()
						&& validateRGraphPartialButton.disabledProperty().get() && loadPartialRGraghButtonFlag
						&& loadFlawedRGraphButtonFlag) {
					showYesNo();

					message.setMessage("> Done on the Validation task !\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

				}

			}
		});

		GraphAreaContainer.setPrefHeight(1080);
		GraphAreaContainer.setContent(justLabel);

		// Every mode radio button joins this group, so selecting one deselects the others and
		// fires the single listener below.
		group = new ToggleGroup();
		traceRB = new RadioButton("Trace");
		traceRB.setToggleGroup(group);
		// The user data holds the Tasks value that the mode listener switches on.
		traceRB.setUserData(Tasks.Tracing);
		traceRB.setMinWidth(Double.NEGATIVE_INFINITY);

		questionsRB = new RadioButton("Questions");
		questionsRB.setToggleGroup(group);
		questionsRB.setUserData(Tasks.Questions);
		questionsRB.setMinWidth(Double.NEGATIVE_INFINITY);

		animationRB = new RadioButton("Animation");
		animationRB.setToggleGroup(group);
		animationRB.setUserData(Tasks.Animation);
		animationRB.setMinWidth(Double.NEGATIVE_INFINITY);

		Label modeLabel = new Label("Choose mode: ");
		modeLabel.setMinWidth(90);

		constructRB = new RadioButton("Construct");
		constructRB.setToggleGroup(group);
		constructRB.setUserData(Tasks.Constructing);
		constructRB.setMinWidth(Double.NEGATIVE_INFINITY);

		validateRB = new RadioButton("Validate");
		validateRB.setToggleGroup(group);
		validateRB.setUserData(Tasks.Validating);
		validateRB.setMinWidth(Double.NEGATIVE_INFINITY);

		// Each button row is visible only while its mode is selected. The rows are stacked in one
		// StackPane, so they share the same space.
		AnimationButtonsContainer.visibleProperty().bind(animationRB.selectedProperty());
		traceButtonContainer.visibleProperty().bind(traceRB.selectedProperty());
		constructButtonContainer.visibleProperty().bind(constructRB.selectedProperty());
		validateButtonContainer.visibleProperty().bind(validateRB.selectedProperty());
		toggleGroupContainer = new HBox(5.0);
		toggleGroupContainer.setPadding(new Insets(15, 12, 15, 12));
		Region region = new Region();
		toggleGroupContainer.getChildren().addAll(modeLabel, animationRB, questionsRB, traceRB, validateRB, constructRB,
				region, selectGraphCB);
		toggleGroupContainer.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(region, Priority.ALWAYS);
		toggleGroupContainer.setDisable(true);
		toggleGroupContainer.setMinWidth(400);

		Text yesNoLabel = new Text();

		// Holds the label and hb2. hb2 starts with No and Finish, gets Yes inserted at index 0 in
		// Animation mode, and loses Yes in Construct mode.
		yesNoContainer = new VBox();
		yesNoContainer.setSpacing(10.0);
		Region r2 = new Region();
		HBox hb2 = new HBox();
		hb2.setSpacing(10);
		hb2.getChildren().addAll(noButton, finishButton);
		hb2.setPrefHeight(50);
		HBox.setHgrow(r2, Priority.ALWAYS);
		yesNoContainer.getChildren().addAll(yesNoLabel, hb2);

		// A null selection is ignored. That case arises when No, Finish or a problem load
		// deselects the current mode. Each mode case resets the graph area and the feedback log
		// and sets the wording of the Yes/No prompt.
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> ov, Toggle toggle, Toggle new_toggle) {

				if (group.getSelectedToggle() != null) {

					currentTask = (Tasks) group.getSelectedToggle().getUserData();

					switch (currentTask) {

					// Tracing shows the test case box reset to its placeholder. graph stays null
					// until a case is picked, so Trace only posts a reminder until then.
					case Tracing:

						traceButtonContainer.setDisable(false);
						GraphAreaContainer.contentProperty().set(null);
						GraphAreaContainer.setContent(justLabel);
						selectGraphCB.setVisible(true);
						selectGraphCB.getSelectionModel().selectFirst();
						graph = null;
						systemFeedback.clear();
						message.setMessage(
								"> Tracing: Please start by clicking on the 'Start' node and follow order of execution. Note the change in node color as you follow the right order of execution. Please select a test case first from the rdop down list, you have two test cases!\n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						noButton.setText("No");
						yesNoLabel.setText(
								"Press Yes if you want to continue to next task, No if you want to work the task again, and finish to move to another probelm");

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Tracing RGraph is Selected", false);

						break;

					case Validating:

						// Validate stays disabled until a partial or flawed graph is loaded.
						validateRGraphPartialButton.setDisable(true);

						GraphAreaContainer.contentProperty().set(null);
						GraphAreaContainer.setContent(justLabel);
						graph = null;
						selectGraphCB.setVisible(false);
						systemFeedback.clear();
						message.setMessage(
								"> Validation: Please select one of the two  cases; a partial RGraph; or a flawed RGraph. You are required to work on these graphs by filling empty spaces, or correcting inputs and flaws if needed. Then you need to validate your answer.** You have three validating attempts ** \n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						noButton.setText("No");
						yesNoLabel.setText(
								"Press Yes if you want to continue to next task, No if you want to work the task again, and finish to move to another probelm");

						break;

					case Constructing:

						GraphAreaContainer.requestFocus();

						// Construct mode seeds an empty graph with a Start node, a function node
						// named after vertex 1, and a result node named after the last vertex of
						// graph info 5. This needs at least two vertices. The full info 5 becomes
						// the reference graph for validation.
						graphIndex = 5;
						List<rgGraphInfo.rgVertex> vertcies = problem.getGraphInfo(graphIndex).getVertices();
						GraphAreaContainer.contentProperty().set(null);
						GraphAreaContainer.setContent(justLabel);
						graph = new rgRecursionGraph((LessonController) m_Controller);
						graph.insertNode(true, "Start ", "Ellipse");
						graph.insertNode(false, vertcies.get(1).getName(), "Ellipse");
						graph.insertNode(false, vertcies.get(vertcies.size() - 1).getName(), "Box");
						selectGraphCB.setVisible(false);
						tempGraph = new rgRecursionGraph(problem.getGraphInfo(graphIndex), (LessonController) m_Controller);

						layRGraph();

						systemFeedback.clear();
						message.setMessage(
								"> Constructing a RGraph: Based on what you have learned so far about RGraph, please Construct the RGraph for '"
										+ vertcies.get(1).getName()
										+ "'. Then Validate your solution. Please pay attention to capitalization and spaces, becuase they will affect the validty of your solution. e.g. of a result node text is ... '"
										+ vertcies.get(vertcies.size() - 1).getName()
										+ "'. The first few ndoes are done for you!\n** You have three validating attempts ** \n** Note: if you delete a node all inward and outward connections will be deleted automatically \n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						// Yes is removed and No is relabelled "Yes", so the student can only
						// repeat the task or finish. The Yes handler also does nothing in
						// Constructing.
						hb2.getChildren().remove(yesButton);
						noButton.setText("Yes");
						yesNoLabel.setText(
								"Press Yes if you want to work the task again, and finish to move to another probelm");

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Constructing RGraph is Selected", false);

						break;

					case Questions:

						VBox vb = new VBox();
						vb.setPadding(new Insets(10, 12, 10, 12));
						vb.setSpacing(20);

						userAnswers.clear();

						// Navigation buttons follow questionIndex. For example, with 3 questions
						// at index 0, Next is enabled, Back is disabled and Report is disabled.
						nextButton.setDisable(questionIndex == Questions.size() - 1);
						backButton.setDisable(questionIndex == 0);
						reportButton.setDisable(questionIndex != Questions.size() - 1);
						// Adding QuestionsView and buttonsBox to vb moves them out of
						// ProblemViewContainer, because a JavaFX node can have only one parent.
						vb.getChildren().addAll(QuestionsView, buttonsBox);
						GraphAreaContainer.contentProperty().set(vb);
						selectGraphCB.setVisible(false);

						systemFeedback.clear();
						message.setMessage(
								"> Multiple Choice Questions: Please answer the questions by selecting the correct answer. You can view your correct answers by pressing on the score report when finihed ! \n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						noButton.setText("No");
						yesNoLabel.setText(
								"Press Yes if you want to continue to next task, No if you want to work the task again, and finish to move to another probelm");

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Questions task is selected", false);

						break;

					case Animation:

						GraphAreaContainer.contentProperty().set(null);
						GraphAreaContainer.setContent(justLabel);
						selectGraphCB.setVisible(true);
						selectGraphCB.getSelectionModel().selectFirst();
						graph = null;
						systemFeedback.clear();
						message.setMessage(
								"> Animation: Please select a RGraph test case then play the animation, this will show  an illustration of the execution of the recursive code\n");
						systemFeedback.appendText(message.getMessage());
						messages.add(message);

						// Puts Yes back at the front of hb2 if Construct mode removed it. hb2 has
						// 3 children only when Yes is present.
						if (hb2.getChildren().size() != 3)
							hb2.getChildren().add(0, yesButton);

						noButton.setText("No");
						yesNoLabel.setText(
								"Press Yes if you want to continue to next task, No if you want to work the task again, and finish to move to another probelm");

						m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Animating RGraph is Selected", false);

						break;

					case Nothing:

						GraphAreaContainer.contentProperty().set(null);
						GraphAreaContainer.setContent(justLabel);
						systemFeedback.clear();
						problemView.clear();
						group.getSelectedToggle().setSelected(false);
						toggleGroupContainer.setDisable(true);
						break;

					default:

						break;
					}

				}

			}
		});

		// Stacks the four button rows. Their visibility bindings leave at most one of them
		// showing.
		StackPane sp = new StackPane();

		sp.getChildren().addAll(AnimationButtonsContainer, traceButtonContainer, constructButtonContainer,
				validateButtonContainer);

		// Outside Nothing and Constructing, it advances the student model to the next task and
		// hides the prompt. In every case it re-enables the test case box that layRGraph disabled.
		yesButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				if (currentTask != Tasks.Nothing && currentTask != Tasks.Constructing) {

					message.setMessage(
							"> you have done this task, press yes if you would like to move to the next task, or no if you want to work it again.\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					studnetModel.nextTask();

					GraphContainer.getChildren().remove(yesNoContainer);

				}
				selectGraphCB.setDisable(false);
			}
		});

		// Repeats the current task. In Questions mode it reloads the questions from the start, and
		// it deselects the mode so that the student picks it again. It also restores every
		// validation button, counter and load flag to the state a fresh round expects.
		noButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				if (currentTask != Tasks.Nothing) {
					if (Tasks.Questions == group.getSelectedToggle().getUserData()) {

						QuestionsView.getChildren().clear();
						loadQuestions(QuestionsView);
					}

					studnetModel.setCurrentTask(studnetModel.getCurrentTask());
					group.getSelectedToggle().setSelected(false);
					studnetModel.resetTask();

					GraphContainer.getChildren().remove(yesNoContainer);
					selectGraphCB.setDisable(false);
					validateRGraphConstructButton.setDisable(false);
					validateRGraphPartialButton.setDisable(true);
					loadFlawedRGraphButton.setDisable(false);
					loadPartialRGraghButton.setDisable(false);

					validatePartialRGragh = 0;
					validateFlawedRGragh = 0;
					validateRGraghConstruct = 0;

					loadFlawedRGraphButtonFlag = false;
					loadPartialRGraghButtonFlag = false;

				}
			}
		});

		// Returns to the no-problem state. Resetting both boxes to index 0 fires their listeners,
		// which ignore the placeholder, and selectToggle(null) clears the mode without triggering
		// a mode case.
		finishButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				GraphContainer.getChildren().remove(yesNoContainer);
				selectGraphCB.setDisable(false);
				selectProblemCB.setDisable(false);
				selectProblemCB.getSelectionModel().selectFirst();
				selectGraphCB.getSelectionModel().selectFirst();

				GraphAreaContainer.contentProperty().set(null);

				problemView.clear();
				systemFeedback.clear();
				solutionListView.updateText("");
				toggleGroupContainer.setDisable(true);

				group.selectToggle(null);

			}
		});

		Label tasksLabel = new Label("Tasks");
		girdPane.getStyleClass().add("root");

		systemFeedback.getStyleClass().add("textarea1");

		problemViewLabel.setStyle(
				"-fx-font-family: Helvetica; -fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #333333;");
		systemFeedbackLabel.setStyle(
				"-fx-font-family: Helvetica; -fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #333333;");
		solutionLabel.setStyle(
				"-fx-font-family: Helvetica; -fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #333333;");
		tasksLabel.setStyle(
				"-fx-font-family: Helvetica; -fx-font-size: 14px; -fx-font-weight: bold; -fx-text-fill: #333333;");

		Region r = new Region();
		HBox hb = new HBox();
		hb.getChildren().addAll(problemViewLabel, r, selectProblemCB);
		HBox.setHgrow(r, Priority.ALWAYS);

		Region r1 = new Region();
		HBox hb1 = new HBox();
		hb1.getChildren().addAll(systemFeedbackLabel, r1, helpButton);
		HBox.setHgrow(r1, Priority.ALWAYS);

		GraphContainer.getChildren().addAll(sp, toggleGroupContainer, GraphAreaContainer);

		girdPane.setHgap(10);
		girdPane.setVgap(10);

		girdPane.setPadding(new Insets(0, 10, 0, 10));
		girdPane.add(hb, 0, 0);
		GridPane.setValignment(hb, VPos.BOTTOM);
		girdPane.add(problemView, 0, 1);
		girdPane.add(tasksLabel, 0, 2);
		GridPane.setValignment(tasksLabel, VPos.BOTTOM);
		girdPane.add(GraphContainer, 0, 3);
		girdPane.add(hb1, 2, 0);
		GridPane.setValignment(systemFeedbackLabel, VPos.BOTTOM);
		girdPane.add(systemFeedback, 2, 1);
		girdPane.add(solutionLabel, 2, 2);
		GridPane.setValignment(solutionLabel, VPos.BOTTOM);
		girdPane.add((solutionListView.getTextDisplay()), 2, 3);

		// The middle column gets 0%, so columns 0 and 2 share the width 65/35. The feedback and
		// code widgets sit in column 2.
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(65);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(0);
		ColumnConstraints col3 = new ColumnConstraints();
		col3.setPercentWidth(35);
		girdPane.getColumnConstraints().addAll(col1, col2, col3);

		return girdPane;
	}

	/**
	 * Shows the Yes/No/Finish prompt at child index 2 of GraphContainer, between the mode bar and
	 * the graph area, unless it is already shown (playing or tracing twice before answering).
	 */
	private static void showYesNo() {
		if (!GraphContainer.getChildren().contains(yesNoContainer))
			GraphContainer.getChildren().add(2, yesNoContainer);
	}

	/**
	 * When the programming layout is showing, it is replaced by GraphContainer at the same
	 * position in sp1, and the questions and navigation row are put back under the problem text.
	 * The problem is then loaded and the mode bar and navigation are enabled.
	 */
	private static void setGraphView() {
		if (programmingView) {
			sp1.getItems().remove(programmingLayout);
			sp1.getItems().add(1, GraphContainer);

			ProblemViewContainer.getChildren().add(QuestionsView);
			ProblemViewContainer.getChildren().add(buttonsBox);

		}
		layProblem(QuestionsView, selectGraphCB);
		toggleGroupContainer.setDisable(false);
		buttonsBox.setDisable(false);
		nextButton.setDisable(false);
		backButton.setDisable(false);

		selectGraphCB.getSelectionModel().selectFirst();

	}

	/**
	 * Reverse of the graph view. It drops GraphContainer and the questions from their parents,
	 * blanks the code view, and inserts a freshly built programming layout at index 1 of sp1.
	 */
	private static void setProgrammingView() {
		sp1.getItems().remove(GraphContainer);
		solutionListView.updateText("");
		ProblemViewContainer.getChildren().remove(QuestionsView);
		ProblemViewContainer.getChildren().remove(buttonsBox);

		sp1.getItems().add(1, createProgrammingLayout());

	}

	/**
	 * Builds a new pair of editors each time it is called: one for a loop-based solution and one
	 * for a recursive solution. Each has a statement chooser and a compile button. The result is
	 * also stored in programmingLayout so that setGraphView can remove it from sp1.
	 */
	private static VBox createProgrammingLayout() {

		// This one Region is added to buttonBox, buttonBox1 and programmingLayout in turn. JavaFX
		// moves a node on each add, so it ends up only in programmingLayout.
		Region spacer = new Region();

		Text loopLabel = new Text(
				"-Iteration mode: write a function for solving the problem. Compile your code by selecting statements from the dropdown menu below it. You are supposed to use the (For) and (While) loop control structures to solve the problem. You can then test your code by compiling and running it.\n");

		TextArea loopCodeTextArea = new TextArea();
		ChoiceBox<String> LoopStatementsCB = new ChoiceBox<String>(
				FXCollections.observableArrayList("Please Select Statement", "s1", "s2", "s3", "s4"));
		LoopStatementsCB.getSelectionModel().selectFirst();
		Button complieButton = new Button("Compile and Run Code");
		complieButton.setPrefSize(150, 20);
		HBox buttonBox = new HBox();
		buttonBox.getStyleClass().add("hbox");
		buttonBox.getChildren().addAll(LoopStatementsCB, spacer, complieButton);

		Text recursionLabel = new Text(
				"Recursive mode: write a function for solving the problem. Compile your code by selecting statements from the dropdown menu below it. You are supposed to use the recursion concept to solve the problem. You can then test your code by compiling and running it.");
		recursionLabel.setFont(Font.font("Helvetica", FontWeight.BOLD, 12));

		TextArea recursionCodeTextArea = new TextArea();
		ChoiceBox<String> RecursionStatementsCB = new ChoiceBox<String>(
				FXCollections.observableArrayList("Please Select statement", "s1", "s2", "s3", "s4"));
		RecursionStatementsCB.getSelectionModel().selectFirst();
		Button complieButton1 = new Button("Compile and Run Code");
		complieButton1.setPrefSize(150, 20);
		HBox buttonBox1 = new HBox();
		buttonBox1.setPadding(new Insets(10));
		buttonBox1.setSpacing(100);
		buttonBox1.getChildren().addAll(RecursionStatementsCB, spacer, complieButton1);

		VBox vBox3 = new VBox();
		vBox3.setSpacing(10.0);

		VBox vBox4 = new VBox();
		vBox4.setSpacing(10.0);

		vBox3.getChildren().addAll(loopLabel, loopCodeTextArea, buttonBox);
		vBox4.getChildren().addAll(recursionLabel, recursionCodeTextArea, buttonBox1);
		vBox3.getStyleClass().add("vbox");
		vBox4.getStyleClass().add("vbox");

		VBox.setVgrow(loopLabel, Priority.ALWAYS);
		VBox.setVgrow(recursionLabel, Priority.ALWAYS);

		programmingLayout = new VBox();
		programmingLayout.setSpacing(2);
		programmingLayout.setPrefWidth(600);
		programmingLayout.setMinSize(200, 400);
		programmingLayout.getChildren().addAll(vBox3, spacer, vBox4);
		VBox.setVgrow(vBox4, Priority.ALWAYS);

		return programmingLayout;
	}

	/**
	 * The parameters shadow the fields of the same names; callers pass those fields. Resets all
	 * per-problem state, builds the rgProblem for problemIndex, and fills the description,
	 * questions and code. It deselects every mode and replaces the student model.
	 */
	private static void layProblem(VBox QuestionsView, ChoiceBox<String> selectGraphCB) {

		// Attempt counters and load flags start over for each problem, so a new problem gets the
		// full three validation attempts.
		validatePartialRGragh = 0;
		validateFlawedRGragh = 0;
		validateRGraghConstruct = 0;

		loadFlawedRGraphButtonFlag = false;
		loadPartialRGraghButtonFlag = false;

		userAnswers.clear();

		Answers.clear();

		reportButton.setDisable(true);

		loadPartialRGraghButton.setDisable(false);
		loadFlawedRGraphButton.setDisable(false);
		validateRGraphPartialButton.setDisable(false);
		validateRGraphConstructButton.setDisable(false);

		String problemDescription = "";

		problem = new rgProblem(problemIndex);

		problemDescription = problem.getProblem();

		problemSolution = problem.getSolution();

		// Stops an animation left running from the previous problem before its graph is discarded.
		if (sequentialTransition != null)
			sequentialTransition.stop();

		QuestionsView.getChildren().clear();

		loadQuestions(QuestionsView);

		if (problemView != null) {
			problemView.clear();
			Text tempText = new Text(problemDescription);

			problemView.setText(tempText.getText());
		}

		solutionListView.updateText(problemSolution);
		graph = null;
		systemFeedback.clear();
		systemFeedback.appendText("> Problem   " + problem.getProblemIndex() + "  is loaded\n");
		GraphAreaContainer.contentProperty().set(null);
		GraphAreaContainer.setContent(justLabel);
		traceRB.setSelected(false);
		animationRB.setSelected(false);
		constructRB.setSelected(false);
		validateRB.setSelected(false);
		questionsRB.setSelected(false);

		studnetModel = new rgStudentModel();

		// The play handler is set here, once per problem. Its graph null check also guarantees
		// that sequentialTransition exists, because every place that sets graph calls layRGraph
		// straight after.
		playButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {
				if (graph != null) {
					// The mode bar is locked while the animation runs. The finish and stop
					// handlers unlock it.
					toggleGroupContainer.setDisable(true);

					sequentialTransition.play();

					GraphAreaContainer.requestFocus();
					pauseButton.setDisable(false);
					resumeButton.setDisable(true);
					message.setMessage("> Animation Started \n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Animating RGraph is Started ", false);

				} else {

					message.setMessage("> Please select a RGraph test case from the dropdown list\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

				}
			}

		});

	}

	/**
	 * Replaces Questions with the problem's list and shows the first one. The list must not be
	 * empty, since index 0 is read at once. Each call installs new Next and Back handlers, which
	 * replace the previous ones.
	 */
	public static void loadQuestions(VBox QuestionsView) {
		Questions = problem.getQuestions();

		backButton.setDisable(true);
		questionIndex = 0;
		QuestionsView.getChildren().addAll(Questions.get(questionIndex).getQuestionView());

		nextButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question- Next button pressed", false);
				// Next only moves on once the current question has an answer. For example, with 3
				// questions, answering at index 1 and pressing Next moves to index 2, which equals
				// size − 1, so Next is disabled and Report is enabled.
				if (Questions.get(questionIndex).isAnswered()) {

					rgQuestion q = Questions.get(questionIndex);
					m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Question-" + q.getQuestionString(), false);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question- Correct Answer " + q.getAnswer(), false);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, "Question- User Answer" + q.getUserAnswer(), false);

					questionIndex++;
					QuestionsView.getChildren().clear();
					QuestionsView.getChildren().addAll(Questions.get(questionIndex).getQuestionView());
					backButton.setDisable(false);
					if (questionIndex == Questions.size() - 1) {
						nextButton.setDisable(true);
						reportButton.setDisable(false);

					}

				} else {
					message.setMessage("> Please select an answer !\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Question Skip Attempt", false);

				}

			}
		});

		backButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Question- Back button pressed", false);

				// Back stops at index 0 and disables itself there. It always re-enables Next,
				// since there is then a later question to return to.
				if (questionIndex > 0) {
					questionIndex--;
					QuestionsView.getChildren().clear();
					QuestionsView.getChildren().addAll(Questions.get(questionIndex).getQuestionView());

				}
				if (questionIndex == 0)
					backButton.setDisable(true);
				nextButton.setDisable(false);

			}

		});

	}

	/**
	 * Shows the current graph and builds its animation. It locks the test case box, which Yes, No
	 * or Finish unlock, so the case cannot change mid-task. Each call rebinds the play and stop
	 * buttons to the new transition and replaces every animation and trace handler.
	 */
	private static void layRGraph() {

		selectGraphCB.setDisable(true);

		traceButton.disableProperty().setValue(false);

		stopTraceButton.disableProperty().bind(traceButton.disableProperty().not());
		graph.getGraph().getPrefHeight();
		graph.getGraph().getPrefWidth();
		StackPane sp = new StackPane();
		Pane node = graph.getGraph();
		sp.getChildren().add(node);

		GraphAreaContainer.setContent(sp);
		// keep the graph pane at least as large as the visible viewport
		GraphAreaContainer.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
			@Override
			public void changed(ObservableValue<? extends Bounds> observableValue, Bounds oldBounds,
					Bounds newBounds) {
				// For example, a graph whose right edge is at 300 inside an 800-wide viewport gets
				// a pref width of 800, while a graph reaching 1200 gets 1200 and scrolls.
				sp.setPrefSize(Math.max(node.getBoundsInParent().getMaxX(), newBounds.getWidth()),
						Math.max(node.getBoundsInParent().getMaxY(), newBounds.getHeight()));
			}
		});

		// The animation is handed the code view. The finish and stop handlers put problemSolution
		// back into it afterwards.
		sequentialTransition = graph.animate(solutionListView);

		// When the animation ends, it unlocks the mode bar, offers the Yes/No prompt, and redraws
		// the graph to clear its animated state.
		sequentialTransition.setOnFinished(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {

				resumeButton.setDisable(true);
				pauseButton.setDisable(true);
				solutionListView.updateText(problemSolution);
				message.setMessage("> Animation Finished\n");
				systemFeedback.appendText(message.getMessage());
				messages.add(message);
				showYesNo();
				toggleGroupContainer.setDisable(false);

				if (graph != null)
					graph.reDrawGraph();
				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Animation finished ", false);

			}
		});

		// Play is disabled while the transition is running or paused, and Stop is disabled while
		// it is stopped. Pause and Resume are toggled by hand in the handlers.
		playButton.disableProperty()
				.bind(sequentialTransition.statusProperty().isNotEqualTo(Animation.Status.STOPPED));
		stopButton.disableProperty().bind(sequentialTransition.statusProperty().isEqualTo(Animation.Status.STOPPED));
		resumeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				sequentialTransition.play();

				resumeButton.setDisable(true);
				pauseButton.setDisable(false);

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Animating RGraph is Resumed ", false);

			}
		});

		// Stopping puts the code text back and redraws the graph. It also unlocks the mode bar,
		// which Play had locked.
		stopButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				sequentialTransition.getChildren();
				solutionListView.updateText(problemSolution);
				sequentialTransition.stop();
				toggleGroupContainer.setDisable(false);
				if (graph != null)
					graph.reDrawGraph();
				resumeButton.setDisable(true);
				pauseButton.setDisable(true);

				message.setMessage("> Animation Stopped \n");
				systemFeedback.appendText(message.getMessage());
				messages.add(message);

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Animating RGraph is Stopped  ", false);

			}
		});
		// Pause enables Resume, and Resume reverses this, so only one of the two is usable at a
		// time.
		pauseButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				resumeButton.setDisable(false);
				pauseButton.setDisable(true);
				sequentialTransition.pause();

				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Animating RGraph is Paused  ", false);

			}
		});

		// Without a chosen test case, only a reminder is posted.
		traceButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				if (graph != null) {

					m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Tracing rGraph Started  ", false);

					message.setMessage("> Trace started\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);

					GraphAreaContainer.requestFocus();

					// startTracing() returns a flag that becomes true when the student completes the
					// trace. Tracing then rebuilds the graph from graphIndex and lays it out
					// again, which fits a new listener to the new graph.
					SimpleBooleanProperty finishTracing = graph.startTracing();

					// Disabling Trace also enables Stop Tracing through the binding.
					traceButton.setDisable(true);

					toggleGroupContainer.setDisable(true);

					finishTracing.addListener(new ChangeListener<Boolean>() {
						public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
								Boolean newValue) {

							// Only the change to true counts as completion. The graph is then
							// rebuilt from graphIndex, so a fresh copy is ready for another trace.
							if (newValue) {

								traceButton.setDisable(false);

								GraphAreaContainer.contentProperty().set(null);
								graph = new rgRecursionGraph(problem.getGraphInfo(graphIndex),
										(LessonController) m_Controller);
								layRGraph();
								traceButton.requestFocus();

								toggleGroupContainer.setDisable(false);
								m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Tracing Finished ", false);
								showYesNo();

							}
						}
					});

				} else {
					message.setMessage("> Please select a Rgraph test case from the dropdown list\n");
					systemFeedback.appendText(message.getMessage());
					messages.add(message);
				}

			}
		});
		// Throws away the trace in progress by rebuilding the graph from graphIndex, which also
		// rewires every handler through layRGraph.
		stopTraceButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				GraphAreaContainer.contentProperty().set(null);
				graph = new rgRecursionGraph(problem.getGraphInfo(graphIndex), (LessonController) m_Controller);
				layRGraph();

				toggleGroupContainer.setDisable(false);
				traceButton.setDisable(false);
				traceButton.requestFocus();

				message.setMessage("> Tracing is stopped\n");
				systemFeedback.appendText(message.getMessage());
				messages.add(message);
				m_Controller.LogInfo(LogEntryLevel.Lel_Info, " Tracing Finished ", false);

			}
		});

	}

	/**
	 * Sets both scroll values so that the node's centre lines up with the centre of the viewport.
	 * The node's bounds are taken in its parent, so they match content coordinates only when that
	 * parent shares the content's coordinate space.
	 */
	public static void centerNodeInScrollPane(ScrollPane scrollPane, Node node) {
		double h = scrollPane.getContent().getBoundsInLocal().getHeight();
		double y = (node.getBoundsInParent().getMaxY() +

				node.getBoundsInParent().getMinY()) / 2.0;
		double v = scrollPane.getViewportBounds().getHeight();
		// For example, content height 1000, viewport 400 and node centre y 500 give (500 − 200) /
		// (1000 − 400) = 0.5, so the scroll value is half of Vmax.
		scrollPane.setVvalue(scrollPane.getVmax() * ((y - 0.5 * v) / (h - v)));

		double w = scrollPane.getContent().getBoundsInLocal().getWidth();
		double x = (node.getBoundsInParent().getMaxX() +

				node.getBoundsInParent().getMinX()) / 2.0;
		double v1 = scrollPane.getViewportBounds().getWidth();
		// The horizontal value uses the same formula with widths.
		scrollPane.setHvalue(scrollPane.getHmax() * ((x - 0.5 * v1) / (w - v1)));
	}

}
