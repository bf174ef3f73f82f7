/*
 * Lesson picker panel: it lists those blueprint plugin arguments whose values name both a plugin
 * and a view, and fills an options list from the selected lesson's languages. The Login button
 * posts a CreateLesson message to the lesson's plugin and then a ShowView message to the host. A
 * hint label under the form posts the same pair of messages for the help lesson instead. Both
 * paths send the selected lesson's tag as string data and the selected option's tag, or an empty
 * string, as the lesson options.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.messages.CreateLessonMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class ActivityPanel extends AnchorPane implements EventHandler<ActionEvent>{
	protected User m_User = null;
	protected boolean m_bDummyLogin = false;
	protected String m_DataDir = "";
	/**
	 * The hint text also works as a marker: the click handler acts only while the label shows
	 * exactly this text.
	 */
	private static String Hint_GoToTutorial = "Click here to Learn how to use ChiQat";
	
	/**
	 * toString returns m_Text, so the ChoiceBox shows the text, while m_Tag carries the query
	 * string that is parsed later.
	 */
	public class ComboBoxItem {
		public String m_Text = "";
		public String m_Tag = "";
		public ComboBoxItem() {}
		public ComboBoxItem(String text) { m_Text=text; }
		public ComboBoxItem(String text, String tag) { m_Text=text; m_Tag=tag; }
		public String toString() { return m_Text; }
	};
	
	protected Label m_HintLink = null;
	
	protected PluginViewFx m_View = null;
	protected ChoiceBox<ComboBoxItem> m_OptionsCombo = null;
	protected ChoiceBox<ComboBoxItem> m_LessonCombo = null;
	
	
	protected IPanelCallback m_Callback = null;
	public boolean Init(final PluginViewFx view, IPanelCallback callback)
	{
		m_View = view;
		
		final StackPane stackPane = new StackPane();
		
		BorderPane bp = new BorderPane();
		getChildren().add(bp);
		setRightAnchor(bp, 0d);
		setTopAnchor(bp, 0d);
		setBottomAnchor(bp, 0d);
		setLeftAnchor(bp, 0d);
		
		bp.setCenter(stackPane);
		
		Label l = null;
		
		m_DataDir = m_View.GetOwner().m_AppDataStore.GetValue("DataDir");
		// Background
		Image bgImage = new Image("file://"+m_DataDir+"/" +"Resources/MainLoginBackground.jpg");
		// preserveRatio is left at its default, so the image is stretched to exactly 640 by 480
		// whatever its source size.
		ImageView imageView = new ImageView(); 
		imageView.setImage(bgImage); 
		imageView.setFitWidth(640); 
		imageView.setFitHeight(480); 
		stackPane.getChildren().add(imageView); 
		
		// Options panel
		GridPane gridPane = new GridPane();
		// Added after the image, so the grid sits on top of it, centered.
		stackPane.getChildren().add(gridPane);
		gridPane.setPrefSize(200, 200);
		gridPane.setAlignment(Pos.CENTER);
		// Rows start at 2, so Lesson goes in row 2, Options in row 3 and the button in row 4.
		int iRow = 2;
		
		l = new Label();
		l.setText("Lesson");
		m_LessonCombo = new ChoiceBox<ComboBoxItem>();
		// The listener is registered before items are added and before the select(0) call below,
		// so that selection fires it and fills the options.
		m_LessonCombo.valueProperty().addListener(new ChangeListener<ComboBoxItem>() {
			@Override
			public void changed(ObservableValue<? extends ComboBoxItem> observable,
					ComboBoxItem oldValue, ComboBoxItem newValue) {
				OnLessonComboChanged(newValue);
			}
		});
		for (KeyValuePair kvp : m_View.GetOwner().m_BluePrint.X_PluginArguments)
		{
			// Substring checks: a value containing both "Plugin=" and "View=" is kept, with its
			// key as the shown text and the whole value as the tag.
			if (kvp.X_Value.contains("Plugin=") && kvp.X_Value.contains("View=")) {
				m_LessonCombo.getItems().add(new ComboBoxItem(kvp.X_Key, kvp.X_Value));
			}
		}
		m_LessonCombo.setMaxWidth(Double.MAX_VALUE);
		gridPane.addRow(iRow++, l, m_LessonCombo);
		
		l = new Label();
		l.setText("Options");
		m_OptionsCombo = new ChoiceBox<ComboBoxItem>();
		m_OptionsCombo.setMaxWidth(Double.MAX_VALUE);
		// The options combo is still empty here, so this selects nothing; the options are filled
		// when the lesson selection below fires the listener.
		m_OptionsCombo.getSelectionModel().select(0);
		gridPane.addRow(iRow++, l, m_OptionsCombo);
		// Selecting the first lesson runs OnLessonComboChanged; if no arguments matched, nothing
		// is selected and the Login handler's getSelectedItem returns null.
		m_LessonCombo.getSelectionModel().select(0);
		
		Button okButton = new Button();
		okButton.setOnAction(this);
		okButton.setText("Login");
		okButton.setMaxWidth(Double.MAX_VALUE);
		gridPane.add(okButton, 0, iRow++);
		// The button starts at column 0 and spans both columns, the label column and the combo
		// column.
		GridPane.setColumnSpan(okButton, 2);
		
		m_HintLink = new Label();
		m_HintLink.setText("No hint");
		m_HintLink.setAlignment(Pos.BOTTOM_RIGHT);
		m_HintLink.setTextFill(Paint.valueOf("blue"));
		// This replaces "No hint"; the click handler compares against this exact string.
		m_HintLink.setText(Hint_GoToTutorial);
		m_HintLink.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				// Only primary-button clicks act, and only while the label still shows the
				// tutorial hint.
				if ( mouseEvent.getButton().equals((MouseButton.PRIMARY)) &&
						m_HintLink.getText().compareTo(Hint_GoToTutorial)==0) {
					GoToChiQatTutorial();
				}
			}
		});
		// The enter and exit handlers swap the color between light blue and blue to mimic a link
		// hover.
		m_HintLink.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override public void handle(MouseEvent e) {
				m_HintLink.setTextFill(Color.LIGHTBLUE);
			}
		});
		m_HintLink.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override public void handle(MouseEvent e) {
				m_HintLink.setTextFill(Color.BLUE);
			}
		});
		// The link opens the help lesson (HelpPlugin's UiOverviewView).
		bp.setBottom(m_HintLink);
		return true;
	}
	
	// Fills the options combo from the selected lesson's "Languages" entry,
	// a comma separated list, e.g. "Languages=EnglishEx,ChineseEx"
	private void OnLessonComboChanged(ComboBoxItem item) {
		// Returns early if the options combo does not exist yet.
		if (m_OptionsCombo == null || m_OptionsCombo.getItems() == null) return;
		// Clearing comes before the null check, so deselecting a lesson leaves the options empty.
		m_OptionsCombo.getItems().clear();
		if (item == null) return;
		Map<String,String> queryStr = MiscFuncs.ParseQueryString(item.m_Tag);
		if (queryStr.containsKey("Languages")) {
			String langsStr = queryStr.get("Languages");
			List<String> langs = MiscFuncs.ParseString(langsStr,',');
			for (String lang : langs) {
				// For "EnglishEx,ChineseEx" this adds "EnglishEx" tagged "Language=EnglishEx" and
				// "ChineseEx" tagged "Language=ChineseEx".
				m_OptionsCombo.getItems().add(new ComboBoxItem(lang, "Language="+lang));
			}
		}
		if (m_OptionsCombo.getItems().size() > 0) { 
			m_OptionsCombo.getSelectionModel().select(0);
		}
		
	}
	private void GoToChiQatTutorial() {
		// Create the help lesson and show its overview view.
    	CreateLessonMsg lessonMsg = new CreateLessonMsg();
    	lessonMsg.m_PluginName = "HelpPlugin";
    	lessonMsg.m_MessageId = "CreateLesson";
    	// The help lesson gets the selected lesson's tag and option as its data. If the lesson combo
    	// has no selection, this throws; an empty Options combo gives an empty option.
    	lessonMsg.m_StringData = m_LessonCombo.getSelectionModel().getSelectedItem().m_Tag;
    	lessonMsg.m_LessonOptionsStr = m_OptionsCombo.getSelectionModel().getSelectedItem() == null ? "" : m_OptionsCombo.getSelectionModel().getSelectedItem().m_Tag;
    	// Posted to the plugin named HelpPlugin, before the ShowView message, as in the Login
    	// path.
    	m_View.GetOwner().PostMessage(lessonMsg.m_PluginName, lessonMsg);

    	ShowViewMsg showViewMsg = new ShowViewMsg();
    	showViewMsg.m_MessageId = "ShowView";
    	// Unlike the Login path, no m_ViewId is set; only the instance and view type identify the
    	// help view.
    	showViewMsg.m_StringData = m_View.GetViewId();
    	showViewMsg.m_PluginInstanceId = "HelpPlugin";
    	showViewMsg.m_ViewTypeId = "UiOverviewView";
    	m_View.GetOwner().PostMessage("host", showViewMsg);
	}
	@Override
	public void handle(ActionEvent event) {
		// Login expects a lesson selection; a lesson without Languages leaves Options
		// empty, and an empty option string is then sent.
		Map<String,String> lessonInfo = MiscFuncs.ParseQueryString(m_LessonCombo.getSelectionModel().getSelectedItem().m_Tag);
		
		CreateLessonMsg lessonMsg = new CreateLessonMsg();
		// Taken from the tag's "Plugin" entry, which also names the receiver of this message.
		lessonMsg.m_PluginName = lessonInfo.get("Plugin");
		lessonMsg.m_MessageId = "CreateLesson";
		lessonMsg.m_LessonOptionsStr = m_OptionsCombo.getSelectionModel().getSelectedItem() == null ? "" : m_OptionsCombo.getSelectionModel().getSelectedItem().m_Tag;
		lessonMsg.m_StringData = m_LessonCombo.getSelectionModel().getSelectedItem().m_Tag;
		m_View.GetOwner().PostMessage(lessonMsg.m_PluginName, lessonMsg);
		
		ShowViewMsg showViewMsg = new ShowViewMsg();
		showViewMsg.m_MessageId = "ShowView";
		showViewMsg.m_StringData = m_View.GetViewId();
		showViewMsg.m_PluginInstanceId = lessonInfo.get("Plugin");
		// The view id and the view type are both the lesson's "View" entry.
		showViewMsg.m_ViewId = lessonInfo.get("View");
		showViewMsg.m_ViewTypeId = lessonInfo.get("View");
		
		m_View.GetOwner().PostMessage("host", showViewMsg);
	}
}
