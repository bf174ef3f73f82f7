/*
 * Entry point of the admin plugin. Init registers an AdminController, a popup view type
 * "AdminView" and an admin-only menu item whose ShowView message asks the host to open that view,
 * then starts the message receiver. When the host builds the view, OnCreatingView links the view
 * and the controller in both directions. One server connection, created and initialised once when
 * the class loads, is shared through m_ChiQatServer by every instance and by AdminView.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DelayedMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PluginInstance extends BasePluginInstance implements Serializable {
	public static ChiQatServerCom m_ChiQatServer = null;
	static {
		m_ChiQatServer = new ChiQatServerCom();
		m_ChiQatServer.Init();
	}
	private static final long serialVersionUID = 1L;
	private AdminController m_Controller = null;
	private String m_DataDir = "";

	public PluginInstance() {
	}

	@Override
	public boolean Init(PluginConnector connector, List<KeyValuePair> args,
			BluePrintNode node, AppDataStore appDataStore) {
		super.Init(connector, args, node, appDataStore,
				new DelayedMessageReceiver((LocalPluginConnector)connector, this));
		m_DataDir = m_AppDataStore.GetValue("DataDir");

		m_Controller = new AdminController(this, "AdminController");
		RegisterController(m_Controller);

		// Initialize a view object to display the overview
		PluginViewDefinition view = new PluginViewDefinition(this);
		view.m_ViewType = AdminView.class;
		// This id is the one named by the menu's ShowView message below, so the two strings must
		// stay equal.
		view.m_ViewTypeId = "AdminView";
		view.m_Title = "Admin Center";
		view.m_iHostHint = PluginViewDefinition.DisplayHint_Popup;
		m_ViewDefs.add(view);

		// Add menu item for launching this plugin
		PluginMenuItemDefinition menuItem = new PluginMenuItemDefinition();
		menuItem.m_Text = "File|Admin Center";
		ShowViewMsg msg = new ShowViewMsg();
		msg.m_DestPlugin = "host";
		msg.m_MessageId = "ShowView";
		msg.m_ViewTypeId = "AdminView";
		msg.m_ViewId = "SingleAdmin";
		msg.m_PluginInstanceId = this.GetInstanceId();
		msg.m_bPopup = true;
		menuItem.m_Messages = new ArrayList<>();
		menuItem.m_Messages.add(msg);
		menuItem.m_bAdminOnly = true;
		m_MenuItemDefs.add(menuItem);

		
		// The receiver is started only at the end, once the controller and the view and menu
		// definitions are registered.
		m_Receiver.start();
		return true;
	}

	@Override
	public boolean Destroy() {
		super.Destroy();

		// The receiver is shut down after the base cleanup; the null check skips the shutdown when
		// no receiver exists.
		if (m_Receiver != null) {
			m_Receiver.Shutdown();
		}
		return true;
	}

	@Override
	public void OnMessage(Message msg) {
		super.OnMessage(msg);
		switch (msg.m_MessageId) {
		case "UserLoggedIn":
			break;
		}
	}

	@Override
	protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def) {
		if (view instanceof AdminView) {
			final AdminView v = (AdminView) view;
			// Wiring both ways lets the view reach the controller and lets GetOverviewView return
			// this view; other view types pass through untouched.
			v.SetController(m_Controller);
			m_Controller.RegisterView(v);
		}
	}

	@Override
	protected void OnViewCreated(PluginViewFx view) {
		super.OnViewCreated(view);

	}
}
