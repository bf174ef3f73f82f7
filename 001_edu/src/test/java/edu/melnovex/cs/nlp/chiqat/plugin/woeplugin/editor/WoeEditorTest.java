package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import static edu.melnovex.cs.nlp.ui.graph.FxTestUtil.Click;
import static edu.melnovex.cs.nlp.ui.graph.FxTestUtil.OnFx;
import static edu.melnovex.cs.nlp.ui.graph.FxTestUtil.RunFx;
import static edu.melnovex.cs.nlp.ui.graph.FxTestUtil.WaitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.nlp.chiqat.applications.desktop.SystemConfig;
import edu.melnovex.cs.nlp.chiqat.framework.IPluginClientHost;
import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.PluginManager;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.ShowViewMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginMenuItemDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;
import edu.melnovex.cs.nlp.ui.graph.FxGraphNode;
import edu.melnovex.cs.nlp.ui.graph.FxTestUtil;
import edu.melnovex.cs.nlp.ui.graph.INodeCentreCtrl;

import java.nio.file.Path;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin's editing job: Actions > WOE Editor, New, Add Step, drag, connect, edit, start node,
 * delete, save and open again.
 */
public class WoeEditorTest
{
	/**
	 * A fresh directory per test, used as the plugin data dir and for the saved file.
	 */
	@TempDir
	Path m_Dir;

	EditorView m_View = null;

	/**
	 * Set in the message callback and polled by WaitFor, possibly on another thread.
	 */
	volatile boolean m_bPlayed = false;

	/** Shows the views the plugins ask for, as the desktop host does. */
	class Host implements IPluginClientHost
	{
		PluginManager m_Manager = null;

		@Override
		public void OnPluginMessage(Message msg)
		{
			// The "Example Started" log message shows that playback began.
			if (msg instanceof LogMsg && "Example Started".equals(((LogMsg)msg).m_MsgType))
				m_bPlayed = true;
			if (msg.m_MessageId.equals("ShowView"))
			{
				ShowViewMsg show = (ShowViewMsg)msg;
				// The editor must be requested as a popup.
				assertTrue(show.m_bPopup);
				m_View = (EditorView)m_Manager.FindViewDefinition(show.m_PluginInstanceId, show.m_ViewTypeId).get(0).CreateView(show.m_ViewId);
				Stage stage = new Stage();
				stage.setScene(new Scene(m_View, 900, 650));
				stage.show();
			}
		}
	}

	/**
	 * Searches the items of every menu, not only File; returns null when no item has the id.
	 */
	static MenuItem FileItem(EditorView view, String id)
	{
		for (Menu m : view.m_MenuBar.getMenus())
			for (MenuItem i : m.getItems())
				if (id.equals(i.getId()))
					return i;
		return null;
	}

	static Node Centre(FxGraphNode node)
	{
		// get() throws when the node has no centre control.
		return node.getChildrenUnmodifiable().stream().filter(n -> n instanceof INodeCentreCtrl).findFirst().get();
	}

	static String Label(FxGraphNode node)
	{
		return ((Label)((javafx.scene.Parent)Centre(node)).getChildrenUnmodifiable().stream().filter(n -> n instanceof Label).findFirst().get()).getText();
	}

	/** A real click at the node's point (dX, dY), picked by JavaFX as a user's click is. */
	static void ClickOnScreen(Node node, double dX, double dY) throws Exception
	{
		// Unlike the synthetic events fired elsewhere, a Robot click goes through JavaFX picking,
		// so whichever node is on top at that point receives it.
		RunFx(() -> {
			Point2D p = node.localToScreen(dX, dY);
			Robot robot = new Robot();
			robot.mouseMove(p);
			robot.mouseClick(MouseButton.PRIMARY);
		});
	}

