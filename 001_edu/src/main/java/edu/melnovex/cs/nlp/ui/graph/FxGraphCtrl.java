package edu.melnovex.cs.nlp.ui.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

/**
 *
 * Base class of a JavaFx graph container (diagram)
 * Graph components including: nodes and node connectors, connections between them, plus user action processing such as
 * drag of graph components
 *
 * What can it do:
 *    Place all node controls on the graph;
 *    Place all connections between nodes
 *    Process all user dragging actions on the graph
 *    Notify graph events to event handler (such as node connector select)
 *
 *
 * What it cannot do:
 *  Process complicated user events such as menu due to mouse right click, must be done by its owner
 *
 *
 */
public class FxGraphCtrl extends Pane implements IFxGraphEventHandler, EventHandler<MouseEvent>
{
    /**
     * Default images for node centres and connectors, selected by image set id in the node
     * definition.
     */
    public class ImageSet
    {
        //Default images for creating node
        protected Image m_NodeCentre = null;
        protected Image m_NodeCentreSel = null;
        protected Image m_Connector = null;
        protected Image m_ConnectorSel = null;
    };

    protected Text m_TextBlock = null;

    //Node creation
    public static final int CreateFlag_None = 0x0000;

    /**
     * Bit flags, combined with |; CreateFlag_Default is no flags.
     */
    public static final int CreateFlag_TopDown = 0x0001;
    public static final int CreateFlag_LeftRight = 0x0002;
    public static final int CreateFlag_Movable = 0x0080;
    public static final int CreateFlag_Connectable = 0x0100;
    public static final int CreateFlag_Bidirectional = 0x0200;
    public static final int CreateFlag_Cyclic = 0x0400;
    public static final int CreateFlag_Default = 0;
    protected int m_iCreateFlags = 0;

    /*
     *    Node control could have two parts: Centre part and 1 or N connectors
     *
     */
    protected Class m_NodeType = DefaultNodeCentreCtrl.class;
    protected Class m_ConnectorType = DefaultNodeConnectorCtrl.class;

    //Nodes that to be shown in the graph
    protected List<FxGraphNode> m_Nodes = new ArrayList<FxGraphNode>();

    /*
     *    Sets of images for creating node/connector ctrls
     */
    protected HashMap<Integer, ImageSet> m_ImageSets = new HashMap<Integer, ImageSet>();

    protected Image m_ConnectionArrow = null;

    /*
     *   Node drag handling
     */
    protected double m_dDragControlOffsetX = 0.0;
    protected double m_dDragControlOffsetY = 0.0;

    /*
     *   The user implementation to handle all graph events
     */
    protected  IFxGraphEventHandler m_GraphEventHandler = null;

    /*
     *    All current connections between nodes
     */
    protected  List<NodeConnection> m_Connections = new ArrayList<NodeConnection>();

    public FxGraphCtrl(int iCreateFlags)
    {
        this.m_iCreateFlags = iCreateFlags;
        // Background clicks are routed through OnMouseClicked, which ignores clicks on child
        // controls.
        setOnMouseClicked(m_BackgoundMouseEvtHandler);
    }

