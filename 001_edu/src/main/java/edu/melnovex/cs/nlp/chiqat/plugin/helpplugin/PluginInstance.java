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

/**
 * Implementation of the plugin instance.
 *
 */
public class PluginInstance extends BasePluginInstance implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Cache of images for background layers. */
	protected static ImageCache						s_ImageCache			= null;

	/** Controller for the user interface */
	private UiOverviewController m_Controller			= null;

	/**
	 * Default constructor.
	 */
	public PluginInstance( )
	{
	}

	/**
	 * Initializes the class instance.  Every custom plug-in implementation must implement this function.
	 */
	public boolean Init( PluginConnector connector, List<KeyValuePair> args, BluePrintNode bluePrint, AppDataStore appDataStore )
	{
		// The cache is static, so every Init replaces the one shared by all instances; views read
		// it through PluginInstance.s_ImageCache.
		s_ImageCache = new ImageCache();

		// The cast assumes a LocalPluginConnector; any other connector type throws
		// ClassCastException here.
		super.Init( connector, args, bluePrint, appDataStore, new DelayedMessageReceiver( ( LocalPluginConnector )connector, this ) );

		// The controller must exist before views are created, since OnCreatingView and
		// OnViewCreated use it without a null check.
		m_Controller = new UiOverviewController( this, "UiOverviewController" );
		RegisterController( m_Controller );

		// Add default view
		PluginViewDefinition view = new PluginViewDefinition( this );
		view.m_ViewType = UiOverviewView.class;
		view.m_ViewTypeId = "UiOverviewView";
		m_ViewDefs.add( view );

		// The receiver is started only after the controller and view definitions are in place, so
		// queued messages find them ready.
		m_Receiver.start();

		return ( true );
	}

	/**
	 * De-initializes the class instance.  Every custom plug-in implementation must implement this function.
	 */
	public boolean Destroy()
	{
		super.Destroy();
		// Guards the case where Destroy runs without a prior Init having set the receiver.
		if (m_Receiver != null)
		{
			m_Receiver.Shutdown();
		}
		return( true );
	}

	/**
	 * Handles incoming messages.
	 *
	 * @param msg - The message to handle.
	 */
	public void OnMessage( Message msg )
	{
		// The base class sees every message first; only ExitLesson gets extra handling here.
		super.OnMessage( msg );

		switch (msg.m_MessageId)
		{
			case "ExitLesson":
				m_Controller.CloseLesson();
				break;
		}
	}

	/**
	 * Called when a new view is being created
	 */
	@Override
	protected void OnCreatingView( PluginViewFx view, PluginViewDefinition def )
	{
		// Only overview views are wired to the controller; other view types pass through
		// untouched.
		if (view instanceof UiOverviewView)
		{
			UiOverviewView v = (UiOverviewView )view;
			v.SetController( m_Controller );
			m_Controller.RegisterView( v );
		}
	}
	
	/**
	 * Called when a new view has been created
	 */
	@Override
	protected void OnViewCreated( PluginViewFx view )
	{
		super.OnViewCreated(view);
		
		// Each created view posts a new walkthrough request, so creating two views plays it twice.
		m_Controller.StartWalkthrough();
	}
}
