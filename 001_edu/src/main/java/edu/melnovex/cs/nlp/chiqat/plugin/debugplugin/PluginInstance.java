/*
 * Plugin whose Init creates a receiver on the local connector and passes it to the base Init. It
 * then declares one popup modal view of type DebugView and an admin-only menu item whose message
 * asks the host to show that view. The receiver is started last. Incoming messages go to the base
 * dispatch unchanged.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.debugplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DefaultMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.IMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;

import java.util.ArrayList;
import java.util.List;

public class PluginInstance extends BasePluginInstance implements IMessageReceiver
{
    /**
     * Hides the base field of the same name; the base Init receives this same object, so both
     * refer to one receiver.
     */
    protected DefaultMessageReceiver m_Receiver = null;

    @Override
    public boolean Init(PluginConnector connector, List<KeyValuePair> config, BluePrintNode node, AppDataStore appDataStore)
    {
        // Built before super.Init because the base stores it; the cast requires the connector to
        // be a LocalPluginConnector.
        m_Receiver = new DefaultMessageReceiver((LocalPluginConnector)connector, this);
        super.Init(connector, config, node, appDataStore, m_Receiver);
        
        PluginViewDefinition view = new PluginViewDefinition(this);
        
        view.m_iHostHint = PluginViewDefinition.DisplayHint_Popup | PluginViewDefinition.DisplayHint_Modal;
        view.m_Title = "Debug Window";
        view.m_ViewType = DebugView.class;
        view.m_ViewTypeId = "DebugView";
        m_ViewDefs.add(view);
        
        // Admin-only "Debug|Debug Window" item that opens the view as a popup.
        PluginMenuItemDefinition menuItem = new PluginMenuItemDefinition();
        menuItem.m_Text = "Debug|Debug Window";
        ShowViewMsg msg = new ShowViewMsg();
        msg.m_DestPlugin = "host";
        msg.m_MessageId = "ShowView";
        msg.m_ViewTypeId = "DebugView";
        msg.m_ViewId = "SingleDebug";
        // GetInstanceId reads m_BluePrint, which super.Init sets, so this must come after that
        // call.
        msg.m_PluginInstanceId = GetInstanceId();
        msg.m_bPopup = true;
        menuItem.m_Messages = new ArrayList<>();
        menuItem.m_Messages.add(msg);
        menuItem.m_bAdminOnly = true;
        m_MenuItemDefs.add(menuItem);
        
        // Started only after the view and menu definitions are in place.
        m_Receiver.start();
        
        return true;
    }
    
    @Override
    public boolean Destroy()
    {
        super.Destroy();
        
        if (m_Receiver != null)
        {
            m_Receiver.Shutdown();
        }
        
        return true;
    }
    
    
    public void OnMessage(Message msg)
    {
        super.OnMessage(msg);
    }

}