    //Background mouse click event
    private EventHandler<MouseEvent> m_BackgoundMouseEvtHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            OnMouseClicked(event);

        }
    };

    protected void OnMouseClicked(MouseEvent event)
    {
        // Only a click whose target is the graph pane itself counts as a background click.
        if(event.getTarget() == this)
            OnBackgroundClicked(event);
    }

    public void SetNodeType(Class c)
    {
        m_NodeType = c;
    }


    public void SetGraphEventHandler(IFxGraphEventHandler graphEventHandler)
    {
        m_GraphEventHandler = graphEventHandler;
    }

    /**
     *
     * Create a FxGraphNode object based a FxGraphNode definition object
     *
     * @param def
     * @return
     */
    public FxGraphNode CreateNode(FxGraphNodeDef def)
    {
        // Find node image set to be used as node default images
        ImageSet imageSet = null;
        // An unknown image set id leaves the node with null images.
        if(m_ImageSets.containsKey(def.m_iImageSetId))
            imageSet = m_ImageSets.get(def.m_iImageSetId);

        //Create graph node control
        FxGraphNode ctrl = null;
        if(imageSet == null)
            ctrl = FxGraphNode.CreateNode(m_NodeType, m_ConnectorType,def,null,null,null,null);
        else
            ctrl = FxGraphNode.CreateNode(m_NodeType, m_ConnectorType,def,imageSet.m_NodeCentre,
                imageSet.m_NodeCentreSel,imageSet.m_Connector,imageSet.m_ConnectorSel);
        // The graph handles the node's clicks itself and forwards selection events to
        // m_GraphEventHandler.
        ctrl.SetGraphEventHandler(this);
        ctrl.setLayoutX(def.m_iLeft);
        ctrl.setLayoutY(def.m_iTop);
        ctrl.resize(def.m_iWidth, def.m_iHeight);
        // Records where inside the node the press happened so dragging keeps that offset instead
        // of jumping the node's corner to the pointer.
        ctrl.onMousePressedProperty().set(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                FxGraphNode srcCtrl = (FxGraphNode)event.getSource();
                m_dDragControlOffsetX = event.getSceneX() - srcCtrl.getLayoutX();
                m_dDragControlOffsetY = event.getSceneY() - srcCtrl.getLayoutY();
            }
        });
        // Drags go to this class's handle method.
        ctrl.onMouseDraggedProperty().set(this);

        return ctrl;
    }

    /**
     *
     * Create a node and add to the graph.
     * When a new node is to be added to the graph, the following actions have to be done:
     *   1. Based one the node definition, create the graph node object;
     *   2. Add a dragging processing listener to process the event of node/connector moving around on the graph;
     *
     * @param def
     * @return
     */
    public FxGraphNode AddGraphNode(FxGraphNodeDef def)
    {
        FxGraphNode ctrl = CreateNode(def);
        m_Nodes.add(ctrl);
        // Inserted at index 0 so nodes are drawn beneath connection lines and arrow heads added
        // later.
        getChildren().add(0, ctrl);
        return ctrl;

    }

    @Override
    public void handle(MouseEvent event)
    {
        // Drag handler. Positions are clamped to the pane, so a node can't be dragged off the
        // left/top or past the right/bottom edge. Scene coordinates are used as layout
        // coordinates, which matches only when the pane sits at the scene origin.
        FxGraphNode srcCtrl = (FxGraphNode)event.getSource();
        double dNewX = event.getSceneX() - m_dDragControlOffsetX;
        if(dNewX < 0)
            dNewX = 0;
        if(dNewX > this.getWidth() - srcCtrl.getWidth())
            dNewX = this.getWidth() - srcCtrl.getWidth();
        double dNewY = event.getSceneY() - m_dDragControlOffsetY;
        if(dNewY < 0)
            dNewY = 0;
        if(dNewY > this.getHeight() - srcCtrl.getHeight())
            dNewY = this.getHeight() - srcCtrl.getHeight();

        srcCtrl.setLayoutX(dNewX);
        srcCtrl.setLayoutY(dNewY);
        // Lines are moved after the node so they follow its new position.
        UpdateAllConnectionPositions();

        //Notify user the graph node is moved to the given location
        this.OnNodeMoved(srcCtrl, dNewX, dNewY);
    }

    //Default implementation for node move notification
    public void OnNodeMoved(FxGraphNode node, double x, double y) {}

    /**
     *
     * Set the set of default images for node centre normal, node centre selected, connector normal and
     * connector selected status
     *
     * @param nodeCentre
     * @param nodeCentreSel
     * @param connector
     * @param connectorSel
     * @param iImageSetId
     */
    public void SetImages(Image nodeCentre, Image nodeCentreSel,Image connector, Image connectorSel, int iImageSetId)
    {
        ImageSet set = new ImageSet();
        set.m_NodeCentre = nodeCentre;
        set.m_NodeCentreSel = nodeCentreSel;
        set.m_Connector = connector;
        set.m_ConnectorSel = connectorSel;
        m_ImageSets.put(iImageSetId, set);
    }

    /**
     * 
     * Set connection arrow image
     * 
     * @param connectionArrow
     */
    public void SetConnectionImage(Image connectionArrow)
    {
        this.m_ConnectionArrow = connectionArrow;
    }

    /*
     *    Deselect all node connectors of the nodes on the Graph 
     */
    public void DeselectAllNodeConnections()
    {
        for(FxGraphNode node:m_Nodes)
        {
            for(Node n:node.m_Connectors)
            {
                ((INodeConnectorCtrl)n).SetSelected(false);
            }
        }
    }

    /**
     * @see edu.melnovex.cs.nlp.ui.graph.IFxGraphEventHandler
     *
     * @param sender
     * @param info
     */
    @Override
    public void OnNodeConnectorClicked(Object sender, FxGraphComponentInfo info)
    {
        FxGraphNode node = (FxGraphNode)sender;
        INodeConnectorCtrl con = node.GetConnector(info.m_iConnectorId);
        // Read before deselecting all, since that also clears this connector; clicking a selected
        // connector toggles it off.
        boolean bOriginalState = con.GetState().IsSelected();
        DeselectAllNodeConnections();
        con.SetSelected(!bOriginalState);
        // m_GraphEventHandler must be set before connectors are clicked.
        m_GraphEventHandler.OnGraphEvent(this,bOriginalState?GraphEventType.NodeConnectorDeselected:
                GraphEventType.NodeConnectorSelected,info);
    }

    /**
     * @see edu.melnovex.cs.nlp.ui.graph.IFxGraphEventHandler
     *
     * @param sender
     * @param info
     */
    @Override
    public void OnNodeClicked(Object sender, FxGraphComponentInfo info)
    {
        FxGraphNode node = (FxGraphNode)sender;
        OnNodeSelected(node);
    }

    private void OnNodeSelected(FxGraphNode sender)
    {

    }

    /**
     * @see edu.melnovex.cs.nlp.ui.graph.IFxGraphEventHandler
     *
     * @param sender
     */
    @Override
    public void OnBackgroundClicked(Object sender)
    {

    }
    
    /**
     * 
     * Add a connection line between the two nodes and its connectors
     * 
     * @param src
     * @param dest
     * @param bidirectional whether this is the bidirectional connection
     */
    public void AddConnection(FxGraphComponentInfo src, FxGraphComponentInfo dest, boolean bidirectional)
    {
        GetConnectionById(src.m_iNodeId,src.m_iConnectorId);
        GetConnectionById(dest.m_iNodeId,dest.m_iConnectorId);

        // A connection counts as existing only in the same direction; the reverse pair is added as
        // a separate line. The bidirectional argument is not used.
        boolean bExists = false;
        for(NodeConnection con:m_Connections)
        {
            if(con.m_SrcInfo.IsEqual(src) && con.m_DestInfo.IsEqual(dest))
            {
                bExists = true;
                break;
            }
        }
        if(!bExists)
        {
            NodeConnection con = new NodeConnection();
            con.m_SrcInfo = new FxGraphComponentInfo(src);
            con.m_DestInfo= new FxGraphComponentInfo(dest);

            // Only the end carries an arrow head, pointing at the destination connector.
            con.m_LineCtrl = new ArrowHeadLine(null,AddArrowHead());
            m_Connections.add(con);
            this.getChildren().add(con.m_LineCtrl);
            UpdateAllConnectionPositions();
        }
    }

    private ImageView AddArrowHead()
    {
        ImageView imageView = new ImageView();
        imageView.setImage(m_ConnectionArrow);
        // Arrow head is fixed at 20 by 20.
        imageView.setFitWidth(20.0);
        imageView.setFitHeight(20.0);
        // Clicks go through to the connector it covers
        imageView.setMouseTransparent(true);
        this.getChildren().add(imageView);
        return imageView;
    }

    /**
     * 
     * Remove a node connection from the graph
     *   
     * @param con
     */
    public void RemoveConnection(NodeConnection con)
    {
        RemoveConnection(con.m_SrcInfo, con.m_DestInfo);
    }
    
    /**
     * 
     * Remove a node connection from the graph
     * 
     * @param src 
     * @param dest
     */
    public void RemoveConnection(FxGraphComponentInfo src, FxGraphComponentInfo dest)
    {
        // Index steps back after removal so the next item, shifted into this slot, is not skipped;
        // every matching duplicate is removed.
        for ( int i = 0; i < m_Connections.size(); i++ ) {
            NodeConnection c = m_Connections.get( i );
            if ( c != null && src != null && dest != null
                    && c.m_SrcInfo.IsEqual( src ) && c.m_DestInfo.IsEqual( dest ) ) {
                // Removes the arrow image, then the line itself.
                c.m_LineCtrl.Delete();
                this.getChildren().remove( c.m_LineCtrl );
                m_Connections.remove( i );                
                i--;
            }
        }
        UpdateAllConnectionPositions();
    }

    /**
     * Each line runs between connector centres in graph coordinates: connector layout plus half
     * its size plus the owning node's layout. Connections whose node or connector is missing are
     * left as they are.
     */
    protected void UpdateAllConnectionPositions()
    {
        for(NodeConnection con:m_Connections)
        {
            INodeConnectorCtrl srcCtrl = GetConnectionById(con.m_SrcInfo.m_iNodeId, con.m_SrcInfo.m_iConnectorId);
            INodeConnectorCtrl destCtrl = GetConnectionById(con.m_DestInfo.m_iNodeId, con.m_DestInfo.m_iConnectorId);
            if(srcCtrl != null && destCtrl != null)
            {
                Point srcPnt = srcCtrl.GetPosition();
                // Example: connector at (10,0) sized 8 by 8 on a node at (100,50) gives (114,54).
                srcPnt.m_iX += (int)(((Pane)srcCtrl).getWidth()/2) + srcCtrl.GetState().m_Owner.getLayoutX();
                srcPnt.m_iY += (int)(((Pane)srcCtrl).getHeight()/2) + srcCtrl.GetState().m_Owner.getLayoutY();
                Point destPnt = destCtrl.GetPosition();
                destPnt.m_iX += (int)(((Pane)destCtrl).getWidth()/2) + destCtrl.GetState().m_Owner.getLayoutX();
                destPnt.m_iY += (int)(((Pane)destCtrl).getHeight()/2) + destCtrl.GetState().m_Owner.getLayoutY();
                con.m_LineCtrl.setStartX(srcPnt.m_iX);
                con.m_LineCtrl.setStartY(srcPnt.m_iY);
                con.m_LineCtrl.setEndX(destPnt.m_iX);
                con.m_LineCtrl.setEndY(destPnt.m_iY);
            }
        }
    }

    /**
     * Returns the first node with the id, or null.
     */
    public FxGraphNode GetNodeById(int iId)
    {
        for(FxGraphNode node:m_Nodes)
        {
            if(node.m_NodeDef.m_iNodeId == iId)
                return node;
        }

        return null;
    }

    /**
     * 
     * Get a node connection object by the given node and connector id   
     *   
     * @param iNodeId
     * @param iConnectorId
     * @return
     */
    public INodeConnectorCtrl GetConnectionById(int iNodeId, int iConnectorId)
    {
        FxGraphNode node = GetNodeById(iNodeId);
        if(node != null)
        {
            return node.GetConnector(iConnectorId);
        }
        return null;
    }

    /*
     *    Get node list
     */
    public List<FxGraphNode> GetNodes()
    {
        // The live list; changes by the caller affect the graph.
        return m_Nodes;
    }

    /*
     *    Get a copy of the node list 
     */
    public List<FxGraphNode>GetNodeListCopy()
    {
        List<FxGraphNode> ret = new ArrayList<FxGraphNode>();
        for(FxGraphNode n:m_Nodes)
            ret.add(n);
        return ret;
    }

    /**
     * 
     * Remove a node from the graph, and all its connections
     * 
     * @param node
     */
    public void RemoveNode(FxGraphNode node)
    {
        for(int i=0; i<m_Nodes.size(); i++)
        {
            if(m_Nodes.get(i) == node)
            {
                this.getChildren().remove(node);
                m_Nodes.remove(i);
                i--;
            }
        }
        
        // RemoveConnection removes from m_Connections, so the index steps back to recheck the
        // slot.
        for(int i=0; i<m_Connections.size(); i++)
        {
            if(m_Connections.get(i).m_SrcInfo.m_iNodeId == node.GetNodeId() || m_Connections.get(i).m_DestInfo.m_iNodeId == node.GetNodeId())
            {
                RemoveConnection(m_Connections.get(i));
                i--;
            }
        }
    }

    /**
     *
     * Clear graph diagram
     *
     */
    public void Clear()
    {
        // RemoveNode removes the node from m_Nodes, so the loop ends once all nodes are gone.
        while(m_Nodes.size() > 0)
            RemoveNode(m_Nodes.get(0));
    }

    @Override
    public void OnGraphEvent(Object sender, GraphEventType evtType, FxGraphComponentInfo info)
    {

    }
}
