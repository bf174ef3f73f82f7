/*
 * Shows the steps of a WoeEngine definition as a node graph and edits that definition through the
 * graph. RefreshGraph rebuilds every node and link from the engine's steps and their transitions.
 * Right-click menus add a step, delete one or mark one as the start step, clicking two connectors
 * in turn adds a transition, and dragging a node writes its position back into its step. Graph
 * nodes and the engine share the same step objects, and each node's id is its step's X_Id, which
 * every lookup by id relies on. Init must run before the menus are used, and SetWoeEngine before
 * any refresh or menu action.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeTransitionDefinition;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.ui.graph.Connector;
import edu.melnovex.cs.nlp.ui.graph.FxGraphComponentInfo;
import edu.melnovex.cs.nlp.ui.graph.FxGraphCtrl;
import edu.melnovex.cs.nlp.ui.graph.FxGraphNode;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Control to select steps from a graph.
 *
 */
public class WoeGraphCtrl extends FxGraphCtrl
{
	protected ImageCache m_ImageCache = null;
	
	/**
	 * Shown for right clicks on the empty background, while m_NodeMenu is shown for right clicks
	 * on a node.
	 */
	protected ContextMenu m_BackMenu = null;
	protected ContextMenu m_NodeMenu = null;
	
	/**
	 * Scene coordinates of the last right click, used by "Add Step" to place the new node where
	 * the menu was opened.
	 */
	protected int m_iContextSpawnX = 0;
	protected int m_iContextSpawnY = 0;
	
	protected WoeEngine m_WoeEngine = null;
		
	/**
	 * Told the node id of each selection, or -1 when the background is clicked.
	 */
	protected IGraphListener m_GraphListener = null;

	/**
	 * constructor
	 */
	public WoeGraphCtrl()
	{
		super(257);
	}
	
