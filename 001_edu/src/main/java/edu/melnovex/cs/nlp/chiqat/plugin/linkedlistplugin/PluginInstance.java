/*
 * Sets up the linked-list plugin and connects its model, controller, server communication and view
 * to the framework. Init creates a fresh shared image cache and initialises the base class with a
 * delayed message receiver. It then builds the model, creates and registers the controller, gets
 * the problem set, starts server communication and registers a LinkedListView definition. Only
 * after all of that does it start the receiver. When the framework later creates a LinkedListView,
 * OnCreatingView hands it the controller and problem set and registers it with the controller.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.framework.AppDataStore;
import edu.melnovex.cs.nlp.chiqat.framework.BluePrintNode;
import edu.melnovex.cs.nlp.chiqat.framework.DelayedMessageReceiver;
import edu.melnovex.cs.nlp.chiqat.framework.KeyValuePair;
import edu.melnovex.cs.nlp.chiqat.framework.LocalPluginConnector;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginConnector;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import ilist.model.LinkedListModel;
import ilist.problem.ProblemSet;

import java.io.Serializable;
import java.util.List;

/**
 * Plugin instance for Linked List
 *
 */
public class PluginInstance extends BasePluginInstance implements Serializable {

	protected LinkedListModel m_Model = null;
	protected LinkedListController m_Controller = null;
	protected ProblemSet m_ProblemSet = null;

	/**
	 * Static and replaced on every Init, so each plugin instance shares whichever cache was
	 * created last; ListPanel's constructor reads images from it, so Init must run first.
	 */
	protected static ImageCache s_ImageCache = null;

	@Override
	public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore) {

		s_ImageCache = new ImageCache();

		// The connector is cast to LocalPluginConnector, so a connector of any other type throws a
		// ClassCastException here.
		super.Init(connector, args, node, appDataStore, new DelayedMessageReceiver((LocalPluginConnector) connector, this));

		//Create our model
		m_Model = new LinkedListModel();

		//Now that the model has been created we can create the controller
		m_Controller = new LinkedListController(this, "LinkedListController");
		RegisterController(m_Controller);

		m_ProblemSet = ProblemSet.getInstance();

		//Set up the server communication
		m_ServerCom = new ChiQatServerCom();
		m_ServerCom.Init();

		//Register the view definition for this plugin
		PluginViewDefinition view = new PluginViewDefinition(this);
		view.m_ViewType = LinkedListView.class;
		view.m_ViewTypeId = "LinkedListView";
		m_ViewDefs.add(view);

		// The receiver starts only after the model, controller, server communication and view
		// definition are in place.
		m_Receiver.start();

		return true;
	}

	@Override
	public boolean Destroy() {
		super.Destroy();

		// These null checks let Destroy skip anything that was never created.
		if (m_Receiver != null) {
			m_Receiver.Shutdown();
		}

		if (m_Controller != null) {
			m_Controller.Destroy();
		}

		return true;
	}

	@Override
	public void OnMessage(Message msg) {
		super.OnMessage(msg);
	}

	@Override
	protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def) {
		// Views of any other type get no wiring here.
		if (view instanceof LinkedListView) {
			//Hook up the view to the controller
			LinkedListView v = (LinkedListView) view;

			v.SetController(m_Controller);

			//Register the view with the controller
			v.SetProblemSet(m_ProblemSet);
			// The controller is set on the view before the view is registered with it.
			m_Controller.RegisterView(v);
		}
	}
}
