package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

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

import ilist.model.GNode;
import ilist.model.StateSpace;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Panel to show list's graphics and animation.
 *
 */
public class ListPanel extends FxGraphCtrl implements IFxGraphEventHandler {

    /**
     * Replaced on every SyncToSpace with the space's graph; edges drawn on screen are rebuilt from
     * it.
     */
    private DirectedGraph<GNode, DefaultEdge> m_Graph = null;
    /**
     * Maps each model node to its widget; entries are re-keyed by toString() when a sync brings
     * new GNode objects of the same name.
     */
    private HashMap<GNode, FxGraphNode> m_Widgets = new HashMap<GNode, FxGraphNode>();
    /**
     * Keyed by GNode id so a saved layout survives the model replacing its GNode objects between
     * syncs.
     */
    private HashMap<String, Point> m_NodeLocations = new HashMap<String, Point>();

    /**
     * Fractions of the node's width and height where connectors sit, e.g. 0.97 puts a variable's
     * output at its right edge, mid height.
     */
    private static final FPoint ConnectionPos_VarOut = new FPoint(0.97f, 0.5f);
    private static final FPoint ConnectionPos_NodeIn = new FPoint(0.03f, 0.5f);
    private static final FPoint ConnectionPos_NodeOut = new FPoint(0.8f, 0.5f);
    private String m_DataDir = "";

