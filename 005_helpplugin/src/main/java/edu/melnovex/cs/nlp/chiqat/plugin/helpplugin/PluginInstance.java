/*
 * Loads the help plugin. Init creates a fresh shared image cache, starts the base plugin with a
 * delayed message receiver, registers one UiOverviewController and one UiOverviewView definition,
 * and then starts the receiver. When the framework builds that view, OnCreatingView links the view
 * and the controller both ways, and OnViewCreated starts the walkthrough. An ExitLesson message
 * closes the view through the controller.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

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
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import java.io.Serializable;
import java.util.List;

public class PluginInstance extends BasePluginInstance implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance and read by UiOverviewView.ShowImage; each call to Init replaces it
	 * with an empty cache.
	 */
	protected static ImageCache s_ImageCache = null;
	
	private UiOverviewController m_Controller = null;

	public PluginInstance() 
	{
		super();
	}

	public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore)
	{
		s_ImageCache = new ImageCache();
		
		// The connector must be a LocalPluginConnector, or the cast throws ClassCastException.
		super.Init(connector, args, node, appDataStore, new DelayedMessageReceiver((LocalPluginConnector)connector, this));
		
		m_Controller = new UiOverviewController(this, "UiOverviewController");
		RegisterController(m_Controller);

		PluginViewDefinition view = new PluginViewDefinition(this);
		view.m_ViewType = UiOverviewView.class;
		view.m_ViewTypeId = "UiOverviewView";
		m_ViewDefs.add(view);

		// Started last, so a message that reaches OnMessage already finds m_Controller set.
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

	@Override
	public void OnMessage(Message msg)
	{
		super.OnMessage(msg);

		switch (msg.m_MessageId)
		{
			case "ExitLesson":
				m_Controller.CloseLesson();
				break;
		}
	}

	protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def)
	{
		// Only the overview view is wired to the controller; other view types pass through
		// untouched.
		if(view instanceof UiOverviewView){
			UiOverviewView v = (UiOverviewView) view;
			v.SetController(m_Controller);
			m_Controller.RegisterView(v);
		}
	}

	@Override
	protected void OnViewCreated(PluginViewFx view)
	{
		super.OnViewCreated(view);
		m_Controller.StartWalkthrough();
	}
}
