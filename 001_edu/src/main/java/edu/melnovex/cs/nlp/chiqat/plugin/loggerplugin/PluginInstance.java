package edu.melnovex.cs.nlp.chiqat.plugin.loggerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DelayedMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.UserLoginMessage;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The plugin is primarily responsible for browsing ChiQat logs.
 */
public class PluginInstance extends BasePluginInstance implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * One connection shared by every instance of this class; created once in the static block
     * below when the class loads.
     */
    public static ChiQatServerCom m_ChiQatServer = null;
    
    private LogBrowserController m_Controller = null;   // A single-instance controller for the log browser
    private Log m_Log = null;
    private String m_DataDir = "";
    
    /**
     * Create and initialize the server connection.
     */
    static {
        // Runs once per class load, before any instance exists, so Init never has to set up the
        // server connection.
        m_ChiQatServer = new ChiQatServerCom();
        m_ChiQatServer.Init();
    }

    /**
     * Constructor.
     */
    public PluginInstance()
    {
        // Use the same implementation of the base plugin instance.
        super();
    }
    
    /**
     * Initialize the plugin instance
     */
    @Override
    public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore)
    {
        // Initialize the base class with message delegation capabilities at the back
        super.Init(connector, args, node, appDataStore, new DelayedMessageReceiver((LocalPluginConnector)connector, this));
        
        // Grab the data directory
        m_DataDir = m_AppDataStore.GetValue("DataDir");
        
        // Create the log file
        m_Log = new Log();
        // The log must be initialised before its file output is set and before any "Log" message
        // can reach Post.
        m_Log.Init();
        // If "DataDir" is empty this resolves to "/LogDir", a path at the root of the file system.
        m_Log.SetFileOutput(m_DataDir + "/LogDir");
        
        // Create the controller object
        m_Controller = new LogBrowserController(this, "LogBrowserController");
        // The controller is registered before any view exists, so OnCreatingView can always hand
        // it to a new LogBrowserView.
        RegisterController(m_Controller);
                
        // Constructor support for menu items and views. For instance, 1) create the
        // view definition objects, 2) create non-main menu items and 3) set the start-up
        // behavior (e.g. initially open all views?)
        PluginViewDefinition view = new PluginViewDefinition(this);
        view.m_ViewType     = LogBrowserView.class;
        // Must match the m_ViewTypeId of the ShowView message below, or the menu item opens
        // nothing.
        view.m_ViewTypeId   = "LogBrowserView";
        view.m_Title        = "Log Browser";
        view.m_iHostHint    = PluginViewDefinition.DisplayHint_Popup;
        m_ViewDefs.add(view);
        
        // This plugin inserts a menu item
        PluginMenuItemDefinition menuItem = new PluginMenuItemDefinition();
        menuItem.m_Text = "File|View Log";
        ShowViewMsg msg = new ShowViewMsg();
        msg.m_DestPlugin = "host";
        msg.m_MessageId = "ShowView";
        msg.m_ViewTypeId = "LogBrowserView";
        // A fixed view id, so every use of the menu item targets the same single browser view.
        msg.m_ViewId = "SingleLogBrowser";
        msg.m_PluginInstanceId = GetInstanceId();
        msg.m_bPopup = true;
        
        menuItem.m_Messages = new ArrayList<>();
        menuItem.m_Messages.add(msg);
        // Only admins see the "File|View Log" item.
        menuItem.m_bAdminOnly = true;
        m_MenuItemDefs.add(menuItem);
        
        // Start the event processing
        m_Receiver.start();
        // The receiver is started last, after views, menus and the log are ready for messages.
        return true;
    }
    
    /**
     * Clean up the plugin instance.
     */
    @Override
    public boolean Destroy()
    {
        // Clean up the base structures (e.g. factories)
        super.Destroy();
        
        // Messages still queued at exit (the window's "User Logged Out" and "Application Exit")
        // are handled here, because the FX thread no longer runs the receiver's hand-offs.
        Message pending;
        while ((pending = m_Connector.GetMessage()) != null)
        {
            OnMessage(pending);
        }
            
        // Commit the logs to the server
        m_Log.CommitToServer();
        
        // Commit any changes if needed
        m_Log.Destroy();
        
        // Any last bit of clean up
        if (m_Receiver != null)
            m_Receiver.Shutdown();
        // Logs are committed to the server before the log is destroyed; reversing the order would
        // commit nothing or fail.
        return true;
    }
    
    /**
     * Process incoming message. Here we provide opportunity for general processing at the global
     * level before passing on to the view level. Thus, we can change the behavior of this function.
     */
    @Override
    public void OnMessage(Message msg)
    {
        // Inform the base class of each message because the base class can clean up
        // the cached objects and handle global messages
        super.OnMessage(msg);
        
        // Based on the type of message, do something
        switch (msg.m_MessageId)
        {
            case "UserLoggedIn":
            {
                // The cast relies on every "UserLoggedIn" message being a UserLoginMessage; any
                // other type throws ClassCastException.
                UserLoginMessage userMsg = (UserLoginMessage)msg;
                m_Log.SetUser(userMsg.m_User);
                break;
            }
            case "Log":
            {
                LogMsg logMsg = (LogMsg)msg;
                // Any level other than warning or error, including an unknown one, is recorded as
                // info.
                LogEntry.EntryLevel level = LogEntry.EntryLevel.El_Info;
                switch (logMsg.m_Level)
                {
                case Lel_Warning: level = LogEntry.EntryLevel.El_Warning; break;
                case Lel_Error: level = LogEntry.EntryLevel.El_Error; break;
                default: break;
                }
                m_Log.Post(level, logMsg.m_MsgType, logMsg.m_bDebug, logMsg.m_Arg1, logMsg.m_Arg2, logMsg.m_Arg3);
                break;
            }
        }
    }
    
    /**
     * Handle view creation
     */
    @Override
    protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def)
    {
        // Create the log browser
        if (view instanceof LogBrowserView)
        {
            // Every browser view gets the single shared controller and is registered with it, so
            // all views show the same log.
            LogBrowserView v = (LogBrowserView)view;
            v.SetController(m_Controller);
            m_Controller.RegisterView(v);
        }
    }
    
    /**
     * Do more initialization after view is created
     */
    @Override
    protected void OnViewCreated(PluginViewFx view)
    {
        super.OnViewCreated(view);
    }
}
