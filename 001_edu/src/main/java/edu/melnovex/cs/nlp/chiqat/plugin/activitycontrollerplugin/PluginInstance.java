/*
 * Starts the activity controller plugin. It registers a single view definition for the activity
 * page, starts the message receiver, and creates the static server connection that LoginPanel uses
 * to authenticate. When the server check reports that a new version is required or that the client
 * is incompatible, a blocking alert asks for an upgrade, but Init still returns true. Destroy runs
 * the base teardown and then shuts down the receiver.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DefaultMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

import java.util.List;

import javafx.scene.control.Alert;

public class PluginInstance extends BasePluginInstance  {
        
    /**
     * Static so that the panels can reach it without a reference to this instance; it stays null
     * until Init runs.
     */
    public static ChiQatServerCom m_ChiQatServer = null;
    
    public PluginInstance() {
       
    }
    
    @Override
    public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore) {

        // The cast requires a LocalPluginConnector; any other connector type throws
        // ClassCastException.
        super.Init(connector, args, node, appDataStore, new DefaultMessageReceiver((LocalPluginConnector) connector, this));

        PluginViewDefinition viewDef = new PluginViewDefinition(this);
        
        // Create Default activity view at index 0
        viewDef = new PluginViewDefinition(this);        
        // Registers the activity page with the default display hint; ActivityView is the view type
        // used for that page.
        viewDef.m_iHostHint = PluginViewDefinition.DisplayHint_Default;
        viewDef.m_ViewTypeId = "ActivityPage";
        viewDef.m_ViewType = ActivityView.class; 
        viewDef.m_Title = "ChiQat Activity";
        m_ViewDefs.add(viewDef); 

        // Starts the receiver created by the base Init call.
        m_Receiver.start();
        
        // Check Version
        m_ChiQatServer = new ChiQatServerCom();
        ChiQatServerCom.InitResult res = m_ChiQatServer.Init();
        // Only these two results raise the alert; every other result goes on without notice.
        if (res == ChiQatServerCom.InitResult.E_NewVersionRequired || 
                res == ChiQatServerCom.InitResult.E_IncompatibleWithServer) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, "Please upgrade to the latest version of ChiQat");
            alert.setTitle("Upgrade Required");
            alert.setHeaderText(null);
            // showAndWait blocks until the user closes the alert, so Init does not return before
            // then.
            alert.showAndWait();
        }
        return true;            
    }

    @Override
    public boolean Destroy() {
        
        super.Destroy();

        // The null check skips shutdown when no receiver exists.
        if (m_Receiver != null)
            m_Receiver.Shutdown();

        return true;
    }    
    
    @Override
    public void OnMessage(Message msg) {
        
        super.OnMessage(msg);
    }
}
