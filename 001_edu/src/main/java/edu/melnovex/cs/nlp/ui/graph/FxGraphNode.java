/*
 * Builds a graph node as a JavaFX Pane that holds one centre control and a set of connector
 * controls. Both kinds of child are created by reflection from the supplied classes and driven
 * through INodeCentreCtrl and INodeConnectorCtrl. CreateNode builds the pane and runs Init, which
 * sizes and positions the children from an FxGraphNodeDef and prepares scale and brightness
 * timelines. Centre clicks go through OnMouseEvent and connector clicks through handle, and both
 * forward to the IFxGraphEventHandler set by SetGraphEventHandler. Highlight later starts or
 * rewinds the timelines built in Init.
 */
package edu.melnovex.cs.nlp.ui.graph;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class FxGraphNode extends Pane implements EventHandler<MouseEvent> {

	protected Class m_NodeType = null;
	protected Class m_ConnectorType = null;
	protected Node m_Node = null;
	protected Node[] m_Connectors = null;
	protected FxGraphNodeDef m_NodeDef = null;
	protected Size m_ConnectorSize = new Size(8, 8);
	protected Image m_NodeCentre = null;
	protected Image m_NodeCentreSel = null;
	protected Image m_Connector = null;
	protected Image m_ConnectorSel = null;

	/**
	 * Stays null until SetGraphEventHandler is called, and both click paths report nothing while
	 * it is null.
	 */
	protected IFxGraphEventHandler m_GraphEventHandler = null;

	public void SetGraphEventHandler(IFxGraphEventHandler graphEventHandler) {
		m_GraphEventHandler = graphEventHandler;
	}

	public FxGraphNodeDef GetNodeDef() {
		return m_NodeDef;
	}

	/**
	 * The node class must be a Node that implements INodeCentreCtrl, and the connector class a
	 * Node that implements INodeConnectorCtrl, each with an accessible no-argument constructor.
	 * The timeline fields are already built by their field initializers when this runs.
	 */
	private boolean Init(Class nodeType, Class connectorType,
			FxGraphNodeDef def, Image nodeCentre, Image nodeCentreSel,
			Image connector, Image connectorSel) {

		m_NodeCentre = nodeCentre;
		m_NodeCentreSel = nodeCentreSel;
		m_Connector = connector;
		m_ConnectorSel = connectorSel;

		m_NodeType = nodeType;
		m_ConnectorType = connectorType;
		m_NodeDef = def;
		try {
			Object obj = m_NodeType.newInstance();
			m_Node = (Node) obj;
			((INodeCentreCtrl) m_Node).Init();
			((INodeCentreCtrl) m_Node).SetSize(def.m_iWidth, def.m_iHeight);
			((INodeCentreCtrl) m_Node).SetText(def.m_Text);
			((INodeCentreCtrl) m_Node).SetOwner(this);
			((INodeCentreCtrl) m_Node).SetTextArea(def.m_TextArea);
			((INodeCentreCtrl) m_Node).SetImage(nodeCentre, nodeCentreSel);
			this.getChildren().add(m_Node);

			// The handler assigned on the next statement replaces this one, so centre clicks reach
			// OnMouseEvent rather than the connector handler.
			m_Node.onMouseClickedProperty().set(this);

			m_Node.onMouseClickedProperty().set(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					OnMouseEvent(event);
				}

			});
			// The centre scales from its current scale to 1.2 over 400 ms and back again.
			// Highlight may override the cycle count and auto-reverse before playing.
			m_SizeTimeline.setCycleCount(Timeline.INDEFINITE);
			m_SizeTimeline.setAutoReverse(true);
			final KeyValue kvX = new KeyValue(m_Node.scaleXProperty(), 1.2,
					Interpolator.EASE_BOTH);
			final KeyFrame kfX = new KeyFrame(Duration.millis(400), kvX);
			final KeyValue kvY = new KeyValue(m_Node.scaleYProperty(), 1.2,
					Interpolator.EASE_BOTH);
			final KeyFrame kfY = new KeyFrame(Duration.millis(400), kvY);
			m_SizeTimeline.getKeyFrames().add(kfX);
			m_SizeTimeline.getKeyFrames().add(kfY);

			// Brightness
			final ColorAdjust brightnessAdjust = new ColorAdjust();
			brightnessAdjust.setBrightness(0.0);
			// The effect is put on the centre's image view rather than on the whole pane, so
			// connectors keep their brightness. Caching with a SPEED hint lets the animated effect
			// reuse a cached bitmap.
			final ImageView imgView=((INodeCentreCtrl) m_Node).GetImageView();
			imgView.setEffect(brightnessAdjust);
			
			imgView.setCache(true);
			imgView.setCacheHint(CacheHint.SPEED);
			m_BrightnessTimeline.setCycleCount(Timeline.INDEFINITE);
			m_BrightnessTimeline.setAutoReverse(true);
			final KeyValue kvBrightness = new KeyValue(
					brightnessAdjust.brightnessProperty(), 0.5,
					Interpolator.EASE_BOTH);
			final KeyFrame kfBrightness = new KeyFrame(Duration.millis(400), kvBrightness);
			m_BrightnessTimeline.getKeyFrames().add(kfBrightness);
			
			// Used only on un-highlight, it eases brightness back to 0.0 in a single 400 ms run.
			m_RevBrightnessTimeline.setCycleCount(1);
			KeyFrame rev_kfBrightness = new KeyFrame(Duration.millis(400), 
					new KeyValue(
							brightnessAdjust.brightnessProperty(), 0.0,
							Interpolator.EASE_BOTH));
			
			m_RevBrightnessTimeline.getKeyFrames().add(rev_kfBrightness);
			
			m_Connectors = new Node[def.m_Connectors.size()];

			for (int i = 0; i < m_Connectors.length; i++) {
				Connector conDef = def.m_Connectors.get(i);

				// Connectors are always 12 by 12 pixels here, whatever the definition holds.
				int iConnectorWidth = 12;
				int iConnectorHeight = 12;

				m_Connectors[i] = (Node) m_ConnectorType.newInstance();
				((INodeConnectorCtrl) m_Connectors[i]).Init();
				((INodeConnectorCtrl) m_Connectors[i]).SetImage(connector,
						connectorSel);
				((INodeConnectorCtrl) m_Connectors[i]).SetSize(
						iConnectorWidth, iConnectorHeight);
				((INodeConnectorCtrl) m_Connectors[i]).GetState().SetIndex(i);
				((INodeConnectorCtrl) m_Connectors[i]).GetState().SetOwner(this);
				this.getChildren().add(m_Connectors[i]);

				// Set position
				Point pnt = new Point();
				// Scales the relative position by the node size and subtracts half the connector
				// size to centre the connector on that point. For example, width 100 and fX 0.5
				// give 50 - 6 = 44.
				pnt.m_iX = (int) (def.m_iWidth * conDef.m_Position.m_fX)
						- (iConnectorWidth >> 1);
				pnt.m_iY = (int) (def.m_iHeight * conDef.m_Position.m_fY)
						- (iConnectorHeight >> 1);

				m_Connectors[i].setLayoutX(pnt.m_iX);
				m_Connectors[i].setLayoutY(pnt.m_iY);

				// This pane is the handler, so connector clicks arrive at handle with the
				// connector as the event source.
				m_Connectors[i].onMouseClickedProperty().set(this);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			// Instantiation failures are only printed, and execution reaches return true below.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The event source is cast to INodeCentreCtrl, so this expects to be wired only to the centre
	 * control. It sends the generic NodeClicked event first, then the OnNodeClicked callback, both
	 * carrying the owner's node id.
	 */
	protected void OnMouseEvent(MouseEvent event) {
		// Get the source control
		INodeCentreCtrl ctrl = (INodeCentreCtrl) event.getSource();
		if (m_GraphEventHandler != null) {
			m_GraphEventHandler.OnGraphEvent(this, GraphEventType.NodeClicked,
					new FxGraphComponentInfo(ctrl.GetOwner().GetNodeId()));
			m_GraphEventHandler.OnNodeClicked(this, new FxGraphComponentInfo(
					ctrl.GetOwner().GetNodeId()));
		}
	}

	/**
	 * Connector click handler. Sends the generic NodeConnectorClicked event first, then the
	 * OnNodeConnectorClicked callback, both with the node and connector ids.
	 */
	@Override
	public void handle(MouseEvent event) {
		// Get the source control
		INodeConnectorCtrl ctrl = (INodeConnectorCtrl) event.getSource();
		if (m_GraphEventHandler != null) {
			m_GraphEventHandler.OnGraphEvent(this,
					GraphEventType.NodeConnectorClicked,
					new FxGraphComponentInfo(GetNodeId(), ctrl.GetState()
							.GetIndex()));
			m_GraphEventHandler.OnNodeConnectorClicked(this,
					new FxGraphComponentInfo(GetNodeId(), ctrl.GetState()
							.GetIndex()));
		}
	}

	/**
	 * The result is null only when Init returns false.
	 */
	public static FxGraphNode CreateNode(Class nodeType, Class connectorType,
			FxGraphNodeDef def, Image nodeCentre, Image nodeCentreSel,
			Image connector, Image connectorSel) {
		FxGraphNode node = new FxGraphNode();
		if (!node.Init(nodeType, connectorType, def, nodeCentre, nodeCentreSel,
				connector, connectorSel))
			node = null;

		return node;
	}

	/**
	 * Searches by the index stored in each connector's state, which Init set to the array
	 * position. Returns null when nothing matches.
	 */
	public INodeConnectorCtrl GetConnector(int iComponentId) {
		for (Node con : m_Connectors) {
			if (((INodeConnectorCtrl) con).GetState().GetIndex() == iComponentId)
				return (INodeConnectorCtrl) con;
		}
		return null;
	}

	public int GetNodeId() {
		return m_NodeDef.m_iNodeId;
	}

	/**
	 * Returns the position of the first connector definition with this tag, or -1 when none has
	 * it.
	 */
	public int GetConnectorIdByTag(int iTag) {
		for (int i = 0; i < m_NodeDef.m_Connectors.size(); i++) {
			if (m_NodeDef.m_Connectors.get(i).m_iTag == iTag) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches only on exact float equality of both coordinates, so the point must carry the same
	 * values as the definition. Returns -1 when nothing matches.
	 */
	public int GetConnectorIdAtPosition(FPoint pnt) {
		for (int i = 0; i < m_NodeDef.m_Connectors.size(); i++) {
			FPoint conPos = m_NodeDef.m_Connectors.get(i).m_Position;
			if (conPos.m_fX == pnt.m_fX && conPos.m_fY == pnt.m_fY) {
				return i;
			}
		}
		return -1;
	}
	public void SetNodeName(String nameStr)
	{
		((INodeCentreCtrl)m_Node).SetText(nameStr);
	}
	/**
	 * The centre control gets truncated ints, so 99.7 becomes 99, while the pane's preferred size
	 * keeps the full double.
	 */
	public void SetSize(double dWidth, double dHeight)
	{
		((INodeCentreCtrl)m_Node).SetSize((int)dWidth, (int)dHeight);
		this.setPrefSize(dWidth, dHeight);
	}
	
	protected Timeline m_SizeTimeline=new Timeline();
	protected ColorAdjust m_BrightnessAdjust=new ColorAdjust();
	protected Timeline m_BrightnessTimeline=new Timeline();
	protected Timeline m_RevBrightnessTimeline=new Timeline();
	/**
	 * With bSet, each selected animation is stopped and then played again, so it restarts from the
	 * beginning. Without bPulse, it runs once and holds the end values: scale 1.2 and brightness
	 * 0.5.
	 */
	public void Highlight(boolean bSet, boolean bPulse, boolean bSize, boolean bBrightness){
		if(bSet)
		{
			if(bSize)
				m_SizeTimeline.stop();
			if(bBrightness)
				m_BrightnessTimeline.stop();
			m_SizeTimeline.setCycleCount(bPulse?Timeline.INDEFINITE:1);
			m_SizeTimeline.setAutoReverse(bPulse);
			m_BrightnessTimeline.setCycleCount(bPulse?Timeline.INDEFINITE:1);
			m_BrightnessTimeline.setAutoReverse(bPulse);
			if(bSize)
				m_SizeTimeline.play();
			if(bBrightness)
				m_BrightnessTimeline.play();
		}
		else{
			// Un-highlight rewinds both looping timelines to their start and stops them, whatever
			// flags were passed. The reverse timeline then eases brightness to 0.0.
			m_SizeTimeline.jumpTo(Duration.ZERO);
			m_SizeTimeline.stop();
			m_BrightnessTimeline.jumpTo(Duration.ZERO);
			m_BrightnessTimeline.stop();
			m_RevBrightnessTimeline.play();

		}
	}
}
