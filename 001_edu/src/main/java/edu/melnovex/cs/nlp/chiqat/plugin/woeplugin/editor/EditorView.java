package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.PluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;

/**
 * Editor for a WOE flow graph. All menu items send their action events to this one handler.
 */
public class EditorView extends PluginViewFx implements EventHandler<ActionEvent>
{

    // The root pane
    protected BorderPane m_RootPane = null;
    
    // The main pane where flow graph is put
    protected FlowGraphPane m_FlowGraphPane = null;
    
    // The property pane where step properties are presented
    protected PropertiesPane m_PropertiesPane = null;
    
    // Menu bar
    protected MenuBar m_MenuBar = null;
    
    // The WOE engine
    protected WoeEngine m_Engine = null;

    /**
     * Initialize this editor view
     */
    @Override
    public boolean Init()
    {
        // Save the engine to this window
        m_Engine = ((PluginInstance)m_Owner).GetWoeEngine("HelpPlugin", "UiOverviewController");
        
        // Create the root pane
        m_RootPane = new BorderPane();
        
        // Menu bar
        m_MenuBar = new MenuBar();
        m_RootPane.setTop(m_MenuBar);
        
        // Create the main menu
        Menu mainMenu = new Menu("File");
        Menu toolsMenu = new Menu("Tools");
        
        AddMenuItem(mainMenu, "New", "NewWoeItem");
        AddMenuItem(mainMenu, "Open...", "OpenWoeItem");
        AddMenuItem(mainMenu, "Save", "SaveWoeItem");
        AddMenuItem(mainMenu, "Save As...", "SaveAsWoeItem");
        AddMenuItem(mainMenu, "Close", "CloseItem");
        m_MenuBar.getMenus().add(mainMenu);
         
        AddMenuItem(toolsMenu, "Play WOE", "PlayItem");
        m_MenuBar.getMenus().add(toolsMenu);

        // Create the properties pane
        m_PropertiesPane = new PropertiesPane();
        m_RootPane.setRight(m_PropertiesPane);
        m_PropertiesPane.setStyle("-fx-background-color: #A9BCF5;");
        // Each setStyle call replaces the previous style, so only the last call takes effect.
        m_PropertiesPane.setStyle("-fx-border-radius: 10 10 0 0;");
        m_PropertiesPane.setStyle("-fx-background-radius: 10 10 0 0;");
        m_PropertiesPane.setPrefWidth(300);
        m_PropertiesPane.SetEngine(m_Engine);

        // Create the flow graph pane
        m_FlowGraphPane = new FlowGraphPane(m_Owner.m_AppDataStore.GetValue("DataDir"));
        m_FlowGraphPane.SetEngine(m_Engine);
        m_RootPane.setCenter(m_FlowGraphPane);
        m_FlowGraphPane.setStyle("-fx-background-color: #900082;");
        // Graph and properties pane are wired both ways: a selection fills the properties, and
        // committed properties refresh the graph node.
        m_FlowGraphPane.SetSelectorListener(m_PropertiesPane);
        m_PropertiesPane.SetPropertyListener(m_FlowGraphPane);

        // Take the whole page
        setTopAnchor(m_RootPane, 0.0);
        setBottomAnchor(m_RootPane, 0.0);
        setLeftAnchor(m_RootPane, 0.0);
        setRightAnchor(m_RootPane, 0.0);
        
        // Add to this view
        getChildren().add(m_RootPane);
        
        // Make sure we're fit to the pane
        m_RootPane.setPrefSize(800, 600);
        
        return true;
    }
    
    /**
     * Add a menu item
     */
    private void AddMenuItem(Menu mainMenu, String text, String idStr)
    {
        MenuItem menuItem = new MenuItem(text);
        mainMenu.getItems().add(menuItem);
        // The id set here is the key that handle() compares against to choose the action.
        menuItem.setId(idStr);
        
        // Just handle it here
        menuItem.onActionProperty().set(this);
    }

    /* (non-Javadoc)
     * @see javafx.event.EventHandler#handle(javafx.event.Event)
     */
    @Override
    public void handle(ActionEvent evt)
    {        
        // Get the event source
        String id = ((MenuItem)evt.getSource()).getId();
        
        // Menu actions are chosen by comparing the source item's id with the ids set in Init.
        if (id.compareTo("OpenWoeItem") == 0)
        {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Open WOE File");
            fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Worked Out Example File", "*.woe"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
            String defaultDirStr = "/C:/git/chiqat/Projects/ChiQat-PC/Bin/Resources";
            File defaultDirectory = new File(defaultDirStr);
            // The default folder is used only if it exists on this machine; otherwise the chooser
            // opens in its own default location.
            if (defaultDirectory.isDirectory())
                fileChooser.setInitialDirectory(defaultDirectory);
            
            // Show the dialog
            File selectedFile = fileChooser.showOpenDialog(this.getScene().getWindow());
            // A null result means the user cancelled, and the engine is left unchanged.
            if (selectedFile != null)
            {
                // Load it into the engine
                String s = selectedFile.getPath();
                m_Engine.LoadWoe(s);
                
                // Refresh the graph
                m_FlowGraphPane.RefreshGraph();
            }
        }
        else if (id.compareTo("SaveAsWoeItem") == 0)
        {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save WOE File");
            fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Worked Out Example File", "*.woe"),
                new FileChooser.ExtensionFilter("All Files", "*.*"));
            String defaultDirStr = "/C:/git/chiqat/Projects/ChiQat-PC/Bin/Resources";
            File defaultDirectory = new File(defaultDirStr);
            if (defaultDirectory.isDirectory())
                fileChooser.setInitialDirectory(defaultDirectory);
            
            // Show the dialog
            File selectedFile = fileChooser.showSaveDialog(this.getScene().getWindow());
            if (selectedFile != null)
            {
                // Save the engine's WOE to it
                String s = selectedFile.getPath();
                m_Engine.SaveWoe(s);
            }
        }
        else if (id.compareTo("SaveWoeItem") == 0)
        {
            // Save it to the current file name
            m_Engine.SaveWoe();
        }
        else if (id.compareTo("CloseItem") == 0)
        {
            // Close the editor's popup window; Actions > WOE Editor shows it again
            getScene().getWindow().hide();
        }
        else if (id.compareTo("NewWoeItem") == 0)
        {
            // Create a new woe
            m_Engine.CreateNewWoe();
            
            // Refresh the graph
            m_FlowGraphPane.RefreshGraph();
        }
        else if (id.compareTo("PlayItem") == 0)
        {
            PlayWoeMsg msg = new PlayWoeMsg();
            // Plays in the help lesson's view, whose OK button answers this same engine. No file
            // path: the engine plays the WOE as it stands in the editor.
            msg.m_PlaybackInstanceId = m_Engine.GetPlaybackPluginId();
            msg.m_PlaybackControllerId = m_Engine.GetPlaybackControllerId();
            msg.m_MessageId = "PlayWoe";
            this.m_Owner.PostMessage(msg);
        }
    }
}