    public ListPanel(int iCreateFlags, StateSpace stateSpace, String dataDir) {
        super(iCreateFlags);

        m_DataDir = dataDir;

        ImageCache imageCache = PluginInstance.s_ImageCache;
        // Image keys are file URLs built from the data directory (which may be relative).
        SetConnectionImage(imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectionArrow.png")));

        SetImages(
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/LinkedList/Node-1.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/LinkedList/Node-1.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/Connector.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectorSelected.png")),
                0
        );
        // Image set 1 is the variable look; CreateListNode callers pick the set through
        // m_iImageSetId.
        SetImages(
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/LinkedList/Variable-1.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/LinkedList/Variable-1.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/Connector.png")),
                imageCache.GetImage(MiscFuncs.PathToURL(dataDir + "/Resources/ConnectorSelected.png")),
                1
        );
        SetGraphEventHandler(this);
    }

    private LessonController m_Controller = null;

    public void SetController(LessonController controller) {
        m_Controller = controller;
    }

    public void SetScenarioLabel(String label) {
    }

    public void SetBackgroundImage(String path) {
        String absolutePath = path;

        if (!MiscFuncs.IsAbsolutePath(path)) {
            absolutePath = MiscFuncs.PathToURL(m_DataDir + "/" + path);
        }

        //Escape spaces so the path can be used inside a CSS url()
        absolutePath = absolutePath.replace(" ", "%20");
        ImageCache imageCache = PluginInstance.s_ImageCache;
        String styleStr = "-fx-border-style: solid; -fx-border-color: #000000; -fx-border-width: 1px; -fx-background-image: url(\""+absolutePath+"\");";
        this.setStyle(styleStr);
    }

    /**
     * Brings widgets and connections in line with the space, reusing widgets for nodes that
     * survive so their on-screen positions are kept.
     */
    public void SyncToSpace(StateSpace space) {

        m_Graph = space.getGraph();

        //Save node locations so we can restore them when we're done
        SaveNodeLocations();

        //Save all the current nodes and remove & delete them when done
        List<FxGraphNode> oldNodes = GetNodeListCopy();

        //Save the node list in case we need to remove widgets after we modify the graph
        List<GNode> oldWidgets = new ArrayList<GNode>();

        //Build a list of all the current nodes in the space
        List<GNode> allGNodes = new ArrayList<GNode>();

        // Variables go first so both create loops test placement against every node in the space.
        for (GNode n : space.getVariables()) {
            allGNodes.add(n);
        }
        for (GNode n : space.getNodes()) {
            allGNodes.add(n);
        }

        //Add or set variable nodes that existed from previous graph
        for (GNode n : space.getVariables()) {
            FxGraphNode ctrl = (m_Widgets.containsKey(n)) ? m_Widgets.get(n) : null;
            //If it's a new node we need to create it
            if (ctrl == null) {
                FxGraphNodeDef w = CreateListNode(n.getLabel(), "color:0x0000ffff", true);
                w.m_iImageSetId = 1;
                // Placement runs before AddGraphNode and the map insert, so the new def is checked
                // against already placed widgets only.
                MoveNodeDefToFit(w, true, allGNodes);
                ctrl = AddGraphNode(w);
                m_Widgets.put(n, ctrl);
            }
        }

        //Add or set list nodes that existed from previous graph
        for (GNode n : space.getNodes()) {
            FxGraphNode ctrl = (m_Widgets.containsKey(n)) ? m_Widgets.get(n) : null;
            //If it's a new node we need to create it
            if (ctrl == null) {
                FxGraphNodeDef w = CreateListNode(n.getLabel(), "color:0x0000ffff", false);
                w.m_iImageSetId = 0;
                MoveNodeDefToFit(w, false, allGNodes);
                ctrl = AddGraphNode(w);
                m_Widgets.put(n, ctrl);
            }
        }

        //Now remove any old nodes from the list which are still in our graph
        for (GNode n : allGNodes) {
            // Removing at i and stepping back keeps the index on the element that slid into its
            // place.
            for (int i = 0; i < oldNodes.size(); i++) {
                FxGraphNode ctrl = (m_Widgets.containsKey(n)) ? m_Widgets.get(n) : null;
                if (oldNodes.get(i) == ctrl) {
                    oldNodes.remove(i);
                    i--;
                }
            }
        }

        //Collect widget keys that are not part of the new graph
        for (GNode n1 : m_Widgets.keySet()) {
            boolean bExists = false;

            for (GNode n2 : allGNodes) {
                if (n1 == n2) {
                    bExists = true;
                    break;
                }
            }

            //If key didn't exist then we need to replace it
            if (!bExists) {
                oldWidgets.add(n1);
            }
        }

        //Re-key widgets whose node still exists by name, remove the rest
        for (GNode n1 : oldWidgets) {
            boolean bRemoved = false;

            for (GNode n2 : allGNodes) {
                // Matches by toString() because the new space may hold different GNode objects for
                // the same logical node.
                if (n1.toString().compareTo(n2.toString()) == 0) {
                    //Create a new entry to reflect that this node moved
                    FxGraphNode fxNode = m_Widgets.get(n1);
                    m_Widgets.remove(n1);
                    m_Widgets.put(n2, fxNode);

                    //Remove this node from the list of old nodes so it doesn't get deleted
                    oldNodes.remove(fxNode);

                    bRemoved = true;
                    break;
                }
            }

            //No matching node in the new graph, drop the widget entry
            if (!bRemoved) {
                m_Widgets.remove(n1);
            }
        }

        //Now delete any old nodes that were not reused in the new graph
        for (FxGraphNode n : oldNodes) {

            //Remove from map and main list in control
            m_Widgets.remove(n);
            RemoveNode(n);
        }

        //Sync all connections to whatever is in the graph
        SyncNodeConnectionsToGraph();

        //Restore node locations to their original values
        RestoreNodeLocations();
    }

    /**
     * Slides the def down in 10 pixel steps from a column start (x 5 for variables, 200 for list
     * nodes, y 30) until it overlaps no placed widget; there is no lower bound on the search.
     */
    protected void MoveNodeDefToFit(FxGraphNodeDef def, boolean bIsVariable, List<GNode> allGNodes) {
        def.m_iLeft = (bIsVariable) ? 5 : 200;
        def.m_iTop = 30;

        boolean bFit = false;

        while (!bFit) {
            bFit = true;

            for (GNode node : allGNodes) {
                FxGraphNode graphNode = m_Widgets.get(node);

                if (graphNode != null) {
                    //Check for intersection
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

                    if (MiscFuncs.DoRectsIntersect(rectA, rectB)) {

                        //Not good, try a position 10 pixels lower down the list
                        bFit = false;
                        def.m_iTop += 10;
                        // Restart the scan since the moved rect may now hit a node already
                        // checked.
                        break;
                    }
                }
            }
        }
    }

    protected void SyncNodeConnectionsToGraph() {

        //Remove all connections that should no longer exist
        for (int i = 0; i < m_Connections.size(); i++) {
            NodeConnection c = m_Connections.get(i);
            FxGraphComponentInfo srcInfo = c.m_SrcInfo;
            FxGraphComponentInfo destInfo = c.m_DestInfo;
            boolean bValid = false;

            //A connection is valid if there's an edge between two GNodes that
            //translate to this source and destination nodeIDs
            for (DefaultEdge e : m_Graph.edgeSet()) {
                GNode sourceGNode = m_Graph.getEdgeSource(e);
                GNode targetGNode = m_Graph.getEdgeTarget(e);

                //Widgets and GNodes should always be in sync
                if (!m_Widgets.containsKey(sourceGNode) || !m_Widgets.containsKey(targetGNode)) {
                    continue;
                }

                int iSrcNodeId = m_Widgets.get(sourceGNode).GetNodeId();
                int iDestNodeId = m_Widgets.get(targetGNode).GetNodeId();

                if (iSrcNodeId == srcInfo.m_iNodeId) {
                    if (iDestNodeId == destInfo.m_iNodeId) {
                        bValid = true;
                        break;
                    }
                }
            }

            //If not valid then remove connection
            if (!bValid) {
                RemoveConnection(c);
                i--;
            }

        }

        //Build new connections up to what's in the underlying graph
        for (DefaultEdge e : m_Graph.edgeSet()) {
            GNode sourceGNode = m_Graph.getEdgeSource(e);
            GNode targetGNode = m_Graph.getEdgeTarget(e);

            //Widgets and GNodes should always be in sync
            if (!m_Widgets.containsKey(sourceGNode) || !m_Widgets.containsKey(targetGNode)) {
                continue;
            }

            FxGraphNode srcNode = m_Widgets.get(sourceGNode);
            FxGraphNode destNode = m_Widgets.get(targetGNode);

            if ((srcNode == null) || (destNode == null)) {
                continue;
            }

            // Tag 0 is the output connector and tag 1 the input, matching CreateListNode, so edges
            // always run out to in.
            AddConnection(
                    new FxGraphComponentInfo(srcNode.GetNodeId(), srcNode.GetConnectorIdByTag(0)),
                    new FxGraphComponentInfo(destNode.GetNodeId(), destNode.GetConnectorIdByTag(1)),
                    false
            );
        }
    }

    /**
     * Ids absent from locations leave that widget where it is.
     */
    public void SetNodeLocations(Map<String, Point> locations) {
        for (GNode n : m_Widgets.keySet()) {
            Point p = locations.get(n.getId());

            if (p != null) {
                m_Widgets.get(n).setLayoutX(p.x);
                m_Widgets.get(n).setLayoutY(p.y);
            }
        }

        UpdateAllConnectionPositions();
    }

    private void RestoreNodeLocations() {
        SetNodeLocations(m_NodeLocations);
    }

    private void SaveNodeLocations() {
        for (GNode n : m_Widgets.keySet()) {
            // Positions are truncated to whole pixels when saved.
            int iX = (int) m_Widgets.get(n).getLayoutX();
            int iY = (int) m_Widgets.get(n).getLayoutY();

            m_NodeLocations.put(n.getId(), new Point(iX, iY));
        }
    }
    /**
     * Shared across all panels so node ids never repeat within the process.
     */
    static int s_iNodeId = 1;

    public static FxGraphNodeDef CreateListNode(String text, String style, boolean bIsVariable) {
        FxGraphNodeDef node = new FxGraphNodeDef();

        node.m_Text = text;
        // Size 104x50 is also the box MoveNodeDefToFit uses for overlap tests.
        node.m_iHeight = 50;
        node.m_iWidth = 104;
        node.m_iLeft = 20;
        node.m_iTop = 20;
        node.m_iNodeId = s_iNodeId++;
        node.m_Style = style;
        // Text area spans 10% to 60% of width, keeping text clear of the output connector at 80%.
        node.m_TextArea = new FRect(0.1f, 0.1f, 0.6f, 0.9f);

        //Shared by all node types - the "next" node pointer
        Connector con = null;

        if (bIsVariable) {
            //Add output node
            con = new Connector();
            con.m_Position = ConnectionPos_VarOut;
            con.m_iTag = 0;
            node.m_Connectors.add(con);

        } else {

            //Add input connector to node
            con = new Connector();
            con.m_Position = ConnectionPos_NodeIn;
            con.m_iTag = 1;
            node.m_Connectors.add(con);

            //Add output connector to node
            con = new Connector();
            con.m_Position = ConnectionPos_NodeOut;
            con.m_iTag = 0;
            node.m_Connectors.add(con);
        }

        return node;
    }
    protected FxGraphComponentInfo m_SelectedComponent = null;

    @Override
    public void OnGraphEvent(Object sender, GraphEventType evtType, FxGraphComponentInfo info) {

        //If user tries to connect a connector while one is selected then attempt a connection
        if (evtType == GraphEventType.NodeConnectorSelected) {
            if (m_SelectedComponent != null) {

                //If we have valid IDs on both sides
                if (info.m_iConnectorId != -1 && info.m_iNodeId != -1) {
                    if (m_SelectedComponent.m_iConnectorId != -1 && m_SelectedComponent.m_iNodeId != -1) {
                        OnConnectionAttempted(m_SelectedComponent, info);
                    }
                }
            }

            // Copied so later changes to the event's info don't alter the saved selection.
            m_SelectedComponent = new FxGraphComponentInfo(info);

        } else if (evtType != GraphEventType.NodeConnectorClicked) {
            m_SelectedComponent = null;
        }
    }

    private void OnConnectionAttempted(FxGraphComponentInfo src, FxGraphComponentInfo dest) {
        System.out.println("Connection attempted - (" + src.m_iNodeId + ":" + src.m_iConnectorId
                + ") - (" + dest.m_iNodeId + ":" + dest.m_iConnectorId + ")");

        AddConnection(src, dest, false);
    }

    public FxGraphNode GetNodeByText(String txt) {
        FxGraphNode retNode = null;

        for (FxGraphNode node : m_Nodes) {
            String nodeText = node.GetNodeDef().m_Text;

            // Case is ignored and the first match wins when several nodes share text.
            if (nodeText.equalsIgnoreCase(txt)) {
                retNode = node;
                break;
            }
        }

        return retNode;
    }

    public boolean ContainsNodeText(String nodeTxt) {
        boolean bRet = false;

        if (GetNodeByText(nodeTxt) != null) {
            bRet = true;
        }

        return bRet;
    }

    public void HighlightNodeByText(String nodeTxt, boolean bSet, boolean bPulse, boolean bSize, boolean bBrightness) {
        FxGraphNode node = GetNodeByText(nodeTxt);

        if (node != null) {
            node.Highlight(bSet, bPulse, bSize, bBrightness);
        }
    }

    public void SetNodePositionByValue(String nodeVal, int iX, int iY) {
        FxGraphNode node = GetNodeByText(nodeVal);

        if (node != null) {
            node.setLayoutX(iX);
            node.setLayoutY(iY);

            UpdateAllConnectionPositions();
        }
    }

    @Override
    public void OnNodeClicked(Object sender, FxGraphComponentInfo info) {
        super.OnNodeClicked(sender, info);

        // Assumes SetController was called first; m_Controller starts null.
        m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Node Clicked", false, String.valueOf(info.m_iNodeId));
    }

}
