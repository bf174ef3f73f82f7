package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import edu.melnovex.cs.nlp.chiqat.framework.IPluginClientHost;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginManager;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class Program extends Application implements IPluginClientHost 
{
	protected static String[] CommandLineArgs = null;
	protected PluginManager m_PluginManager = null;
	protected Group m_PluginViewGroup = null;
	protected Scene m_PluginScene = null;
	protected Stage m_PrimaryStage = null;
	protected Menu m_ActionsMenu = null;
	protected List<PluginViewFx> m_CentrePaneOrder = new ArrayList<PluginViewFx>();
	protected List<Stage> m_PopupWindows = new ArrayList<Stage>();
    protected BorderPane m_HintBoarderPane = null;
	protected User m_User = null;
	protected Random m_Rand = new Random(System.currentTimeMillis());  

	public void start(Stage primaryStage) 
	{
		// Figure out what we need in order to get rolling.
		String appBinDir = GetAppBinDir();
		System.out.println("AppBinDir = " + appBinDir);
		// A non-empty "syscfg" named parameter overrides the default config path under the bin
		// directory.
		String sysConfig = getParameters().getNamed().get("syscfg");
		if (sysConfig == null || sysConfig.length() == 0)
			sysConfig = appBinDir + "/Config/ChiQatCfg.xml";

		// Load in the config
		SystemConfig cfg = new SystemConfig();
		if (cfg.Load(sysConfig) == false)
		{
			System.out.println("Invalid config");
			return;
		}
		
		// If we have nothing for the app data dir, which is likely in a dev environment
		// then change that value to the app bin dir.
		if (appBinDir != null && !appBinDir.isEmpty() && "".equals(cfg.X_AppDataDir))
			cfg.X_AppDataDir = appBinDir;
		
		// Start up the plugin manager
		m_PrimaryStage = primaryStage;
		AddWindowLogging();
		// A plugin dir starting with "/" is used as is; any other value is taken relative to the
		// app data dir.
		m_PluginManager = PluginManager.Create(
				cfg.X_AppDataDir,
				cfg.X_PluginDir.startsWith("/") ? cfg.X_PluginDir : cfg.X_AppDataDir + "/" + cfg.X_PluginDir,
				cfg.X_BluePrint);

		if (m_PluginManager != null)
		{
            // Well, we're this far, lets get started.
            primaryStage.setTitle("ChiQat");
            m_PluginViewGroup = new Group();
            // The group is the scene root, so each layout binds its preferred size to the scene to
            // fill the 800x600 window and follow resizes.
            m_PluginScene = new Scene(m_PluginViewGroup,800,600,Color.WHITE);
            primaryStage.setScene(m_PluginScene);
            // The client host must be set before the scene is built, since building it can show
            // views and send messages through the manager.
            m_PluginManager.SetClientHost(this);
            UpdatePluginScene();
            m_PrimaryStage.show();

            // Update the title bar.
            UpdateTitleBar();

            // Add a close request handler
            m_PrimaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            	public void handle(WindowEvent event) 
            	{
            		// Logging goes through the plugin manager; a failure there is printed and
            		// skips Platform.exit(), so the window closes without an explicit exit call.
            		try
            		{
            			LogMessage("User Logged Out", "");
            			LogMessage("Application Exit", "");
            			Platform.exit();
            		}
            		catch(Exception e)
            		{
            			e.printStackTrace();
            		}
            	}
            });
		}
		else
		{
			System.out.println("Can't get plugins");
		}
	}
	
	protected void AddWindowLogging()
	{
		m_PrimaryStage.iconifiedProperty().addListener(new ChangeListener<Boolean>() 
		{
		   @Override
		   public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) 
		   {
		       // t1 is the new state, so "Yes" means minimized and "No" means restored.
		       LogMessage("Application Window Minimized", t1.booleanValue() ? "Yes" : "No");
		   }                   
		});		
	}
	
	protected void LogMessage(String type, String arg1)
	{
		LogMsg msg = new LogMsg();
		msg.m_MessageId = "Log";
		msg.m_MsgType   = type;
		msg.m_Level     = LogMsg.LogEntryLevel.Lel_Info;
		msg.m_bDebug    = false;
		msg.m_Arg1      = arg1;
		m_PluginManager.SendMessage(msg);
	}
	
	private void UpdatePluginScene()
	{
		// Remove the current stuff from the scene.
		m_PluginViewGroup.getChildren().clear();

		// Get all visible views
		List<PluginViewDefinition> views = m_PluginManager.GetAllViews();
		
		// What scene layout do you want to use.
		Node mainNode = HostPluginsInHintBasedLayout(views);

		m_PluginViewGroup.getChildren().add(mainNode);
	}
	
	@Override
	public void stop() throws Exception 
	{
		// stop() assumes start() created the manager; if start() returned early the field is still
		// null.
		m_PluginManager.Shutdown();
		super.stop();
	}
	
	private Node HostPluginsInFlowLayout(List<PluginViewDefinition> views)
	{
		FlowPane flow = new FlowPane();
		flow.setHgap(10);
		flow.setVgap(10);
		flow.setPadding(new Insets(0,10,0,10));
		flow.setStyle("-fx-background-color: DAE6F3;");
		for(PluginViewDefinition view : views)
			flow.getChildren().add(view.CreateView());
		flow.prefHeightProperty().bind(m_PluginScene.heightProperty());
		flow.prefWidthProperty().bind(m_PluginScene.widthProperty());
		return flow;
	}
	
	private Node HostPluginsInHintBasedLayout(List<PluginViewDefinition> views)
	{
		BorderPane basePane = new BorderPane();

		// Create the menu bar
		MenuBar menuBar = new MenuBar();
		basePane.setTop(menuBar);

		// Create a menu
		m_ActionsMenu = new Menu("Actions");
		menuBar.getMenus().add(m_ActionsMenu);
		
		// Create another boarder pane for the main area.
		m_HintBoarderPane = new BorderPane();
		m_HintBoarderPane.setPadding(new Insets(0,0,0,0));
		basePane.setCenter(m_HintBoarderPane);
		
		// Show the first view hinted for the main page.
		for (PluginViewDefinition view : views)
		{
			// The DisplayHint_Default bit marks a view for the main page; only the first such view
			// is shown, because after that the stack is no longer empty.
			if ((view.m_iHostHint & PluginViewDefinition.DisplayHint_Default) != 0)
			{
				if (m_CentrePaneOrder.size() == 0)
				{
					view.CreateView();

					// Show the view.
					ShowPluginView(view.m_ViewTypeId, "Default", false);
				}
			}
		}		

		basePane.prefHeightProperty().bind(m_PluginScene.heightProperty());
		basePane.prefWidthProperty().bind(m_PluginScene.widthProperty());
		
		RefreshStandardMenuItems();
		return basePane;
	}

	private Node HostPluginsInTab(List<PluginViewDefinition> views)
	{
		TabPane tabPane = new TabPane();
		BorderPane mainPane = new BorderPane();
		for(PluginViewDefinition view : views)
		{
			Tab tabA = new Tab();
			tabA.setText("Tab A");
			tabPane.getTabs().add(tabA);			
			tabA.setContent(view.CreateView());
		}
		mainPane.setCenter(tabPane);
		mainPane.prefHeightProperty().bind(m_PluginScene.heightProperty());
		mainPane.prefWidthProperty().bind(m_PluginScene.widthProperty());
		return mainPane;
	}

	public static void main(String[] args) 
	{
		CommandLineArgs = args;
		launch(args);
	}

	@Override
	public void OnPluginMessage(Message msg) 
	{
		switch(msg.m_MessageId)
		{
		case "ShowView":
			{
				ShowViewMsg showMsg = (ShowViewMsg)msg;
				ShowView(showMsg);
			}
			break;
		case "UserLoggedIn":
			{
				UserLoginMessage userMsg = (UserLoginMessage)msg;
				m_User = userMsg.m_User;
				// Admin-only items depend on the user, so the menu and centre pane are rebuilt
				// once a user logs in.
				RefreshStandardMenuItems();
				UpdateCentrePaneWithTopView();
				UpdateTitleBar();
			}
			break;
		case "CloseView":
			{
				ClosePluginView(msg.m_StringData);
			}
			break;
		}
	}
	
	public void UpdateTitleBar()
	{
		String userId = "";
		if (m_User != null)
		{
			int iId = m_User.getId();
			// The shown id is the user id plus the day of the month, in hex; id 250 on the 6th
			// gives 256, shown as "100".
			int iDoM = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			iId += iDoM;
			userId = Integer.toHexString(iId);
		}
		else
		{
			// Without a user the tag is random in 7..1006, so it is never a fixed value.
			userId = Integer.toHexString(m_Rand.nextInt(1000) + 7);
		}
		m_PrimaryStage.setTitle("ChiQat [" + userId + "]");
	}

	private PluginViewFx FindPluginView(String viewTypeId, String viewId)
	{
		for(int i=0; i<m_CentrePaneOrder.size(); i++)
		{
			if (m_CentrePaneOrder.get(i).GetViewId().compareToIgnoreCase(viewId) == 0 && 
				m_CentrePaneOrder.get(i).GetViewTypeId().compareToIgnoreCase(viewTypeId) == 0)
					return m_CentrePaneOrder.get(i);
		}
		return null;
	}
	
	protected void ClosePluginView(PluginViewFx view)
	{
		ClosePluginView(view.GetViewId());
	}
	
	/**
	 * View ids match case-insensitively here, and every view with that id is removed whatever its
	 * type; i-- rechecks the slot that shifted down.
	 */
	protected void ClosePluginView(String viewId)
	{
		// Dump all matching views in the m_CentrePaneOrder
		for(int i=0; i<m_CentrePaneOrder.size(); i++)
		{
			if (m_CentrePaneOrder.get(i).GetViewId().compareToIgnoreCase(viewId) == 0)
			{
				m_CentrePaneOrder.remove(i);
				i--;
			}
		}
		
		// If we don't have anything to show, then reshow the default view
		if (m_CentrePaneOrder.size() == 0)
		{
			// An empty stack always gets the default view so the centre pane never stays blank
			// after a close.
			PluginViewDefinition view = m_PluginManager.GetDefaultView();
			ShowPluginView(view.m_ViewTypeId, null, false);
		}
		
		// Always make sure the top level view is shown.
		UpdateCentrePaneWithTopView();
	}
	
	protected void RefreshStandardMenuItems()
	{
		List<BasePluginInstance> insts = m_PluginManager.GetAllPluginInstances();
		for(BasePluginInstance inst : insts)
		{
			for(PluginMenuItemDefinition def : inst.m_MenuItemDefs)
			{
				AddMenuItem(def);
			}
		}
	}
	
	protected void ShowFocusedMenuItems(PluginViewFx v)
	{
		ObservableList<javafx.scene.control.MenuItem> items = m_ActionsMenu.getItems();
		for(int i=0; i<items.size(); i++)
		{
			Object o = items.get(i).getUserData();
			if (o != null)
			{
				// Is it not the default view and not the current view.. then remove it.
				PluginMenuItemDefinition menuItemDef = (PluginMenuItemDefinition)o;
				// Items with no owner view are standard items and stay; owned items remain only
				// while their owner view has focus.
				if (menuItemDef.m_OwnerViewId != null && !menuItemDef.m_OwnerViewId.isEmpty())
				{
					if (v == null || v.GetViewId().compareTo(menuItemDef.m_OwnerViewId) != 0)
						items.remove(i--);
				}
			}
		}
		
		// Now re-add - because the focus has changed.
		if (v != null)
		{
			for(PluginMenuItemDefinition def : v.m_MenuItemDefs)
			{
				AddMenuItem(def);
			}
		}
	}
	
	protected void AddMenuItem(PluginMenuItemDefinition def)
	{
		// Do we actually have privileges to see this menu item.
		boolean bItemAllowed = true;
		if (def.m_bAdminOnly == true)
		{
			if (m_User == null || m_User.IsAdmin() == false)
				bItemAllowed = false;
		}
		
		// If the user isn't allowed to see this menu item, then remove it if possible.
		if (bItemAllowed == false)
		{
			for(int i=0; i<m_ActionsMenu.getItems().size(); i++)
			{
				// Items are matched by identity of the definition object held as user data, not by
				// text.
				if (m_ActionsMenu.getItems().get(i).getUserData() == def)
					m_ActionsMenu.getItems().remove(i--);
			}
			return;
		}
		
		// Otherwise...
		// Only add if it isn't already there...
		boolean bExists = false;
		// The identity check keeps repeated refreshes from adding the same definition twice.
		for(int i=0; i<m_ActionsMenu.getItems().size() && !bExists; i++)
		{
			if (m_ActionsMenu.getItems().get(i).getUserData() == def)
				bExists = true;
		}
		
		// Don't add it if it exists...
		if (bExists == false)
		{
			// Break up the menu names into their pipe seperated parts, if any
			// For now, drop all but the last piece.
			List<String> parts = MiscFuncs.ParseString(def.m_Text, '|');
			// Only the last pipe-separated part is used as the label, so "File|Open" shows as
			// "Open".
			MenuItem menuItem = new MenuItem(parts.get(parts.size()-1));

			// Ok, they've either got them or they're allowed to have it.
			m_ActionsMenu.getItems().add(menuItem);
			menuItem.setUserData(def);
			menuItem.setId("MenuItemClick");
			menuItem.setOnAction(new EventHandler<ActionEvent>() 
			{
				public void handle(ActionEvent arg0) 
				{
					PluginMenuItemDefinition def = (PluginMenuItemDefinition)((MenuItem)arg0.getSource()).getUserData();
					m_PluginManager.SendMessage(def.m_Messages);
				}
			});
		}
	}
	
	private void ShowView(ShowViewMsg showMsg)
	{
		ShowPluginView(showMsg.m_ViewTypeId, showMsg.m_ViewId, showMsg.m_bPopup);
	}
	
	protected void ShowViewInPopupWindow(PluginViewFx view)
	{
		// Locate the view in the popup window.
		Stage stage = null;
		for(Stage s : m_PopupWindows)
		{
			Parent p = s.getScene().getRoot();
			// A popup is found by identity of its scene root with the view.
			if (p == view)
				stage = s;
		}
		
		// If no stage, then create a new one.
		if (stage == null)
		{
			stage = new Stage();
			stage.setScene(new Scene(view));
	        stage.setTitle(view.GetTitle());
	        stage.initModality(Modality.WINDOW_MODAL);
			m_PopupWindows.add(stage);
	        stage.show();
		}
		else
		{
			// Make sure its visible.
			stage.show();
			stage.requestFocus();
		}
	}
	
	protected void ShowViewInMainWindow(PluginViewFx view)
	{
		// Put the view at the top of the stack.
		for(int i=0; i<m_CentrePaneOrder.size(); i++)
		{
			// Any earlier copy of this view is removed first, so a view sits in the stack once and
			// moves to the top when shown again.
			if (m_CentrePaneOrder.get(i) == view)
				m_CentrePaneOrder.remove(i--);
		}

		// Put it on the stack AND show it.
		m_CentrePaneOrder.add(view);
		
		// Lets see about showing a new node.
		UpdateCentrePaneWithTopView();
	}

	public void ShowPluginView(String viewTypeId, String viewId, boolean bPopup)
	{
		// Search for an existing view

		PluginViewFx view = null;
		if (bPopup)
		{
			for (int i=0; i<m_PopupWindows.size(); i++)
			{
				// Every popup root is cast to PluginViewFx, so only plugin views may be roots of
				// popup windows.
				PluginViewFx pfx = (PluginViewFx)m_PopupWindows.get(i).getScene().getRoot();
				// Unlike FindPluginView and ClosePluginView, matching here is case-sensitive.
				if (pfx.GetViewId().compareTo(viewId) == 0 &&
					pfx.GetViewTypeId().compareTo(viewTypeId) == 0)
					{
						view = pfx;
						break;
					}
			}
		}
		else
		{
			for(int i=0; i<m_CentrePaneOrder.size(); i++)
			{
				if (m_CentrePaneOrder.get(i).GetViewId().compareTo(viewId) == 0 && 
					m_CentrePaneOrder.get(i).GetViewTypeId().compareTo(viewTypeId) == 0)
					{
						view = m_CentrePaneOrder.get(i);
						break;
					}
			}
		}
		
		// Create the view if not found
		if (view == null)
		{
			List<PluginViewDefinition> views = m_PluginManager.GetAllViews();
			for(PluginViewDefinition v : views)
			{
				if (v.m_ViewTypeId.compareTo(viewTypeId) == 0)
				{
					// A view type missing from the manager leaves view null, and nothing is
					// shown.
					view = v.CreateView(viewId);
					break;
				}
			}
		}
		
		if (view == null)
			return;

		// Lets show the pane in one way or another.
		if (bPopup)
		{
			ShowViewInPopupWindow(view);
		}
		else
		{
			ShowViewInMainWindow(view);
		}
		
		// Tell the view it has been shown.
		view.OnViewShown();
	}
	
	protected void UpdateCentrePaneWithTopView()
	{
		// Always make sure the top level view is shown.
		PluginViewFx view = null;
		// The last element of m_CentrePaneOrder is the top; an empty stack clears the centre pane.
		if (m_CentrePaneOrder.size() > 0)
			view = m_CentrePaneOrder.get(m_CentrePaneOrder.size()-1);
		m_HintBoarderPane.setCenter(view);

		// Refresh the focused menu item bits
		ShowFocusedMenuItems(view);
	}

	protected String GetAppBinDir()
	{
		// A first command-line argument, when given, is taken as the bin dir, made absolute since the
		// views build "file://" URLs from it.
		if (CommandLineArgs != null && CommandLineArgs.length > 0)
			return new File(CommandLineArgs[0]).getAbsolutePath();
		
			URL location = Program.class.getProtectionDomain().getCodeSource().getLocation();
		    String appPath = location.getPath();
		    try 
		    {
		    	// The code source path is URL-encoded (e.g. spaces as %20) and must be decoded
		    	// before it is used as a file path.
		    	appPath = URLDecoder.decode(appPath, "utf-8");
		    }
		    catch (UnsupportedEncodingException e) {}

		    String appDir = "";
		    int iDirIndex = appPath.lastIndexOf('/');
		    if (iDirIndex != -1)
		    	appDir = appPath.substring(0, iDirIndex);
		    
		    // Cut the path off after the project directory, if present.
		    int iIndex = appDir.indexOf("Projects/ChiQat-PC");
		    // When running from a checkout, the path is cut after "Projects/ChiQat-PC" so "/Bin"
		    // is appended at the project root.
		    if (iIndex != -1)
		    	appDir = appDir.substring(0, iIndex + "Projects/ChiQat-PC".length());
		    
		    // There should always be a bin directory under this somewhere
		    return appDir + "/Bin";
	}
}
