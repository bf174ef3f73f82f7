/*
 * Tests the JavaFX graph control and its image cache, with the FX toolkit started once for the
 * class. LinkingGraph stands in for a panel that owns the graph: it receives its own graph events
 * and joins two connectors selected in turn on different nodes. The connector test clicks one
 * connector on each of two nodes. It then checks the event order, the single connection, its line
 * in the scene graph and which connector remains selected. The cache test checks one image per URL
 * and that Init empties the cache.
 */
package edu.melnovex.cs.nlp.ui.graph;

import static edu.melnovex.cs.nlp.ui.graph.FxTestUtil.OnFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class FxGraphTest
{
    @BeforeAll
    static void Start()
    {
        FxTestUtil.StartFx();
    }

    /** A graph whose owner draws a connection when two connectors are selected one after the other, as the list panels do. */
    static class LinkingGraph extends FxGraphCtrl
    {
        /**
         * Event types in the order they arrived, compared whole by the connector test.
         */
        List<GraphEventType> m_Events = new ArrayList<GraphEventType>();
        /**
         * The previously selected connector, kept as a copy; null until the first selection.
         */
        FxGraphComponentInfo m_Selected = null;

        LinkingGraph()
        {
            super(CreateFlag_Default);
            // The graph handles its own events, so the clicks reach OnGraphEvent with no outside
            // owner.
            SetGraphEventHandler(this);
        }

        @Override
        public void OnGraphEvent(Object sender, GraphEventType evtType, FxGraphComponentInfo info)
        {
            m_Events.add(evtType);
            if(evtType == GraphEventType.NodeConnectorSelected)
            {
                // The first click finds nothing selected; the second, on node 2, links node 1 to
                // node 2; two connectors of one node are never linked.
                if(m_Selected != null && m_Selected.m_iNodeId != info.m_iNodeId)
                    AddConnection(m_Selected, info, false);
                m_Selected = new FxGraphComponentInfo(info);
            }
        }
    }

    /**
     * Builds a 60x40 node labelled "n" plus its id with one connector; lefts of 0 and 200 keep the
     * two nodes apart.
     */
    static FxGraphNodeDef Def(int iId, int iLeft)
    {
        FxGraphNodeDef def = new FxGraphNodeDef();
        def.m_iNodeId = iId;
        def.m_iLeft = iLeft;
        def.m_iWidth = 60;
        def.m_iHeight = 40;
        def.m_Text = "n" + iId;
        def.m_Connectors.add(new Connector());
        return def;
    }

    @Test
    void ConnectorClicksMakeAConnection() throws Exception
    {
        // The graph and its nodes are built on the FX thread, and OnFx hands the result back to
        // the test thread.
        LinkingGraph graph = OnFx(() -> {
            LinkingGraph g = new LinkingGraph();
            g.AddGraphNode(Def(1, 0));
            g.AddGraphNode(Def(2, 200));
            return g;
        });
        // Click fires a MOUSE_CLICKED at (0, 0) straight at the connector, bypassing picking.
        OnFx(() -> { FxTestUtil.Click((Node)graph.GetConnectionById(1, 0), MouseButton.PRIMARY); return null; });
        OnFx(() -> { FxTestUtil.Click((Node)graph.GetConnectionById(2, 0), MouseButton.PRIMARY); return null; });

        // Each click yields Clicked then Selected, so two clicks give four events in this order.
        assertEquals(List.of(GraphEventType.NodeConnectorClicked, GraphEventType.NodeConnectorSelected,
                GraphEventType.NodeConnectorClicked, GraphEventType.NodeConnectorSelected), graph.m_Events);
        assertEquals(1, graph.m_Connections.size());
        NodeConnection con = graph.m_Connections.get(0);
        assertEquals(1, con.m_SrcInfo.m_iNodeId);
        assertEquals(2, con.m_DestInfo.m_iNodeId);
        assertTrue(graph.getChildren().contains(con.m_LineCtrl));
        // only the last clicked connector stays selected
        assertTrue(graph.GetConnectionById(2, 0).GetState().IsSelected());
        assertTrue(!graph.GetConnectionById(1, 0).GetState().IsSelected());
    }

    @Test
    void ImageCacheReturnsOneImagePerUrl() throws Exception
    {
        ImageCache cache = new ImageCache();
        assertTrue(cache.Init());
        // Connector.png is expected to load as a 12-pixel-wide image from a file URL built from
        // the relative path.
        String url = MiscFuncs.PathToURL("../Bin/Resources/Connector.png");
        Image img = cache.GetImage(url);
        assertNotNull(img);
        assertTrue(!img.isError());
        assertEquals(12, (int)img.getWidth());
        assertSame(img, cache.GetImage(url));
        assertNotSame(img, cache.GetImage(MiscFuncs.PathToURL("../Bin/Resources/ConnectorSelected.png")));
        // A name that cannot be loaded gives null rather than an error image.
        assertNull(cache.GetImage("no such resource.png"));
        // Init again empties the cache, so the same URL now yields a new Image object.
        cache.Init();
        assertNotSame(img, cache.GetImage(url));
    }
}
