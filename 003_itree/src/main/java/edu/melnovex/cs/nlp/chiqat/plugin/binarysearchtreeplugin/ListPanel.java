/*
 * Draws a StateSpace's variables and nodes as widgets on the graph control and keeps them in step
 * with the model. SyncToSpace saves widget positions by node id, adds widgets for new GNodes,
 * passes widgets of replaced GNodes to new ones with the same toString text, and deletes the rest.
 * It then rebuilds connections from the graph's edges and restores the saved positions. m_Widgets
 * is shared by sync, layout and location code, and m_Graph must be set by SyncToSpace before
 * SyncNodeConnectionsToGraph runs. Selecting two connectors in a row adds a connection, and node
 * clicks are logged through the controller, which SetController must supply first.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.toolbox.Rect;
import edu.melnovex.cs.nlp.ui.graph.Connector;
import edu.melnovex.cs.nlp.ui.graph.FPoint;
import edu.melnovex.cs.nlp.ui.graph.FRect;
import edu.melnovex.cs.nlp.ui.graph.FxGraphComponentInfo;
import edu.melnovex.cs.nlp.ui.graph.FxGraphCtrl;
import edu.melnovex.cs.nlp.ui.graph.FxGraphNode;
import edu.melnovex.cs.nlp.ui.graph.FxGraphNodeDef;
import edu.melnovex.cs.nlp.ui.graph.GraphEventType;
import edu.melnovex.cs.nlp.ui.graph.IFxGraphEventHandler;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;
import edu.melnovex.cs.nlp.ui.graph.NodeConnection;

import itree.model.GEdge;
import itree.model.GNode;
import itree.model.StateSpace;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jgrapht.graph.DirectedPseudograph;

public class ListPanel extends FxGraphCtrl implements IFxGraphEventHandler
{
	/**
	 * Graph of the last synced space; null until the first SyncToSpace, and read by
	 * SyncNodeConnectionsToGraph.
	 */
	private DirectedPseudograph<GNode,GEdge> m_Graph = null;

	/**
	 * One widget per model node; SyncToSpace adds, re-keys and drops entries, and layout,
	 * connection and location code read it.
	 */
	private HashMap<GNode,FxGraphNode> m_Widgets = new HashMap<GNode,FxGraphNode>();
	/**
	 * Positions keyed by GNode id, written before each sync and reapplied after it; entries are
	 * never removed here, so a node id that comes back later gets its last position.
	 */
	private HashMap<String,Point> m_NodeLocations = new HashMap<String,Point>();

	//Connection points of graph widgets
	private static final FPoint ConnectionPos_VarOut = new FPoint(0.97f,0.5f); //Variable
	private static final FPoint ConnectionPos_NodeTopIn = new FPoint(0.5f,0.05f); //Node
	private static final FPoint ConnectionPos_NodeLeftOut = new FPoint(0.2f,0.5f); //Node
	private static final FPoint ConnectionPos_NodeRightOut = new FPoint(0.8f,0.5f); //Node

	/**
	 * Connector tags set in CreateListNode and looked up with GetConnectorIdByTag when edges are
	 * drawn: a variable has only VarOUT, a node has TopIN, LeftOUT and RightOUT.
	 */
	public static final int VarOUT = 0;
	public static final int TopIN = 1;
	public static final int LeftOUT = 2;
	public static final int RightOUT = 3;

	/**
	 * Base folder for relative resource paths, used by SetBackgroundImage.
	 */
	private String m_DataDir = "";
	/**
	 * Null until SetController is called; OnNodeClicked dereferences it.
	 */
	private LessonController m_Controller = null;
	//===========================================================
	public ListPanel(int iCreateFlags,StateSpace stateSpace,String dataDir)
	{
		super(iCreateFlags);

		m_DataDir = dataDir;

		// The cache is static in PluginInstance and created in its Init, so this panel has to be
		// built after that Init has run.
		ImageCache imageCache = PluginInstance.s_ImageCache;
		SetConnectionImage(imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectionArrow.png")));
		// The last argument is an image set id that reuses the tag values: set 0 (VarOUT) gets the
		// node image and set 1 (TopIN) the variable image, matching m_iImageSetId 0 for nodes and
		// 1 for variables in SyncToSpace.
		SetImages(imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/BinarySearchTree/Node-1.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/BinarySearchTree/Node-1.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/Connector.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectorSelected.png")),VarOUT);
		SetImages(imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/BinarySearchTree/Variable-1.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/BinarySearchTree/Variable-1.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/Connector.png")),imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectorSelected.png")),TopIN);

		// Registers this panel so OnGraphEvent receives connector selections and clicks.
		SetGraphEventHandler(this);
	}
	//===========================================================
	public void SetController(LessonController controller)
	{
		m_Controller = controller;
	}
	//===========================================================
	public void SetScenarioLabel(String string)
	{
	}
	//===========================================================
	public void SetBackgroundImage(String path)
	{
		// Relative paths are joined to the data folder and turned into a URL; absolute paths are
		// used as given.
		if(MiscFuncs.IsAbsolutePath(path) == false)
			path = MiscFuncs.PathToURL(m_DataDir + "/" + path);

		// The path ends up inside a CSS url(), so spaces are encoded: "my bg.png" becomes
		// "my%20bg.png".
		path = path.replace(" ","%20");
		ImageCache imageCache = PluginInstance.s_ImageCache;
		// setStyle replaces the whole inline style, so the 1px black border is set again along
		// with the image.
		String style = "-fx-border-style: solid; -fx-border-color: #000000; -fx-border-width: 1px; -fx-background-image: url(\"" + path + "\");";
		setStyle(style);
	}
	//===========================================================
	public void SyncToSpace(StateSpace space)
	{
		m_Graph = space.getGraph();

		// Positions must be read while the widgets still carry them; RestoreNodeLocations puts
		// them back after widgets change.
		SaveNodeLocations();

		// Starts as every current widget; later steps take out the ones still in use, and whatever
		// remains is deleted.
		List<FxGraphNode> oldNodes = GetNodeListCopy();
		List<GNode> oldWidgets = new ArrayList<GNode>();

		// Variables first, then nodes; used for collision checks and for deciding which old
		// widgets survive.
		List<GNode> allGNodes = new ArrayList<GNode>();
		for(GNode n : space.getVariables())
			allGNodes.add(n);
		for(GNode n : space.getNodes())
			allGNodes.add(n);

		//Process variables
		for(GNode n : space.getVariables())
		{
			FxGraphNode ctrl = m_Widgets.containsKey(n) ? m_Widgets.get(n) : null;
			if(ctrl == null)
			{
				// A variable gets only a VarOUT connector and image set 1 and is placed in the
				// column starting at x 20.
				FxGraphNodeDef w = CreateListNode(n.getLabel(),"color:0x0000ffff",true);
				w.m_iImageSetId = 1;

				// Placement happens before AddGraphNode and checks only widgets already in
				// m_Widgets, including those added earlier in this loop.
				MoveNodeDefToFit(w,true,allGNodes);

				ctrl = AddGraphNode(w);

				m_Widgets.put(n,ctrl);
			}
		}
		//Process nodes
		for(GNode n : space.getNodes())
		{
			FxGraphNode ctrl = m_Widgets.containsKey(n) ? m_Widgets.get(n) : null;
			if(ctrl == null)
			{
				// Nodes go in a second column starting at x 200, with the three node connectors.
				FxGraphNodeDef w = CreateListNode(n.getLabel(),"color:0x0000ffff",false);
				w.m_iImageSetId = 0;

				MoveNodeDefToFit(w,false,allGNodes);

				ctrl = AddGraphNode(w);

				m_Widgets.put(n,ctrl);
			}
		}

		//Any old leftover?
		for(GNode n : allGNodes)
		{
			// Every widget still mapped to a current GNode is taken out of oldNodes; i-- keeps the
			// index on the element that moved into the removed slot.
			for(int i = 0;i < oldNodes.size();i++)
			{
				FxGraphNode ctrl = m_Widgets.containsKey(n) ? m_Widgets.get(n) : null;
				if(oldNodes.get(i) == ctrl)
				{
					oldNodes.remove(i);
					i--;
				}
			}
		}

		//Are there any old widgets whose criteria no longer exist?
		for(GNode n : m_Widgets.keySet())
		{
			// Presence is tested by reference (==), so a GNode equal by content but not the same
			// object counts as gone.
			boolean bExists = false;
			for(GNode n2 : allGNodes)
			{
				if(n == n2)
				{
					bExists = true;
					break;
				}
			}

			//Didn't find the old widget in the new stateSpace
			if(bExists == false)
			{
				oldWidgets.add(n);
			}
		}

		//Reassign old widgets to matching new nodes, or drop them
		for(GNode n : oldWidgets)
		{
			boolean bRemoved = false;
			for(GNode n2 : allGNodes)
			{
				// Matching is by toString text and the first match wins, so a rebuilt model node
				// keeps its old widget and position.
				if(n.toString().compareTo(n2.toString()) != 0)
					continue;

				//Switch the items; gNode to gNode2
				FxGraphNode fxNode = m_Widgets.get(n);
				m_Widgets.remove(n);
				// The widget just created for n2 is removed so each GNode keeps one widget, and
				// the reused widget is taken out of oldNodes so it survives.
				FxGraphNode newNode = m_Widgets.get(n2);
				if(newNode != null && newNode != fxNode)
					RemoveNode(newNode);
				m_Widgets.put(n2,fxNode);
				oldNodes.remove(fxNode);
				bRemoved = true;
				break;
			}
			if(bRemoved == false)
				m_Widgets.remove(n); //No replacement so just remove
		}


		for(FxGraphNode n : oldNodes)
		{
			m_Widgets.remove(n); //Just to be safe
			RemoveNode(n);
		}

		// Connections are built once the widget set is final, so every edge finds its endpoints'
		// current widgets.
		SyncNodeConnectionsToGraph();

		// Nodes with a saved id return to it; new ones keep the spot chosen by MoveNodeDefToFit.
		RestoreNodeLocations();
	}
	//===========================================================
	protected void MoveNodeDefToFit(FxGraphNodeDef def,boolean bIsVariable,List<GNode> allGNodes)
	{
		// The definition is only ever moved down, in 10-pixel steps, never sideways: a widget
		// spanning y 20–60 in the same column pushes a 40-high definition from 20 to 30, 40 and on
		// until DoRectsIntersect reports no overlap.
		def.m_iLeft = bIsVariable ? 20 : 200;
		def.m_iTop = 20;

		boolean bFit = false;
		while(bFit == false)
		{
			bFit = true;
			//Nested loop to check for collision with other nodes
			for(GNode node  : allGNodes)
			{
				// GNodes without a widget yet are skipped.
				FxGraphNode graphNode = m_Widgets.get(node);
				if(graphNode == null)
					continue; //Default node etc

				//Check for collision with this group
				Rect rectA = new Rect();
				rectA.m_dLeft = def.m_iLeft;
				rectA.m_dTop = def.m_iTop;
				rectA.m_dRight = def.m_iLeft + def.m_iWidth;
				rectA.m_dBottom = def.m_iTop + def.m_iHeight;

				Rect rectB = new Rect();
				rectB.m_dLeft = graphNode.getLayoutX();
				rectB.m_dTop = graphNode.getLayoutY();
				rectB.m_dRight = graphNode.getLayoutX() + graphNode.getWidth();
				rectB.m_dBottom = graphNode.getLayoutY() + graphNode.getHeight();

				if(MiscFuncs.DoRectsIntersect(rectA,rectB))
				{
					bFit = false;

					def.m_iTop += 10;

					// The scan restarts from the new top, because a shift can create an overlap
					// with a widget already checked.
					break;
				}
			}
		}
	}
	//==================================================================
	protected void SyncNodeConnectionsToGraph()
	{
		//Remove extraneous connections
		for(int i = 0;i < m_Connections.size();i++)
		{
			NodeConnection c = m_Connections.get(i);
			FxGraphComponentInfo srcInfo = c.m_SrcInfo;
			FxGraphComponentInfo destInfo = c.m_DestInfo;

			// A connection is kept when some edge joins widgets with its source and destination
			// node ids; connector ids are not compared.
			boolean bValid = false;
			for(GEdge e : m_Graph.edgeSet())
			{
				GNode sourceGNode = m_Graph.getEdgeSource(e);
				GNode targetGNode = m_Graph.getEdgeTarget(e);

				if(m_Widgets.containsKey(sourceGNode) == false || m_Widgets.containsKey(targetGNode) == false)
					continue;

				int iSrcNodeId = m_Widgets.get(sourceGNode).GetNodeId();
				int iDestNodeId = m_Widgets.get(targetGNode).GetNodeId();

				//Out of date node and connector ids?
				if((iSrcNodeId == srcInfo.m_iNodeId && iDestNodeId == destInfo.m_iNodeId))
				{
					bValid = true;
					break;
				}
			}

			// If RemoveConnection shrinks m_Connections, the index steps back so the next element
			// is not skipped.
			if(bValid == false)
			{
				int iSize = m_Connections.size();
				RemoveConnection(c);
				if(m_Connections.size() < iSize)
					i--;
			}
		}

		//Add missing
		for(GEdge e : m_Graph.edgeSet())
		{
			GNode sourceGNode = m_Graph.getEdgeSource(e);
			GNode targetGNode = m_Graph.getEdgeTarget(e);

			// Edges whose ends have no widget draw nothing.
			if(m_Widgets.containsKey(sourceGNode) == false || m_Widgets.containsKey(targetGNode) == false)
				continue;

			FxGraphNode srcNode = m_Widgets.get(sourceGNode);
			FxGraphNode destNode = m_Widgets.get(targetGNode);

			if(srcNode == null || destNode == null)
				continue; //ERROR!!

			//type == 2 is the "left" connection
			if(e.getType() == 2)
			{
				// Edges kept by the first loop are passed to AddConnection again on every sync;
				// any duplicate handling is up to AddConnection.
				AddConnection(
						new FxGraphComponentInfo(srcNode.GetNodeId(),srcNode.GetConnectorIdByTag(LeftOUT)),
						new FxGraphComponentInfo(destNode.GetNodeId(),destNode.GetConnectorIdByTag(TopIN)),
						false);
			}
			//type == 3 is the "right" connection
			else if(e.getType() == 3)
			{
				AddConnection(
						new FxGraphComponentInfo(srcNode.GetNodeId(),srcNode.GetConnectorIdByTag(RightOUT)),
						new FxGraphComponentInfo(destNode.GetNodeId(),destNode.GetConnectorIdByTag(TopIN)),
						false);
			}
			// This test is separate from the type 2/3 branch, so a type 2 or 3 edge whose source
			// type is not 4 also gets a VarOUT to TopIN connection.
			if(sourceGNode.getType() != 4)
			{
				AddConnection(
						new FxGraphComponentInfo(srcNode.GetNodeId(),srcNode.GetConnectorIdByTag(VarOUT)),
						new FxGraphComponentInfo(destNode.GetNodeId(),destNode.GetConnectorIdByTag(TopIN)),
						false);
			}
		}
	}
	/**
	 * Points are looked up by GNode id; nodes without an entry keep their place, and connections
	 * are moved to follow the widgets.
	 */
	public void SetNodeLocations(Map<String,Point> locations)
	{
		for(GNode n : m_Widgets.keySet())
		{
			Point p = locations.get(n.getId());
			if(p != null)
			{
				m_Widgets.get(n).setLayoutX(p.x);
				m_Widgets.get(n).setLayoutY(p.y);
			}
		}
		UpdateAllConnectionPositions();
	}
	private void RestoreNodeLocations()
	{
		SetNodeLocations(m_NodeLocations);
	}
	private void SaveNodeLocations()
	{
		for(GNode n : m_Widgets.keySet())
		{
			// Layout coordinates are truncated to int; an existing entry for the same id is
			// overwritten.
			int iX = (int) m_Widgets.get(n).getLayoutX();
			int iY = (int) m_Widgets.get(n).getLayoutY();
			m_NodeLocations.put(n.getId(),new Point(iX,iY));
		}
	}
	//===================================================================
	static int s_iNodeId = 1;
	public static FxGraphNodeDef CreateListNode(String text,String style,boolean bIsVariable)
	{
		FxGraphNodeDef node = new FxGraphNodeDef();
		node.m_Text = text;
		// Fixed 75x40 size; the 20/20 origin is only a default that MoveNodeDefToFit replaces in
		// SyncToSpace.
		node.m_iHeight = 40;
		node.m_iWidth = 75;
		node.m_iLeft = 20;
		node.m_iTop = 20;

		node.m_iNodeId = s_iNodeId++;
		node.m_Style = style;

		Connector con = null;

		if(bIsVariable)
		{
			node.m_TextArea = new FRect(0.1f,0.1f,0.85f,0.9f); //l,t,r,b (wide enough for ROOT)

			//Variable
			con = new Connector();
			con.m_Position = ConnectionPos_VarOut;
			con.m_iTag = VarOUT;
			node.m_Connectors.add(con);
		}
		else
		{
			node.m_TextArea = new FRect(0.3f,0.1f,0.7f,0.9f); //l,t,r,b (wide enough for two digits)
			//Node In
			con = new Connector();
			con.m_Position = ConnectionPos_NodeTopIn;
			con.m_iTag = TopIN;
			node.m_Connectors.add(con);

			//Node Left Out
			con = new Connector();
			con.m_Position = ConnectionPos_NodeLeftOut;
			con.m_iTag = LeftOUT;
			node.m_Connectors.add(con);

			//Node Right Out
			con = new Connector();
			con.m_Position = ConnectionPos_NodeRightOut;
			con.m_iTag = RightOUT;
			node.m_Connectors.add(con);
		}

		return node;
	}

	/**
	 * The connector selected last; a second connector selection turns the pair into a connection
	 * from this one to the new one.
	 */
	protected FxGraphComponentInfo m_SelectedComponent = null;

	@Override
	public void OnGraphEvent(Object sender,GraphEventType evtType,FxGraphComponentInfo info)
	{
		// With both selections holding real ids (not -1) the previous one connects to the current
		// one, which then becomes the selection, so a third selection connects second to third;
		// clicks keep it, and any other event clears it.
		if(evtType == GraphEventType.NodeConnectorSelected)
		{
			if(m_SelectedComponent != null
					&& info.m_iConnectorId != -1 && info.m_iNodeId != -1
					&& m_SelectedComponent.m_iConnectorId != -1 && m_SelectedComponent.m_iNodeId != -1)
				OnConnectionAttempted(m_SelectedComponent,info);
			m_SelectedComponent = new FxGraphComponentInfo(info);
		}
		else if (   evtType == GraphEventType.NodeConnectorClicked) {
			//Keep the current selection
		}
		else
		{
			m_SelectedComponent = null;
		}
	}
	/**
	 * Any two selected connectors are joined; tags and direction are not checked here.
	 */
	private void OnConnectionAttempted(FxGraphComponentInfo src,FxGraphComponentInfo dest)
	{	AddConnection(src,dest,false); }

	public FxGraphNode GetNodeByText(String txt)
	{
		for(FxGraphNode node : m_Nodes)
		{
			// Case-insensitive match on the definition text; the first match in m_Nodes wins and
			// null means no match.
			if(node.GetNodeDef().m_Text.compareToIgnoreCase(txt) == 0)
				return node;
		}
		return null;
	}
	public boolean ContainsNodeText(String nodeTxt)
	{
		return GetNodeByText(nodeTxt) != null;
	}
	public void HighlightNodeByText(String nodeTxt,boolean bSet,boolean bPulse,boolean bSize,boolean bBrightness)
	{
		// Expects the text to name an existing node, since GetNodeByText returns null otherwise.
		FxGraphNode node = GetNodeByText(nodeTxt);
		node.Highlight(bSet, bPulse, bSize, bBrightness);
	}

	/** Used to set the node's position by its value instead of guid */
	public void SetNodePositionByValue(String nodeVal,int iX,int iY)
	{
		// Unknown text changes nothing.
		FxGraphNode node = GetNodeByText(nodeVal);
		if(node != null)
		{
			node.setLayoutX(iX);
			node.setLayoutY(iY);
			UpdateAllConnectionPositions();
		}
	}
	@Override
	public void OnNodeClicked(Object sender,FxGraphComponentInfo info)
	{
		// The base handling runs before the click is logged with the node id as its text.
		super.OnNodeClicked(sender,info);

		m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Node Clicked",false,info.m_iNodeId + "");
	}
}
