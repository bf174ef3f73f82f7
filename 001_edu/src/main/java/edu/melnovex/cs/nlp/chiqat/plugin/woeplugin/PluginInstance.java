package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DefaultMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.IMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.StopWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.StudentResponseMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor.EditorView;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one WoeEngine per pair of playback plugin id and controller id, created on first request.
 */
public class PluginInstance extends BasePluginInstance implements IMessageReceiver
{

    private List<WoeEngine> m_Engines = new ArrayList<WoeEngine>();


    /**
     * Initialize the plugin instance
     */
    @Override
    public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore)
    {
        // Initialize the base class with message delegation capabilities at the back
        super.Init(connector, args, node, appDataStore, new DefaultMessageReceiver((LocalPluginConnector)connector, this));

        // Constructor support for menu items and views. For instance, 1) create the
        // view definition objects, 2) create non-main menu items and 3) set the start-up
        // behavior (e.g. initially open all views?)
        PluginViewDefinition view = new PluginViewDefinition(this);
        view.m_ViewType     = EditorView.class;
        view.m_ViewTypeId   = "WoeEditorView";
        view.m_Title        = "WOE Editor";
        view.m_iHostHint    = PluginViewDefinition.DisplayHint_Popup;
        m_ViewDefs.add(view);
        
        // Admins open the editor from the Actions menu
        PluginMenuItemDefinition menuItem = new PluginMenuItemDefinition();
        menuItem.m_Text = "File|WOE Editor";
        ShowViewMsg msg = new ShowViewMsg();
        msg.m_DestPlugin = "host";
        msg.m_MessageId = "ShowView";
        msg.m_ViewTypeId = "WoeEditorView";
        msg.m_ViewId = "SingleWoeEditor";
        msg.m_PluginInstanceId = GetInstanceId();
        msg.m_bPopup = true;
        menuItem.m_Messages = new ArrayList<>();
        menuItem.m_Messages.add(msg);
        menuItem.m_bAdminOnly = true;
        m_MenuItemDefs.add(menuItem);
        
        // Start the event processing
        m_Receiver.start();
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
        
        // Any last bit of clean up, including stopping all the engines
        if (m_Receiver != null)
        {
            m_Receiver.Shutdown();
            // Engines are stopped only when a receiver exists; if Init never ran there are no
            // engines to stop.
            DestroyAllEngines();
        }
        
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
            case "PlayWoe":
            {
                PlayWoeMsg playMsg = (PlayWoeMsg)msg;
                
                // Find or create an engine
                WoeEngine engine = GetWoeEngine(playMsg.m_PlaybackInstanceId, playMsg.m_PlaybackControllerId);
                
                if (engine != null)
                {
                    // A file path from the message replaces whatever WOE the engine held before; an
                    // empty one (the WOE editor's Play) keeps it. Playback starts at once.
                    if (!playMsg.m_FilePath.isEmpty())
                        engine.LoadWoe(playMsg.m_FilePath);
                    engine.Play();
                }
                
                break;
            }
            case "StopWoe":
            {
                StopWoeMsg stopMsg = (StopWoeMsg)msg;
                
                // Find or create an engine
                WoeEngine engine = GetWoeEngine(stopMsg.m_PlaybackInstanceId, stopMsg.m_PlaybackControllerId);
                
                if (engine != null)
                    engine.Stop();
                    
                break;
            }
            case "StudentResponse":
            {
                StudentResponseMsg responseMsg = (StudentResponseMsg)msg;
                
                // Find or create an engine
                WoeEngine engine = GetWoeEngine(responseMsg.m_PlaybackInstanceId, responseMsg.m_PlaybackControllerId);
                
                // A missing or non-numeric m_StringData leaves the response at 0 instead of
                // throwing.
                int iResponse = 0;
                
                try {
                    iResponse = Integer.parseInt(msg.m_StringData);
                } catch(Exception e) {
                }
                
                engine.OnStudentResponse(iResponse);
                    
                break;
            }
        }
    }

    /*
     * Get the WOE engine
     */
    public WoeEngine GetWoeEngine(String pluginId, String controllerId)
    {
        // Look in the existing set
        for (int i = 0; i < m_Engines.size(); ++i)
        {
            WoeEngine engine = m_Engines.get(i);
            // Ids are compared ignoring case, so "HelpPlugin" and "helpplugin" reach the same
            // engine.
            if (engine.GetPlaybackPluginId().compareToIgnoreCase(pluginId) == 0 &&
                engine.GetPlaybackControllerId().compareToIgnoreCase(controllerId) == 0)
                return engine;
        }
        
        // Not found, create it
        WoeEngine engine = new WoeEngine(pluginId, controllerId, this);
        // An unknown id pair always adds a new engine, so this method never returns null and the
        // list only grows until DestroyAllEngines.
        m_Engines.add(engine);
        return engine;
    }
    
    /**
     * Destroy all the engines
     */
    protected void DestroyAllEngines()
    {
        // Go through every engine and stop it
        for (WoeEngine e : m_Engines)
            e.Stop();
        // Every engine is stopped before the list is cleared; a later lookup then creates new
        // engines.
        m_Engines.clear();
    }
}
