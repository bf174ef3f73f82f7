/*
 * Builds a log window whose root pane holds a File menu with a Close item at the top, a text area
 * in the centre and a test button at the bottom. AddMessage appends one formatted line for each
 * log message, and the controller calls it for every "Log" message it receives. Init must run
 * before AddMessage, because the text area is created there.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

public class LogBrowserView extends PluginViewFx implements EventHandler<ActionEvent> {

	protected BorderPane m_RootPane = null;
	protected MenuBar							m_MenuBar = null;
	protected TextArea						m_LogArea = null;
	protected Button							m_TestBtn = null;
	
	@Override
	public boolean Init() {
		//Setup the menu bar
		m_RootPane = new BorderPane();
		m_MenuBar = new MenuBar();
		m_RootPane.setTop(m_MenuBar);
		
		Menu mainMenu = new Menu("File"), toolsMenu = new Menu("Tools");
		
		AddMenuItem(mainMenu, "Close", "CloseItem");
		
		m_MenuBar.getMenus().add(mainMenu);
		
		// Pins the root pane to all four edges of this pane at zero offset, so it follows this
		// pane's size.
		setTopAnchor(m_RootPane, 0.0);
		setBottomAnchor(m_RootPane, 0.0);
		setLeftAnchor(m_RootPane, 0.0);
		setRightAnchor(m_RootPane, 0.0);
		
		getChildren().add(m_RootPane);
		m_RootPane.setPrefSize(400.0, 600.0);
		
		m_LogArea = new TextArea();
		
		m_RootPane.setCenter(m_LogArea);
		
		m_TestBtn = new Button();
		m_TestBtn.setText("Test Button");
		// Each press logs three info entries through the controller, the last with quotes,
		// ampersands and other symbols plus a running number.
		m_TestBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Test", false, "hello");
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Test", false, "THIS WORKS!!");
				// m_iTestNum is static, so all views share this counter, and it grows by one on
				// each press.
				String msg = "Test message ("+(m_iTestNum++)+" do some bits \' yes \" no \" maybe && & ! # :D)";
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Test", false, msg);
			}
			
		});
		m_RootPane.setBottom(m_TestBtn);
		
		return true;
	}

	private void AddMenuItem(Menu mainMenu, String text, String idStr) {
		MenuItem menuItem = new MenuItem(text);
		mainMenu.getItems().add(menuItem);
		menuItem.setId(idStr);
		// Every menu item added here shares this view as its handler, which tells the items apart
		// by their id.
		menuItem.onActionProperty().set(this);
	}

	@Override
	public void handle(ActionEvent event) {
		// The target is cast to MenuItem, so this handler serves menu items only, and only the
		// "CloseItem" id hides the window.
		if (((MenuItem) event.getTarget()).getId().compareTo("CloseItem") == 0) {
			getScene().getWindow().hide();
		}
	}

	public static int m_iTestNum = 0;
	/**
	 * \brief Add a log message to the view
	 */
	public void AddMessage(LogMsg.LogEntryLevel type, String msgType, boolean bDebug, String arg1, String arg2, String arg3) 
	{
		Date date = new Date(MiscFuncs.GetLocalTimeMs());
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
		// Example: 14:03:07:045, which is 24-hour time followed by milliseconds.
		String dateFormatted = formatter.format(date);
		
		// Only arg1 appears in the line; arg2 and arg3 are accepted but not shown.
		String line = "["+dateFormatted+"] : ["+LogMsg.GetTypeStr(type)+"] - "+msgType+" : "+arg1+"\n";
		// Debug lines get a leading asterisk so they stand apart from normal ones.
		if(bDebug) line = "*"+line;
		
		m_LogArea.appendText(line);
	}
}