	/**
	 * Initialize
	 * @param dataDir
	 * @return true if successful otherwise false
	 */
	public boolean Init(String dataDir)
	{
		boolean bSuccess = true;
		
		m_ImageCache = new ImageCache();
		m_ImageCache.Init();
		
		// PathToURL also works for a relative data dir such as "Bin".
		SetConnectionImage( m_ImageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectionArrow.png")));

		SetImages( m_ImageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/WoeNode.png")),
				 m_ImageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/WoeNode_Selected.png")),
				 m_ImageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/Connector.png")),
				 m_ImageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectorSelected.png")), 0);
		
		this.setLayoutX(0);
		this.setLayoutY(0);
		
		// The control handles its own graph events, which is how the OnNode and OnBackground
		// overrides below get called.
		SetGraphEventHandler(this);
		
		//initialize context-menus
		m_BackMenu = new ContextMenu();
		
		// Each item's id is the key that m_ContextHandler switches on, so a changed id must also
		// be changed there.
		MenuItem addStepItem = new MenuItem();
		addStepItem.setText("Add Step");
		addStepItem.setId("addStepItem");
		addStepItem.setOnAction(m_ContextHandler);
		m_BackMenu.getItems().add(addStepItem);
		
		m_NodeMenu = new ContextMenu();
		
		MenuItem deleteStepItem = new MenuItem();
		deleteStepItem.setText("Delete Step");
		deleteStepItem.setId("deleteStepItem");
		deleteStepItem.setOnAction(m_ContextHandler);

		MenuItem makeRootItem = new MenuItem();
		makeRootItem.setText("Make Start Node");
		makeRootItem.setId("makeStartStepItem");
		makeRootItem.setOnAction(m_ContextHandler);

		m_NodeMenu.getItems().add(deleteStepItem);
		m_NodeMenu.getItems().add(makeRootItem);
		return bSuccess;
	}
	
	public void SetWoeEngine(WoeEngine engine)
	{
		m_WoeEngine = engine;
		
		// Rebuilds at once, so the graph shows the new engine's definition.
		RefreshGraph();
	}
	
	@Override protected void OnMouseClicked(MouseEvent event)
	{
		super.OnMouseClicked(event);
		
		// Clicks on a node bubble up to here; a right click on one opens the node menu.
		if (event.getTarget() != this)
			OnRightClick(event);
	}
	
	@Override public void OnBackgroundClicked(MouseEvent event)
	{
		super.OnBackgroundClicked(event);
		
		OnRightClick(event);
	}

	private void AddGraphNode(WoeStepDefinition wsd)
	{
		WoeGraphNodeDef nodeDef = CreateGraphNode(wsd);
		
		AddGraphNode(nodeDef);
	}
	
	private void OnRightClick(MouseEvent event)
	{
		// Both menus are hidden on every click, so at most one is open, and a left click closes
		// any open menu.
		m_BackMenu.hide();
		m_NodeMenu.hide();
		
		// Stored for every click, whatever the button, and later read by the delete and start-step
		// actions.
		m_RightClickedItem = ((Node)event.getTarget());
		
		if ( event.getButton() == MouseButton.SECONDARY)
		{
			if (event.getTarget() == this )
			{
				// The menu is placed in screen coordinates, but the spawn point is kept in scene
				// coordinates because node positions use those.
				m_BackMenu.show( (Node)event.getSource(), event.getScreenX(), event.getScreenY());

				m_iContextSpawnX = (int)event.getSceneX();
				m_iContextSpawnY = (int)event.getSceneY();				
			}
			else
			{
				m_NodeMenu.show( (Node)event.getSource(), event.getScreenX(), event.getScreenY());
				
				m_iContextSpawnX = (int)event.getSceneX();
				m_iContextSpawnY = (int)event.getSceneY();				
			}
		}
	}
	
    private EventHandler<ActionEvent> m_ContextHandler = new EventHandler<ActionEvent>()
	{

	  @Override
	      public void handle(ActionEvent e)
	      {
	    	  String idStr = ((MenuItem)e.getTarget()).getId();
	    	  
	    	  switch ( idStr)
	    	  {
	    	  case ("addStepItem") :
	    		  // Passing null makes CreateGraphNode add a fresh step to the engine. For
	    		  // example, a right click at scene (200,150) with a 70x70 node gives left 165 and
	    		  // top 115.
	    		  WoeGraphNodeDef newNode = CreateGraphNode(null);
	    		  
	    		  //center the new node on the right-click position
	    		  newNode.m_iLeft = m_iContextSpawnX - newNode.m_iWidth/2;
	    		  newNode.m_iTop = m_iContextSpawnY - newNode.m_iHeight/2;
	    		  // Kept in the step, so a redraw or a saved file shows it there too
	    		  newNode.m_WoeStep.X_DisplayX = newNode.m_iLeft;
	    		  newNode.m_WoeStep.X_DisplayY = newNode.m_iTop;
	    		  
	    		  AddGraphNode(newNode);
	    		  break;
	    		  
	    	  case ("deleteStepItem"):
	    		  // The click target may be a shape inside a node, so FindFxNode walks up its
	    		  // parents to the graph node.
	    		  FxGraphNode graphNode = FindFxNode(m_RightClickedItem);
	    		  
	    		  if ( graphNode != null)
	    		  {
	    			  int iStepId = ((WoeGraphNodeDef)graphNode.GetNodeDef()).m_WoeStep.X_Id;
	    			  // Transitions that point to the step are removed along with it.
	    			  for ( WoeStepDefinition wsd : m_WoeEngine.GetDefinition().X_Steps)
	    			  {
	    				  WoeTransitionDefinition wtd = wsd.FindTransition(iStepId);
	    				  if ( wtd != null)
	    					  wsd.X_Transitions.remove(wtd);
	    			  }
	    			  // Only the model has been changed so far, so RefreshGraph rebuilds the nodes
	    			  // and links from it.
	    			  m_WoeEngine.RemoveStep(iStepId);
	    			  RefreshGraph();
	    		  }	    	
	    		  
	    		  break;
	    		  
	    	  case ("makeStartStepItem"):
	    		  FxGraphNode fxNode2 = FindFxNode(m_RightClickedItem);
	    		  
	    		  if ( fxNode2 != null)
	    		  {
	    			  // Only the definition changes; the graph is not redrawn.
	    			  m_WoeEngine.GetDefinition().X_RootStep = ((WoeGraphNodeDef)fxNode2.GetNodeDef()).m_WoeStep.X_Id;
	    		  }
	    		  
	    	  }
	      }
	};

	protected static int s_iNodeId = 0;

	/**
	 * Create a graph node from a step definition.
	 * If stepDef is null, a new step is added to the engine.
	 * @param stepDef
	 * @return the new graph node definition
	 */
	public WoeGraphNodeDef CreateGraphNode(WoeStepDefinition stepDef)
	{
		WoeGraphNodeDef node = new WoeGraphNodeDef();

		if (stepDef == null)
		{
			// The step gets its id from the engine, and that id becomes the node id.
			node.m_WoeStep = m_WoeEngine.AddStep();
			node.m_WoeStep.X_Name = "New Step"; 
			
			// A default position, which the "Add Step" action replaces with the right-click point.
			node.m_iLeft = 30;
			node.m_iTop = 30;
			node.m_iNodeId = node.m_WoeStep.X_Id;
		}
		else
		{
			node.m_WoeStep = stepDef;
			node.m_iNodeId = stepDef.X_Id;
			node.m_iLeft = stepDef.X_DisplayX;
			node.m_iTop = stepDef.X_DisplayY;
		}

		node.m_Text = node.m_WoeStep.X_Name;
		node.m_iHeight = 70;
		node.m_iWidth = 70;

		Connector con = null;

		// Each node gets one connector, placed at its centre.
		con = new Connector();
		con.m_Position = Connector.Position_Centre;
		node.m_Connectors.add(con);
		
		return node;
	}
	
	protected FxGraphNode FindFxNode(Node childNode)
	{
		Node node = childNode;
		
		// Walks from the given node up through its parents and stops at the first one that is a
		// graph node. Without a match the loop ends with null, which is returned.
		while (node != null)
		{
			if ( IsFxNode(node) == true)
				return (FxGraphNode)node;
			
			node = node.getParent();
		}
		
		return (FxGraphNode)node;
	}
	
	private boolean IsFxNode(Node node)
	{
		// Matches by identity against the current graph nodes, one by one.
		for ( FxGraphNode n : m_Nodes)
		{
			if ( node == n) return true;
		}
		
		return false;
	}
	
	protected FxGraphComponentInfo m_SelectedComponent = null;
	
	@Override public void OnNodeClicked(Object sender, FxGraphComponentInfo info)
	{
		super.OnNodeClicked(sender, info);
		
		OnStepSelected(info);
	}

	@Override public void OnNodeConnectorClicked(Object sender, FxGraphComponentInfo info)
	{
		// Connecting takes two connector clicks: the first is only stored, and the second links
		// from the stored one to the new one if all four ids are set (not -1).
		if ( m_SelectedComponent != null)
		{
			if (     info.m_iConnectorId != -1
				  && info.m_iNodeId != -1
				  && m_SelectedComponent.m_iConnectorId != -1
				  && m_SelectedComponent.m_iNodeId != -1)
				OnConnectionAttempted( m_SelectedComponent, info);
		}		
		
		// A copy is kept, and the clicked connector becomes the next source. Because of this, a
		// third click links on from the second.
		m_SelectedComponent = new FxGraphComponentInfo(info);
	}
	
	@Override public void OnBackgroundClicked(Object sender)
	{
		// -1 tells the listener that no step is selected.
		OnStepSelected(null);
	}
	
	private void OnStepSelected(FxGraphComponentInfo info)
	{
		if (m_GraphListener != null)
		{
			m_GraphListener.OnNodeSelected( ( info == null ) ? -1 : info.m_iNodeId);
		}
	}
	
	private void OnConnectionAttempted(FxGraphComponentInfo src, FxGraphComponentInfo dest)
	{
		System.out.println("Connection attempted - (" + src.m_iNodeId + ":" + src.m_iConnectorId + ") - (" + dest.m_iNodeId + ":" + dest.m_iConnectorId + ")");
		
		AddConnection(src, dest, false);
	}

	@Override public void AddConnection(FxGraphComponentInfo src, FxGraphComponentInfo dest, boolean bidirectional)
	{
		// The base class draws the link first, then a transition is added to the source step
		// unless one to that destination already exists.
		super.AddConnection(src, dest, bidirectional);
		
		WoeStepDefinition wsd = m_WoeEngine.GetStep(src.m_iNodeId);
		
		if ( wsd != null)
		{
			WoeTransitionDefinition wtd = wsd.FindTransition(dest.m_iNodeId);
			
			if ( wtd == null)
			{
				// The duplicate check also means that the links RefreshGraph redraws through this
				// method do not add transitions a second time.
				wsd.AddTransition(dest.m_iNodeId);
			}
		}
	}
	
	public void RefreshGraph()
	{
		Clear();
		// A connector selected in the old graph is not a source for the new one
		m_SelectedComponent = null;
		
		WoeDefinition woeDef = m_WoeEngine.GetDefinition();
		
		if ( woeDef != null)
		{
			// All nodes are added before any link, so each transition finds both of its end nodes
			// whatever order the steps are in.
			for ( WoeStepDefinition wsd : woeDef.X_Steps)
			{
				AddGraphNode(wsd);
			}
			
			for ( WoeStepDefinition wsd : woeDef.X_Steps)
			{
				for ( WoeTransitionDefinition wtd : wsd.X_Transitions)
				{
					AddTransitionLink(wsd.X_Id, wtd.X_DestId);
				}
			}
		}
	}
	
	private void AddTransitionLink( int iSrcId, int iDestId)
	{
		// Both ends use connector id 0.
		AddConnection( new FxGraphComponentInfo( iSrcId, 0),
					   new FxGraphComponentInfo( iDestId, 0), false);
	}

	@Override
	public void OnNodeMoved(FxGraphNode node, double x, double y)
	{
		WoeGraphNodeDef woeNode = (WoeGraphNodeDef) node.GetNodeDef();
		// Fractional coordinates are cut off by the int cast, for example 120.8 becomes 120.
		woeNode.m_WoeStep.X_DisplayX = (int) x;
		woeNode.m_WoeStep.X_DisplayY = (int) y;
	}

	public void SetSelectorListener(PropertiesPane pane)
	{
		// The pane is stored as an IGraphListener, so selection callbacks go to it.
		m_GraphListener = pane;
	}
	
	public void RefreshNode(int iNodeId)
	{
		WoeStepDefinition def = m_WoeEngine.GetStep(iNodeId);
		
		if ( def != null)
		{
			FxGraphNode node = FindGraphNode(iNodeId);
			
			// Only the label is updated from the step's current name; position and links are left
			// as they are.
			node.SetNodeName( def.X_Name);
		}
	}
	
	public FxGraphNode FindGraphNode(int iId)
	{
		FxGraphNode node = null;
		
		// Linear search by step id that returns the first match, or null when no node has that id.
		for ( FxGraphNode candidate: m_Nodes)
		{
			if ( ((WoeGraphNodeDef)candidate.GetNodeDef()).m_iNodeId == iId)
			{
				node = candidate;
				break;
			}
		}
		
		return node;
	}
	
	/**
	 * The click target last seen by OnRightClick, which may be a child shape rather than the graph
	 * node itself.
	 */
	protected Node m_RightClickedItem = null;
}