	@SuppressWarnings("unchecked")
	@Test
	void AdminEditsSavesAndOpensAWoe() throws Exception
	{
		FxTestUtil.StartFx();
		SystemConfig cfg = new SystemConfig();
		assertTrue(cfg.FromString("<configuration><BluePrint><Nodes NodeId=\"1\" PluginInstanceId=\"WoePlugin\" PluginTypeId=\"WoePlugin\"/></BluePrint></configuration>"));
		Host host = new Host();
		// "../Bin" is resolved against the working directory; the temp dir is the data dir.
		host.m_Manager = PluginManager.Create("../Bin", m_Dir.toString(), cfg.X_BluePrint);
		host.m_Manager.SetClientHost(host);
		BasePluginInstance woe = host.m_Manager.GetAllPluginInstances().get(0);

		// Actions > WOE Editor, for admins only
		PluginMenuItemDefinition item = woe.m_MenuItemDefs.get(0);
		assertEquals("File|WOE Editor", item.m_Text);
		assertTrue(item.m_bAdminOnly);
		// Runs on the FX thread because the host opens a Stage for the requested view.
		RunFx(() -> host.m_Manager.SendMessage(item.m_Messages));
		assertNotNull(m_View);
		WoeGraphCtrl graph = m_View.m_FlowGraphPane.m_GraphCtrl;

		// File > New gives one step; a background right-click offers Add Step
		RunFx(() -> FileItem(m_View, "NewWoeItem").fire());
		RunFx(() -> Click(graph, MouseButton.SECONDARY));
		assertTrue(OnFx(() -> graph.m_BackMenu.isShowing()));
		RunFx(() -> graph.m_BackMenu.getItems().get(0).fire());
		WoeDefinition def = m_View.m_Engine.GetDefinition();
		assertEquals(2, def.X_Steps.size());
		assertEquals(2, graph.GetNodes().size());
		FxGraphNode n1 = graph.FindGraphNode(1);
		FxGraphNode n2 = graph.FindGraphNode(2);
		// X_DisplayX is an int, so the layout x is truncated before comparing.
		assertEquals((int)(double)OnFx(() -> n2.getLayoutX()), def.GetStep(2).X_DisplayX);
		// the node and connector images load from the data dir (a relative one here)
		assertEquals(70.0, OnFx(() -> ((INodeCentreCtrl)Centre(n1)).GetImageView().getImage().getWidth()));
		assertEquals(12.0, OnFx(() -> ((ImageView)((javafx.scene.Parent)n1.GetConnector(0)).getChildrenUnmodifiable().get(0)).getImage().getWidth()));

		// drag step 2 by (60, 40)
		RunFx(() -> {
			double dX = n2.getLayoutX();
			// Press at (300, 200), drag to (360, 240): the node moves by 60 in x.
			Event.fireEvent(n2, FxTestUtil.Mouse(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 300, 200));
			Event.fireEvent(n2, FxTestUtil.Mouse(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 360, 240));
			assertEquals(dX + 60, n2.getLayoutX(), 0.01);
		});
		assertEquals((int)(double)OnFx(() -> n2.getLayoutX()), def.GetStep(2).X_DisplayX);

		// a connector of each step: a transition 1 -> 2 and its line
		RunFx(() -> Click((Node)n1.GetConnector(0), MouseButton.PRIMARY));
		// The first connector click picks the source and the second the destination, giving 1 ->
		// 2.
		RunFx(() -> Click((Node)n2.GetConnector(0), MouseButton.PRIMARY));
		assertEquals(2, def.GetStep(1).X_Transitions.get(0).X_DestId);
		assertTrue(OnFx(() -> graph.getChildren().stream().anyMatch(n -> n instanceof javafx.scene.shape.Line)));

		// step 3 far off; connector clicks 2 -> 3 and 3 -> 1, then a real click on step 3's connector, under the
		// 2 -> 3 arrowhead (beyond the line's end): a second transition into step 3, 1 -> 3
		RunFx(() -> {
			// A background right-click at (500, 400) followed by Add Step creates step 3 there.
			Event.fireEvent(graph, FxTestUtil.Mouse(MouseEvent.MOUSE_CLICKED, MouseButton.SECONDARY, 500, 400));
			graph.m_BackMenu.getItems().get(0).fire();
			Click((Node)graph.FindGraphNode(3).GetConnector(0), MouseButton.PRIMARY);
			Click((Node)n1.GetConnector(0), MouseButton.PRIMARY);
		});
		// Step 3's connector lies under the 2 -> 3 arrowhead, so this checks that the connector,
		// not the arrowhead, gets the click.
		ClickOnScreen((Node)graph.FindGraphNode(3).GetConnector(0), 10, 10);
		// Robot events arrive asynchronously, so the test waits for the result.
		WaitFor("transition 1 -> 3", () -> def.GetStep(1).X_Transitions.size() == 2);
		assertEquals(3, def.GetStep(1).X_Transitions.get(1).X_DestId);

		// select step 1, rename it, add a tutor message, commit
		RunFx(() -> Click(Centre(n1), MouseButton.PRIMARY));
		StepPropertiesPane props = m_View.m_PropertiesPane.m_StepProperties;
		RunFx(() -> {
			((TextField)props.m_ValueCtrls.get("Name")).setText("Hello step");
			props.m_AddActionBtn.fire();
			((ComboBox<String>)props.m_ValueCtrls.get("Action Type 1")).getSelectionModel().select("TutorMessage");
			((TextField)props.m_ValueCtrls.get("Data String 1")).setText("Hi there");
			m_View.m_PropertiesPane.m_OkBtn.fire();
		});
		WoeStepDefinition step1 = def.GetStep(1);
		assertEquals("Hello step", step1.X_Name);
		assertEquals(ActionDefinition.ActionType.TutorMessage, step1.X_Actions.get(0).X_ActionType);
		assertEquals("Hi there", step1.X_Actions.get(0).X_DataStr);
		assertEquals("Hello step", OnFx(() -> Label(graph.FindGraphNode(1))));

		// Add and Delete Action
		RunFx(() -> props.m_AddActionBtn.fire());
		assertEquals(2, step1.X_Actions.size());
		// The delete buttons are labelled with the action number.
		RunFx(() -> props.m_PropertyGrid.getChildren().stream().filter(n -> n instanceof Button && ((Button)n).getText().equals("Delete Action 2"))
				.map(n -> (Button)n).findFirst().get().fire());
		assertEquals(1, step1.X_Actions.size());
		assertTrue(OnFx(() -> props.m_ValueCtrls.get("Data String 2") == null));

		// node menu: Make Start Node on step 2, then Delete Step on step 2
		RunFx(() -> Click(Centre(n2), MouseButton.SECONDARY));
		assertTrue(OnFx(() -> graph.m_NodeMenu.isShowing()));
		// Item 1 is Make Start Node; item 0 (below) is Delete Step.
		RunFx(() -> graph.m_NodeMenu.getItems().get(1).fire());
		assertEquals(2, def.X_RootStep);
		RunFx(() -> graph.m_NodeMenu.getItems().get(0).fire());
		assertEquals(2, def.X_Steps.size());
		// the transition 1 -> 2 goes with step 2
		assertEquals(1, def.GetStep(1).X_Transitions.size());
		assertEquals(2, graph.GetNodes().size());

		// Save As, then Open it again; a connector selected before Open is no source afterwards (no 1 -> 1)
		String path = m_Dir.resolve("edited.woe").toString();
		// Leaves a connector selected across Save and Open; the click after reloading must not
		// complete a transition 1 -> 1.
		RunFx(() -> Click((Node)graph.FindGraphNode(1).GetConnector(0), MouseButton.PRIMARY));
		assertTrue(m_View.m_Engine.SaveWoe(path));
		assertTrue(m_View.m_Engine.LoadWoe(path));
		// The graph is rebuilt from the loaded definition before it is clicked.
		RunFx(() -> m_View.m_FlowGraphPane.RefreshGraph());
		RunFx(() -> Click((Node)graph.FindGraphNode(1).GetConnector(0), MouseButton.PRIMARY));
		// Equal text shows the reload kept everything and the later click added no transition.
		assertEquals(def.toString(), m_View.m_Engine.GetDefinition().toString());
		assertEquals("Hello step", OnFx(() -> Label(graph.FindGraphNode(1))));

		// rename step 1, Tools > Play WOE, File > Save: Play plays the editor's WOE, so the file keeps the new name
		RunFx(() -> {
			Click(Centre(graph.FindGraphNode(1)), MouseButton.PRIMARY);
			((TextField)m_View.m_PropertiesPane.m_StepProperties.m_ValueCtrls.get("Name")).setText("Renamed");
			m_View.m_PropertiesPane.m_OkBtn.fire();
			FileItem(m_View, "PlayItem").fire();
		});
		WaitFor("playback", () -> m_bPlayed);
		// Save writes to the path last used by Save As and Open.
		RunFx(() -> FileItem(m_View, "SaveWoeItem").fire());
		WoeDefinition saved = new WoeDefinition();
		assertTrue(saved.Load(path));
		assertEquals("Renamed", saved.GetStep(1).X_Name);

		// File > Close hides the editor's window
		RunFx(() -> FileItem(m_View, "CloseItem").fire());
		assertFalse(OnFx(() -> m_View.getScene().getWindow().isShowing()));
		host.m_Manager.Shutdown();
	}
}
