/*
 * Sets up the recursion lesson plugin. Init creates a shared image cache, passes a delayed message
 * receiver to the base setup, creates and registers a RecursionController, adds a view definition
 * for RecursionView under the id "RecursionPage", and then starts the receiver. When the framework
 * builds a RecursionView, OnCreatingView links that view and the controller in both directions. An
 * "ExitLesson" message closes the lesson, and Destroy shuts down the receiver and the controller
 * after the base cleanup.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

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

public class PluginInstance extends BasePluginInstance implements  Serializable 
{
	private static final long serialVersionUID = 1L;	
	
	/**
	 * The cache is static, so all instances share it, and each call to Init replaces it with a new
	 * cache.
	 */
	protected static ImageCache s_ImageCache = null;
	
	private RecursionController m_Controller = null; 
	
	@Override
	public boolean Init(PluginConnector connector, List<KeyValuePair> args, BluePrintNode node, AppDataStore appDataStore)
	{
		s_ImageCache = new ImageCache(); 
		// The connector is cast to LocalPluginConnector, so Init needs a local connector; any
		// other PluginConnector type throws ClassCastException here.
		super.Init(connector, args, node, appDataStore, new DelayedMessageReceiver((LocalPluginConnector)connector, this));
		
		
		// The controller has to exist before any view is created, because OnCreatingView hands it
		// to each new RecursionView.
		m_Controller = new RecursionController(this, "RecursionController"); 
		RegisterController(m_Controller); 
		
		
		PluginViewDefinition viewDef = new PluginViewDefinition(this);
		
			
		
		viewDef = new PluginViewDefinition(this);
		viewDef.m_ViewType = RecursionView.class;
		viewDef.m_ViewTypeId = "RecursionPage";
		m_ViewDefs.add(viewDef); 
		
		// The receiver starts only after the controller and the view definition are set up.
		m_Receiver.start();
		return true; 
	}
	
	@Override 
	public boolean Destroy()
	{
		super.Destroy();
		// The null checks let Destroy run even if Init never reached these assignments.
		if (m_Receiver != null)
			m_Receiver.Shutdown();
		if (m_Controller != null)
			m_Controller.Destroy(); 
		return true; 
	}

	@Override 
	public void OnMessage(Message msg)
	{
		super.OnMessage(msg);
		// Only "ExitLesson" is handled here; every other id is left to the base class.
		switch(msg.m_MessageId)
		{
			case("ExitLesson"): 
				
				m_Controller.CloseLesson();
				System.out.println("Lesson closed ...... ");
				break;
		}
		
		
	}
	
	@Override 
	protected void OnCreatingView(PluginViewFx view, PluginViewDefinition def)
	{
		// Views of any other type pass through without being linked to the controller.
		if (view instanceof RecursionView)
		{
			RecursionView v = (RecursionView)view; 
			v.SetController(m_Controller); 
			m_Controller.RegisterView(v); 
		}
	}
	
	@Override 
	protected void OnViewCreated(PluginViewFx view)
	{
		super.OnViewCreated(view);
	}

	
}
