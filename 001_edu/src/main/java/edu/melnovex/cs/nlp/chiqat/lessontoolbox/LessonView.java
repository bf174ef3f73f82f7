/*
 * JavaFX view for a lesson, built by the two-argument Init, which must run before any other method
 * because it creates every panel and timeline. The root is a split pane. Item 0 is the left area,
 * whose top is a fixed 200-pixel strip holding the scratch, control and feedback panels and whose
 * centre takes the lesson's primary content. Item 1 is optional secondary content. The controller
 * forwards commands here, and the view hands them to the matching panel or logs through
 * m_Controller. Region highlighting plays brightness timelines built by CreateBrightnessTimeline,
 * one for each region.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.util.Duration;

public class LessonView extends PluginViewFx {
	protected FeedbackPanel m_FeedbackPanel;
	protected ScratchPanel m_ScratchPanel;
	protected ControlPanel m_ControlPanel;
	/**
	 * Item 0 is the left area; item 1, when present, is set by SetSecondaryPaneContent.
	 */
	protected SplitPane m_RootPane = null;
	protected BorderPane m_LeftRootPane = null;
	protected String m_DataDir = "";
	/**
	 * Holds the controls that EnableProblemInput switches on or off, optionally after a delay.
	 */
	protected InputEnabler m_InputEnabler = null;
	private BorderPane m_CentrePane = null;

	private IInputInterface m_InputInterfaceHandler = null;
	
	/**
	 * One highlight timeline per region; the primary and secondary ones stay null until their
	 * content is set, and HighlightUiComponent skips them until then.
	 */
	protected Timeline m_FeedbackTl = null;
	protected Timeline m_ScratchTl = null;
	protected Timeline m_ControlTl = null;
	protected Timeline m_PrimaryPaneTl = null;
	protected Timeline m_SecondaryPaneTl = null;

	@Override
	public boolean Init() { return true; }

	public boolean Init(LessonController controller, 
			IInputInterface inputInterfaceHandler) {
		// Both menu messages are addressed to the owning plugin instance, so choosing them sends
		// OnTutorialRequested or ExitLesson back for the controller's OnMessage to handle.
		Message msg = new Message();
		msg.m_MessageId = "OnTutorialRequested";
		msg.m_DestPlugin = m_Owner.m_BluePrint.X_PluginInstanceId;
		m_MenuItemDefs.add(new PluginMenuItemDefinition("File|Tutorial",msg,m_ViewId));   

		msg = new Message();
		msg.m_MessageId = "ExitLesson";
		msg.m_DestPlugin = m_Owner.m_BluePrint.X_PluginInstanceId;
		m_MenuItemDefs.add(new PluginMenuItemDefinition("File|Exit Lesson",msg,m_ViewId));   

		m_Controller = controller;
		m_InputInterfaceHandler = inputInterfaceHandler;
		// The data directory from the app data store is passed on to the feedback panel below.
		m_DataDir = m_Owner.m_AppDataStore.GetValue("DataDir");

		m_RootPane = new SplitPane();
		getChildren().add(m_RootPane);

		m_LeftRootPane = new BorderPane();
		m_RootPane.getItems().add(m_LeftRootPane);
		m_RootPane.setDividerPositions(0.8f,0.9f);

		m_RootPane.setStyle("-fx-background-color: DAE6F3;");

		// Zero anchors on all four sides stretch the split pane to fill the whole view.
		setTopAnchor(m_RootPane,0.0);
		setBottomAnchor(m_RootPane,0.0);
		setLeftAnchor(m_RootPane,0.0);
		setRightAnchor(m_RootPane,0.0);

		setOpacity(1.0);

		// The cast holds because m_Controller was just set from the LessonController parameter.
		m_ScratchPanel = new ScratchPanel((LessonController)m_Controller);  
		m_ControlPanel = new ControlPanel((LessonController)m_Controller);

		m_FeedbackPanel = new FeedbackPanel(m_InputInterfaceHandler, this);
		m_FeedbackPanel.SetPluginInstance(m_Owner);
		m_FeedbackPanel.SetDataDir(m_DataDir);     
		// The width is pinned at 200 while the panel initialises; the maximum is released again
		// after the grid is built.
		m_FeedbackPanel.setMinWidth(200);
		m_FeedbackPanel.setPrefWidth(200);
		m_FeedbackPanel.setMaxWidth(200);
		m_FeedbackPanel.Init();       

		// Scratch panel at top left, control panel below it, and feedback panel on the right
		// spanning both rows.
		GridPane subTop = new GridPane();
		subTop.add(m_ScratchPanel, 0,0);
		subTop.add(m_FeedbackPanel, 1,0,1,2);
		subTop.add(m_ControlPanel, 0,1);

		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(50);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(50);
		subTop.getColumnConstraints().addAll(col1, col2);

		// Inside the fixed 200-pixel strip these percentages give roughly 160 pixels to the
		// scratch row and 40 to the control row.
		RowConstraints row1 = new RowConstraints();
		row1.setPercentHeight(80);
		RowConstraints row2 = new RowConstraints();
		row2.setPercentHeight(20);
		subTop.getRowConstraints().addAll(row1, row2);

		m_FeedbackPanel.setMaxWidth(Double.MAX_VALUE);
		m_FeedbackPanel.setStyle("-fx-border-style: none none none solid; -fx-border-color: #555555; -fx-border-width: 0px 0px 0px 1px;");

		m_CentrePane = new BorderPane();
		m_LeftRootPane.setCenter(m_CentrePane);

		subTop.setMinHeight(200);
		subTop.setPrefHeight(200);
		subTop.setMaxHeight(200);

		m_CentrePane.setTop(subTop);

		m_InputEnabler = new InputEnabler();

		// Built only after the panels exist, because each call installs a brightness effect on its
		// node.
		m_FeedbackTl = CreateBrightnessTimeline(m_FeedbackPanel);
		m_ScratchTl = CreateBrightnessTimeline(m_ScratchPanel);
		m_ControlTl = CreateBrightnessTimeline(m_ControlPanel);

		return true;
	}
	
	@Override
	public void OnViewShown() {
		// Needs Init to have run and the controller's user to be set. A lesson counts as first
		// used when the user has not started any problem with this lesson id.
		if (!((LessonController)m_Controller).m_User.HasStartedAnyProblem(((LessonController)m_Controller).GetLessonId())) {
			OnLessonFirstUse();
		}
	}

	protected void OnLessonFirstUse() {
		// override this to process first use of the lesson
	}

	// note: convenience functions to allow lessons to do minimal view config work
	protected void SetPrimaryPaneContent(Node content) {
		// Replacing the content builds a new timeline for the new node; the previous node keeps
		// its effect but is no longer reachable from HighlightUiComponent.
		m_CentrePane.setCenter(content);
		m_PrimaryPaneTl = CreateBrightnessTimeline(content);
	}

	protected void SetSecondaryPaneContent(Node content) {
		// Index 1 is replaced if it exists and appended otherwise, so this method never adds more
		// than two items.
		if (m_RootPane.getItems().size() > 1)
			m_RootPane.getItems().set(1,content);
		else
			m_RootPane.getItems().add(content);
		// Stops the secondary pane from growing or shrinking when the window is resized.
		SplitPane.setResizableWithParent(content, false);
		m_SecondaryPaneTl = CreateBrightnessTimeline(content);
	}

	protected void AddInputEnabledControl(Node ctrl) {
		m_InputEnabler.AddControl(ctrl);
	}

	public void DisplayFeedback(TutorMessage msg) {
		m_FeedbackPanel.DisplayFeedback(msg);
		// The log label follows the message: no answers gives "Feedback Given", answers with
		// choices enabled give "Question Given", and answers with choices disabled give "Question
		// Answer Response". The second field joins the visual action text and the icon level with
		// '|'.
		if (msg.m_Answers.size() == 0) {
			// no answers, so just 'given' feedback
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Feedback Given", false, msg.m_Text, msg.m_VisualAction.toString() + "|" + msg.m_iIconLevel, msg.m_FeedbackStr);
		} else {
			if (!msg.m_bDisableStudentChoices) {
				// wants an answer, question given
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Question Given", false, msg.m_Text, msg.m_VisualAction.toString() + "|" + msg.m_iIconLevel, msg.m_FeedbackStr);
			} else {
				// student responded
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Question Answer Response", false, msg.m_Text, msg.m_VisualAction.toString() + "|" + msg.m_iIconLevel, msg.m_FeedbackStr);
			}
		}
	}

	@Override
	public void OnMessage(Message msg) {
		super.OnMessage(msg);
	}

	/**
	 * Empty in the base view; a lesson view that draws nodes supplies the behaviour.
	 */
	public void HighlightNode(String nodeId, boolean bSet, boolean bPulse, boolean bSize, boolean bBrightness)
	{
	}

	public void EnableProblemInput(boolean bEnable) {
		// Without a delay argument the change happens with zero delay.
		EnableProblemInput(bEnable,0);
	}

	public void EnableProblemInput(boolean bEnable, int iDelayMs) {
		m_InputEnabler.Enable(bEnable, iDelayMs);
	}

	public void SetScratchText(String text, int iPageNum, int iLineNum) {
		m_ScratchPanel.SetText(text,iPageNum,iLineNum);		
	}

	public void ClearScratch(int iPageNum) {
		m_ScratchPanel.ClearScratch(iPageNum);	
	}

	public void enableDone(boolean enabled) {
		m_ControlPanel.enableDone(enabled);
	}

	public void enableRestart(boolean enabled) {
		m_ControlPanel.enableRestart(enabled);
	}

	public void showProblemMenu() {
		m_ControlPanel.ShowProblemMenu();
	}

	public void EnableExamples(boolean bEnable) {
		m_ControlPanel.EnableExamples(bEnable);
	}

	public void HighlightUiComponent(String componentName) {
		Timeline tl = null;
		// An unknown name, or a region whose timeline has not been built yet, leaves tl null and
		// nothing plays.
		switch (componentName) {
		case "TutorPane":
			tl = m_FeedbackTl;
			break;
		case "ScratchPane":
			tl = m_ScratchTl;
			break;
		case "ControlPane":
			tl = m_ControlTl;
			break;
		case "PrimaryPane":
			tl = m_PrimaryPaneTl;
			break;
		case "SecondaryPane":
			tl = m_SecondaryPaneTl;
			break;
		default:
			// do nothing
		}
		if (tl != null)
			tl.play();
	}

	protected Timeline CreateBrightnessTimeline(Node n) {
		// Create the brightness adjustment.
		ColorAdjust brightnessAdjust = new ColorAdjust();
		brightnessAdjust.setBrightness(0.0);

		// Replaces any effect already on the node; caching with the SPEED hint keeps the
		// brightness animation cheap to redraw.
		n.setEffect(brightnessAdjust);
		n.setCache(true);
		n.setCacheHint(CacheHint.SPEED);

		Timeline brightnessTimeline = new Timeline();
		brightnessTimeline.setCycleCount(Animation.INDEFINITE);
		brightnessTimeline.setAutoReverse(true);

		// Brightness rises from 0 to 0.5 over 400 ms and auto-reverses. The later setCycleCount(6)
		// is the one in effect, so one call gives three flashes of about 2.4 s in total, and the
		// sixth cycle runs backwards so brightness ends at 0.
		KeyValue kvBrightness = new KeyValue(brightnessAdjust.brightnessProperty(), 0.5, Interpolator.EASE_BOTH);
		KeyFrame kfBrightness = new KeyFrame(Duration.millis(400), kvBrightness);
		brightnessTimeline.getKeyFrames().add(kfBrightness);

		brightnessTimeline.setCycleCount(6);
		brightnessTimeline.setAutoReverse(true);

		return brightnessTimeline;
	}

	public void EnableProblemSelection(boolean bSet) {
		m_ControlPanel.EnableProblemSelection(bSet);
	}

}
