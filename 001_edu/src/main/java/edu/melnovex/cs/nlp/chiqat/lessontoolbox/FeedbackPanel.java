/*
 * Shows tutor messages to the student as an expression image, read-only text, optional
 * single-choice answers and an OK button, and blocks other input while a reply is awaited.
 * SetDataDir must come before Init, because Init resolves every image against m_DataDir once;
 * SetPluginInstance must come before any acknowledgement, because AckWoeTutor posts through that
 * instance. DisplayFeedback fills the view from a TutorMessage and keeps its dialogue in
 * m_ResponseTutor. A click on OK then either hands the selected choice text to that dialogue or,
 * when there is no dialogue or no choice group, logs an acknowledgement, posts a "-1" response and
 * re-enables input after 1000 ms.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.StudentResponseMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class FeedbackPanel extends AnchorPane
{
	protected BorderPane m_EmbeddedPane = null;
	protected ImageView m_TutorImage = null;
	/**
	 * Shown only while the current message is modal.
	 */
	protected ImageView m_ModalMessageImage = null;
	protected TextArea m_TextBodyCtrl = null;

	protected IInputInterface m_InputInterface = null;
	private BasePluginInstance m_PluginInstance = null;
	protected BorderPane m_ResponsePane = null;
	protected FlowPane m_ResponseAnswerPane = null;
	protected Button m_ResponseAcceptBtn = null;
	/**
	 * Null whenever no choices are on screen; OnResponseBtnClicked uses that to choose between
	 * answering and acknowledging.
	 */
	protected ToggleGroup m_AnswerBtnGroup = null;
	/**
	 * Dialogue of the most recently displayed message, possibly null.
	 */
	protected ITutorDialogue m_ResponseTutor = null;

	private Image m_IconPositive = null;
	private Image m_IconNegative = null;
	private Image m_IconConfused = null;
	private Image m_IconCool = null;
	private Image m_IconFriendly = null;
	private Image m_IconGood = null;
	private Image m_IconThinking = null;
	private Image m_IconYou = null;

	protected String m_DataDir = "";
	protected PluginViewFx m_OwnerView = null;

	private Image m_IconStopGood = null;
	private Image m_IconStopOk = null;
	private Image m_IconStopBad = null;

	/**
	 * Puts the images in a left column and the text and response area in the centre; anchoring all
	 * four edges at 0 makes the inner pane fill the panel. OK stays hidden until DisplayFeedback
	 * decides the message blocks.
	 */
	public FeedbackPanel(IInputInterface inputInterface, PluginViewFx view)
	{
		this.m_InputInterface = inputInterface;
		this.m_OwnerView = view;

		this.m_EmbeddedPane = new BorderPane();
		this.m_EmbeddedPane.setPadding(new Insets(10));

		getChildren().add(this.m_EmbeddedPane);
		AnchorPane.setLeftAnchor(this.m_EmbeddedPane, 0.0);
		AnchorPane.setRightAnchor(this.m_EmbeddedPane, 0.0);
		AnchorPane.setTopAnchor(this.m_EmbeddedPane, 0.0);
		AnchorPane.setBottomAnchor(this.m_EmbeddedPane, 0.0);

		VBox imagePane = new VBox();
		imagePane.setAlignment(Pos.TOP_CENTER);

		this.m_TutorImage = new ImageView();
		this.m_TutorImage.setFitWidth(65);
		this.m_TutorImage.setFitHeight(65);

		this.m_ModalMessageImage = new ImageView();
		this.m_ModalMessageImage.setFitWidth(60);
		this.m_ModalMessageImage.setFitHeight(40);

		imagePane.getChildren().add(this.m_TutorImage);
		imagePane.getChildren().add(this.m_ModalMessageImage);

		VBox dialogPane = new VBox();

		this.m_TextBodyCtrl = new TextArea();
		this.m_TextBodyCtrl.setWrapText(true);
		this.m_TextBodyCtrl.setEditable(false);
		dialogPane.getChildren().add(this.m_TextBodyCtrl);

		this.m_ResponsePane = new BorderPane();
		this.m_ResponseAnswerPane = new FlowPane();
		this.m_ResponseAnswerPane.setPadding(new Insets(10, 10, 10, 10));
		this.m_ResponseAnswerPane.setHgap(25);

		this.m_ResponseAcceptBtn = new Button("OK");
		this.m_ResponseAcceptBtn.setAlignment(Pos.TOP_CENTER);
		this.m_ResponseAcceptBtn.setVisible(false);
		this.m_ResponseAcceptBtn.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				OnResponseBtnClicked();
			}
		});
		this.m_ResponsePane.setCenter(this.m_ResponseAnswerPane);
		this.m_ResponsePane.setBottom(this.m_ResponseAcceptBtn);
		dialogPane.getChildren().add(this.m_ResponsePane);

		this.m_TextBodyCtrl.setStyle("-fx-text-fill: black;" + "-fx-background-color: #F8F8F8;"
				+ "-fx-font-family: \"Courier New\";" + "-fx-font-weight: normal;" + "-fx-font-size: 12;"
				+ "-fx-border-color: #000000;"
				+ "-fx-border-radius: 5;");

		this.m_EmbeddedPane.setLeft(imagePane);
		this.m_EmbeddedPane.setCenter(dialogPane);
	}

	protected void OnResponseBtnClicked()
	{

		// With both a dialogue and a choice group, the selected button's text is passed on; if
		// nothing is selected the click does nothing and the panel stays as it is.
		if (this.m_ResponseTutor != null && this.m_AnswerBtnGroup != null)
		{
			String responseStr = "";

			if (this.m_ResponseTutor != null)
			{
				RadioButton toggle = (RadioButton) this.m_AnswerBtnGroup.getSelectedToggle();
				if (toggle != null)
				{
					responseStr = toggle.getText();
					this.m_ResponseTutor.OnUserResponse(responseStr);
				}
			}
		}
		else
		{
			// No answer choices: a plain acknowledgement of the message
			m_OwnerView.m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "User Acknowledge", false);

			RemoveAnswers();
			AckWoeTutor();
			this.m_ResponseAcceptBtn.setVisible(false);
			// Input returns after a 1000 ms delay rather than at once.
			this.m_InputInterface.EnableInput(true, 1000);
		}

	}

	/**
	 * Tags the response with this plugin instance and the owner's controller ids and sends "-1" as
	 * its data; the plugin instance must already be set, since it is dereferenced.
	 */
	protected void AckWoeTutor()
	{
		StudentResponseMsg msg = new StudentResponseMsg();
		msg.m_PlaybackInstanceId = this.GetPluginInstance().GetInstanceId();
		msg.m_PlaybackControllerId = this.m_OwnerView.GetController().GetControllerId();
		msg.m_StringData = "-1";

		this.GetPluginInstance().PostMessage(msg);
	}

	/**
	 * Posts the same "-1" response as AckWoeTutor but without logging or any change to the view.
	 */
	protected void OnAcceptButtonClicked()
	{
		StudentResponseMsg msg = new StudentResponseMsg();
		msg.m_StringData = "-1";
		msg.m_PlaybackInstanceId = this.GetPluginInstance().GetInstanceId();
		msg.m_PlaybackControllerId = this.m_OwnerView.GetController().GetControllerId();
		this.GetPluginInstance().PostMessage(msg);
	}

	public boolean Init()
	{
		this.m_IconPositive = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/good.png");
		this.m_IconNegative = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/thinking.png");
		this.m_IconConfused = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/confused.png");
		this.m_IconCool = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/cool.png");
		this.m_IconFriendly = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/friendly.png");
		this.m_IconGood = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/good.png");
		this.m_IconThinking = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/thinking.png");
		this.m_IconYou = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/you.png");

		this.m_IconStopGood = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/StopGood.png");
		this.m_IconStopOk = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/StopOk.png");
		this.m_IconStopBad = new Image("file://" + this.m_DataDir + "/Resources/Tutor/Images/StopBad.png");
		return true;

	}

	public void DisplayFeedback(TutorMessage msg)
	{
		String msgText = msg.m_Text;
		boolean bModal = msg.m_bModal;
		List<String> choices = msg.m_Answers;
		ITutorDialogue tutor = msg.m_Tutor;

		Image img = null;

		switch (msg.m_VisualAction)
		{
			case Positive:
				img = this.m_IconPositive;
				break;
			case Negative:
				img = this.m_IconNegative;
				break;
			case Confused:
				img = this.m_IconConfused;
				break;
			case Cool:
				img = this.m_IconCool;
				break;
			case Friendly:
				img = this.m_IconFriendly;
				break;
			case Good:
				img = this.m_IconGood;
				break;
			case Thinking:
				img = this.m_IconThinking;
				break;
			case You:
				img = this.m_IconYou;
				break;
			// Any other action falls back to the positive image.
			default:
				img = this.m_IconPositive;
				break;
		}

		this.m_TutorImage.setImage(img);
		this.m_TextBodyCtrl.setText(msgText);
		this.m_ModalMessageImage.setVisible(bModal);

		// Clears the previous message's buttons and group first so choices never pile up, and so a
		// message without choices leaves the group null for the acknowledgement path.
		RemoveAnswers();

		if (choices != null && choices.size() > 0)
		{
			this.m_AnswerBtnGroup = new ToggleGroup();
			for (String c : choices)
			{
				RadioButton btn = new RadioButton();
				btn.setToggleGroup(this.m_AnswerBtnGroup);
				btn.setText(c);
				this.m_ResponseAnswerPane.getChildren().add(btn);
			}
		}
		// The pane only holds RadioButtons created just above, which the cast depends on; the
		// disable flag applies to all of them.
		for (int i = 0; i < this.m_ResponseAnswerPane.getChildren().size(); i++)
		{
			((RadioButton) this.m_ResponseAnswerPane.getChildren().get(i)).setDisable(msg.m_bDisableStudentChoices);
		}

		// Example: no choices, no acknowledgement, modal true gives true, so OK is shown and input
		// is disabled; an empty choice list with both flags false gives false, so OK is hidden and
		// input is enabled at once.
		boolean bBlock = (choices != null && choices.size() > 0) || msg.m_bAckRequired || bModal;

		this.m_ResponseAcceptBtn.setVisible(bBlock);
		this.m_InputInterface.EnableInput(!bBlock);

		// Stored last; a null dialogue together with choices sends OK down the acknowledgement
		// path.
		this.m_ResponseTutor = tutor;
	}

	public void SetDataDir(String dataDir)
	{
		this.m_DataDir = dataDir;
	}

	public BasePluginInstance GetPluginInstance()
	{
		return this.m_PluginInstance;
	}

	public void SetPluginInstance(BasePluginInstance pluginInstance)
	{
		this.m_PluginInstance = pluginInstance;
	}

	public void RemoveAnswers()
	{
		this.m_AnswerBtnGroup = null;

		this.m_ResponseAnswerPane.getChildren().clear();
	}
}
