/*
 * Builds, edits and animates a directed graph of recursive calls for a lesson, where call nodes
 * have the shape "Ellipse" and result nodes the shape "Box". Each node lives both in a JGraphT
 * listenable directed graph and as a child of a JavaFX Pane, and each edge is drawn as an
 * rgConnection line. A graph is either built from an rgGraphInfo or assembled by the learner
 * through insertNode, addConnection, deleteNode and deleteConnection, driven by context menus and
 * mouse clicks. startTracing checks the learner's clicks against the edges in edge-set order,
 * while animate and animate1 replay that same order as SequentialTransitions, and animate pauses
 * itself to step through code lines via AnimateCode. The fields source, target and edge are shared
 * between tracing and connection building, and feedback goes to rgGraphView's static message
 * fields and the controller log.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgLexer;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities.rgSolutionListView;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

import org.jgrapht.ListenableGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.ListenableDirectedGraph;
import org.jgrapht.traverse.DepthFirstIterator;

/**
 * Keeps the model graph and its drawn Pane together; every method here that adds or removes a node
 * or edge updates both, so the two stay in step.
 */
public class rgRecursionGraph
{

	/**
	 * Pane holding node views, connection lines and the legend; the constructor inserts
	 * connections and the legend at index 0, and since earlier children are painted first, they
	 * appear beneath the nodes.
	 */
	private Pane graph;

	/**
	 * Model graph; the iteration order of its edge set fixes the order that startTracing expects
	 * and that animate and animate1 play.
	 */
	private ListenableGraph<rgNode, DefaultEdge> rGraph;

	/**
	 * nameId of the node most recently clicked during tracing, also appended to the tracing log
	 * messages.
	 */
	private String nameId;

	/**
	 * Edge most recently touched: the current edge while tracing, the newly added edge in
	 * addConnection, and each incident edge in turn inside deleteNode.
	 */
	private DefaultEdge edge;

	/**
	 * While tracing, the source of the current edge; while building, the node picked with "Insert
	 * connection from here", cleared again after a connection attempt or by insertNode.
	 */
	private rgNode source;

	/**
	 * While tracing, the target of the current edge; while building, the node clicked last.
	 */
	private rgNode target;

	/**
	 * Only the handler from the last loop pass of startTracing stays referenced here; every vertex
	 * keeps its own handler registered regardless.
	 */
	EventHandler<MouseEvent> mouseEventHandler;

	int count = 0;

	/**
	 * Grid built by the most recent createLegend call.
	 */
	GridPane legend;

	/**
	 * Receives all LogInfo calls; it stays null until it is passed to a constructor or to
	 * setController.
	 */
	private LessonController m_Controller = null;

	/**
	 * Accessor method to set graph.
	 * 
	 * @param rGraph
	 */
	public void setGraph(ListenableGraph<rgNode, DefaultEdge> rGraph)
	{
		this.rGraph = rGraph;
	}

	/**
	 * Read by isEqual on the other instance to compare edge sets.
	 */
	public ListenableGraph<rgNode, DefaultEdge> getRGraph()
	{
		return this.rGraph;
	}

	/**
	 * Accessor method to set controller.
	 */
	public void setController(LessonController contoller)
	{
		m_Controller = contoller;
	}

	/**
	 * Accessor method to get graph.
	 * 
	 * @return Graph.
	 */
	public Pane getGraph()
	{
		return this.graph;
	}

	/**
	 * Starts an empty graph for interactive building; nodes arrive later through insertNode, and
	 * no legend is added.
	 */
	public rgRecursionGraph(LessonController contoller)
	{
		rGraph = new ListenableDirectedGraph<rgNode, DefaultEdge>(DefaultEdge.class);
		graph = new Pane();
		// Initialize controller
		m_Controller = contoller;			
	}

	/**
	 * Builds the graph from an rgGraphInfo description: vertices first, then edges matched to
	 * vertices by name, and finally the legend.
	 */
	public rgRecursionGraph(rgGraphInfo graphInfo, LessonController contoller)
	{
		rGraph = new ListenableDirectedGraph<rgNode, DefaultEdge>(DefaultEdge.class);
		// Initialize controller
		m_Controller = contoller;
		
		graph = new Pane();

		// Create the nodes
		Iterator<rgGraphInfo.rgVertex> rgVertexIter = graphInfo.getVertices().iterator();
		// Counts vertices so that only the first one returned by getVertices gets the bold
		// darkseagreen start styling, the same style reDrawGraph and insertNode give the start
		// node.
		int i = 0;
		while (rgVertexIter.hasNext())
		{
			rgGraphInfo.rgVertex vertex = rgVertexIter.next();

			rgNode node = new rgNode(vertex.getId(), vertex.getShape(), vertex.getName(), vertex.getLayoutX(), vertex.getLayoutY(), contoller);
			// Code line indices are copied onto the node; animate and AnimateCode later use them
			// to rewrite and select lines of the solution list.
			node.setCodeAnimationIndecies(vertex.getCodeAnimationIndecies());

			if (i == 0)
			{
				node.setStyle("-fx-font: bold 12pt LucidaBrightDemiBold; -fx-border-color: GREY;-fx-border-width: 2; -fx-background-color: darkseagreen ");
			}

			rGraph.addVertex(node);

			graph.getChildren().add(node);
			i++;
		}

		// Create the edges
		Iterator<rgGraphInfo.rgEdge> eIter = graphInfo.getEdges().iterator();
		// For each edge description, a depth-first walk over the whole graph finds vertices whose
		// getNameId equals the edge's source name, and a second walk finds the target; the
		// parameterless DepthFirstIterator crosses components, so every vertex is checked. If no
		// name matches, the edge is skipped without notice.
		while (eIter.hasNext())
		{
			rgGraphInfo.rgEdge e = eIter.next();
			DepthFirstIterator itearator = new DepthFirstIterator(rGraph);
			while (itearator.hasNext())
			{
				rgNode tempSource = (rgNode) itearator.next();
				if (tempSource.getNameId().equals(e.getSource()))
				{
					DepthFirstIterator itearator1 = new DepthFirstIterator(rGraph);
					while (itearator1.hasNext())
					{
						rgNode tempTarget = (rgNode) itearator1.next();
						if (tempTarget.getNameId().equals(e.getTarget()))
						{
							DefaultEdge e1 = rGraph.addEdge(tempSource, tempTarget);
							// The line is built from the endpoints the graph reports for the new
							// edge and is put at index 0 so it is drawn behind the nodes.
							rgConnection connection = new rgConnection(rGraph.getEdgeSource(e1), rGraph.getEdgeTarget(e1));
							
							// Add rgConnection to the front of the graph list
							graph.getChildren().add(0, connection);
						}
					}
				}
			}

		}
		
		// Add the legend in the front as well
		graph.getChildren().add(0, createLegend());
	}

	/** Create a legend for the drawing graph. */
	public GridPane createLegend()
	{

		// Two-column grid: the title goes in row 0, then rows 1 to 5 each pair a label in column 0
		// with a sample shape in column 1, using the colours the node styles use elsewhere.
		legend = new GridPane();

		legend.setHgap(10);
		legend.setVgap(10);
		legend.setPadding(new Insets(0, 10, 0, 10));

		legend.setStyle("-fx-border-color: black lightgray lightgray black;" + "-fx-border-width: 2; -fx-padding: 3;" + "-fx-border-radius: 5;");

		legend.setLayoutX(10);
		legend.setLayoutY(10);

		Label legendLabel = new Label("Legend");
		legendLabel.setFont(Font.font("Arial", FontWeight.MEDIUM, 14));
		legend.add(legendLabel, 0, 0);

		// function call
		Label functionCall = new Label("Function Call");
		functionCall.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
		functionCall.setStyle("-fx-underline: true");
		legend.add(functionCall, 0, 1);

		Ellipse ellipse = new Ellipse();
		// deriveColor(1, 1, 1, 0.5) shifts hue by one degree, keeps saturation and brightness, and
		// halves opacity, so the sample fill is half transparent over the outline colour.
		ellipse.setFill(Color.LIGHTBLUE.deriveColor(1, 1, 1, 0.5));
		ellipse.setStroke(Color.LIGHTBLUE);
		ellipse.setStrokeWidth(2);
		ellipse.setStrokeType(StrokeType.OUTSIDE);
		ellipse.setRadiusX(16);
		ellipse.setRadiusY(6);
		legend.add(ellipse, 1, 1);

		// result
		Label result = new Label("Result");
		result.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
		result.setStyle("-fx-underline: true");
		legend.add(result, 0, 2);

		Rectangle rectangle = new Rectangle();
		rectangle.setWidth(28);
		rectangle.setHeight(14);
		rectangle.setFill(Color.ALICEBLUE);
		rectangle.setStroke(Color.GREY);
		rectangle.setStrokeWidth(1);
		rectangle.setStrokeType(StrokeType.OUTSIDE);
		rectangle.setStyle(" -fx-border-radius: 10;");
		GridPane.setHalignment(rectangle, HPos.CENTER);
		legend.add(rectangle, 1, 2);

		// active Function Call
		Label activeFunctionCall = new Label("active Function Call");
		activeFunctionCall.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
		activeFunctionCall.setStyle("-fx-underline: true");
		legend.add(activeFunctionCall, 0, 3);

		Ellipse ellipse1 = new Ellipse();
		ellipse1.setFill(Color.SPRINGGREEN.deriveColor(1, 1, 1, 0.5));
		ellipse1.setStroke(Color.SPRINGGREEN);
		ellipse1.setStrokeWidth(2);
		ellipse1.setStrokeType(StrokeType.OUTSIDE);
		ellipse1.setRadiusX(16);
		ellipse1.setRadiusY(6);
		legend.add(ellipse1, 1, 3);

		// Terminated Function Call
		Label terminatedFunctionCall = new Label("Terminated Function Call");
		terminatedFunctionCall.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
		terminatedFunctionCall.setStyle("-fx-underline: true");
		legend.add(terminatedFunctionCall, 0, 4);

		Ellipse ellipse2 = new Ellipse();
		ellipse2.setFill(Color.GREY.deriveColor(1, 1, 1, 0.5));
		ellipse2.setStroke(Color.GREY);
		ellipse2.setStrokeWidth(2);
		ellipse2.setStrokeType(StrokeType.OUTSIDE);
		ellipse2.setRadiusX(16);
		ellipse2.setRadiusY(6);
		legend.add(ellipse2, 1, 4);

		// returned Result
		Label returnedResult = new Label("Returned Result");
		returnedResult.setFont(Font.font("Arial", FontWeight.LIGHT, 12));
		returnedResult.setStyle("-fx-underline: true");
		legend.add(returnedResult, 0, 5);

		Rectangle rectangle1 = new Rectangle();
		rectangle1.setWidth(28);
		rectangle1.setHeight(14);
		rectangle1.setFill(Color.GREY);
		rectangle1.setStroke(Color.GREY);
		rectangle1.setStrokeWidth(1);
		rectangle1.setStrokeType(StrokeType.OUTSIDE);
		rectangle1.setStyle(" -fx-border-radius: 10;");
		GridPane.setHalignment(rectangle1, HPos.CENTER);
		legend.add(rectangle1, 1, 5);

		// Final placement; it overrides the position set near the top of this method.
		legend.setLayoutX(500);
		legend.setLayoutY(10);

		return legend;

	}

	/**
	 * Arms a click-along trace and returns a property that becomes true when the trace is
	 * complete. Each vertex click writes its nameId into stringProperty, and a listener compares
	 * it with the current edge's source. The graph needs at least one edge, because the first edge
	 * is read right away. A change listener fires only when the value differs, so two clicks in a
	 * row on the same node count as one.
	 */
	public SimpleBooleanProperty startTracing()
	{
		Iterator<rgNode> vIet = rGraph.vertexSet().iterator();

		Iterator<DefaultEdge> eIte = rGraph.edgeSet().iterator();
		
		Queue<DefaultEdge> edgeQueue = new LinkedList<DefaultEdge>();

		// Used as a stack: push adds to the front and poll removes from the front, so the call
		// activated most recently is the first to be stopped.
		final LinkedList<FadeTransition> animationStack = new LinkedList<FadeTransition>();

		final StringProperty stringProperty = new SimpleStringProperty();

		final SimpleBooleanProperty booleanProperty = new SimpleBooleanProperty(false);

		// add mouse handler on the vertices of the graph
		while (vIet.hasNext())
		{
			final rgNode vertex = vIet.next();
			mouseEventHandler = new EventHandler<MouseEvent>()
			{
				@Override
				public void handle(MouseEvent mouseEvent)
				{
					nameId = vertex.getNameId();
					stringProperty.set(nameId);
				}
			};
			// Handlers are added and never removed, so each call to startTracing adds another
			// handler to every vertex.
			vertex.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEventHandler);
		}

		// iterate each edge in the graph and add it to edgeQueue
		while (eIte.hasNext())
		{
			DefaultEdge tempEdge = eIte.next();
			edgeQueue.add(tempEdge);
			rgNode source = rGraph.getEdgeSource(tempEdge);
			rgNode edgeTarget = rGraph.getEdgeTarget(tempEdge);
		}

		// retrieve the first edge
		edge = edgeQueue.poll();
		source = rGraph.getEdgeSource(edge);
		target = rGraph.getEdgeTarget(edge);

		// Every fade started so far; each new activation restarts all of them from the start.
		final List<FadeTransition> animationGroup = new ArrayList<FadeTransition>();

		stringProperty.addListener(new ChangeListener<String>()
		{
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
			{
				FadeTransition ft = new FadeTransition();
				// the node is the starting node of the current edge

				if (source.getNameId().equals(stringProperty.get()))
				{
					m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Tracing- Sucsess" + nameId, false);

					// if the source is ellipse and the target is ellipse
					// set the source ellipse style and fade the transition
					if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Ellipse"))
					{
						source.setStyle("-fx-background-color: springgreen  ");

						ft = new FadeTransition();
						// Fades opacity from 1.0 to 0.4 without reversing; at the default 400 ms
						// duration and rate 0.25, each cycle lasts 1600 ms and then jumps back to
						// full opacity.
						ft.setCycleCount(Timeline.INDEFINITE); // flash forever
						ft.setFromValue(1.0);
						ft.setToValue(0.4);
						ft.setRate(0.25);
						ft.setInterpolator(Interpolator.EASE_BOTH);
						ft.setNode(source);

						animationGroup.add(ft);
						animationStack.push(ft);

						Iterator<FadeTransition> aIte = animationGroup.iterator();

						while (aIte.hasNext())
						{
							ft = aIte.next();
							ft.playFromStart();
						}

					}

					// if the source is ellipse and the target is box
					// if the source has at most two edges, set source green and fade the transition,
					// otherwise set source grey
					else if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Box"))
					{
						// edgesOf counts incoming and outgoing edges together. For example, a call
						// with one edge in and one edge out to its Box has 2 and flashes green,
						// while a call with a third edge is only greyed.
						if (rGraph.edgesOf(source).size() <= 2)
						{
							source.setStyle("-fx-background-color: springgreen  ");

							ft = new FadeTransition();
							ft.setCycleCount(Timeline.INDEFINITE); // flash forever
							ft.setFromValue(1.0);
							ft.setToValue(0.4);
							ft.setRate(0.25);
							ft.setInterpolator(Interpolator.EASE_BOTH);
							ft.setNode(source);

							animationGroup.add(ft);

							animationStack.push(ft);

							Iterator<FadeTransition> aIte = animationGroup.iterator();
							while (aIte.hasNext())
							{
								ft = aIte.next();
								ft.playFromStart();
							}
						} else
						{
							source.setStyle("-fx-background-color: grey ");

						}
					}

					// if the source is box
					// set the final box style
					else if (source.getNodeShape().equals("Box"))
					{
						source.setStyle("-fx-background-color: grey ");

						// Pops the most recent flashing fade; jumpTo(Duration.ZERO) restores
						// opacity 1.0 before stop, so the node is not left half faded, and that
						// node is then greyed. This expects an active fade on the stack.
						FadeTransition tempFadeTransition = animationStack.poll();
						tempFadeTransition.jumpTo(Duration.ZERO);
						tempFadeTransition.stop();
						tempFadeTransition.getNode().setStyle("-fx-background-color: grey ");
					}

					// move on to the next edge in the queue
					if (!edgeQueue.isEmpty())
					{
						edge = edgeQueue.poll();
						source = rGraph.getEdgeSource(edge);
						target = rGraph.getEdgeTarget(edge);
					}
				}

				// if the there is no more edge in the queue and the target node name match the click node name,
				// then success, tracing is finished.
				// if there are more edges in queue but the source name does not match, then trace error
				else if (edgeQueue.isEmpty() && target.getNameId().equals(stringProperty.get()))
				{

					booleanProperty.set(true);
				} else
				{
					// Any other click is reported as a wrong step, and the expected edge does not
					// change.
					rgGraphView.message.setMessage("> It looks you are making a bad decsion !\n");
					rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
					rgGraphView.messages.add(rgGraphView.message);

					m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Tracing- Error" + nameId, false);

				}
			}
		});

		booleanProperty.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				// Runs once, on the change to true: greys the final target and stops the last
				// flashing fade.
				if (newValue)
				{
					target.setStyle("-fx-background-color: grey ");
					FadeTransition tempFadeTransition = animationStack.poll();
					tempFadeTransition.jumpTo(Duration.ZERO);
					tempFadeTransition.stop();
					
					rgGraphView.message.setMessage("> Tracing Done \n");
					rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
					rgGraphView.messages.add(rgGraphView.message);
				}
			}
		});

		return booleanProperty;
	}

	/**
	 * @return SequentialTransition for the code highlight
	 */
	public SequentialTransition animate(final rgSolutionListView solutionListView)
	{
		// Builds one timeline per edge in edge-set order. Each key frame sets the source's style
		// after 1 s or 2 s, and its onFinished handler edits the code list and calls AnimateCode,
		// which pauses this sequence while code lines are highlighted.
		Iterator<DefaultEdge> iterator = rGraph.edgeSet().iterator();

		// set the timeline
		final SequentialTransition sequentialTransition = new SequentialTransition();

		Timeline timeline = null;

		// Local counter, separate from the field, that marks the first Ellipse-to-Ellipse edge;
		// that edge's source is greyed by tempTimeline, which is appended at the very end.
		int count = 1;

		// Collects the closing grey frame for the first call; it stays empty if no
		// Ellipse-to-Ellipse edge exists.
		Timeline tempTimeline = new Timeline();

		// Stack of code line texts: item 6 is pushed once per edge while the sequence is built,
		// call handlers push node texts during playback, and Box handlers pop one to put back at
		// item 6.
		final LinkedList<String> lableStack = new LinkedList<String>();

		// iterate each edge
		while (iterator.hasNext())
		{
			DefaultEdge tempEdge = iterator.next();
			final rgNode source = rGraph.getEdgeSource(tempEdge);
			final rgNode target = rGraph.getEdgeTarget(tempEdge);

			int funHeaderIndex = 6;
			lableStack.push(solutionListView.getTextDisplay().getItems().get(funHeaderIndex));

			// if the source is a result box, grey it out
			if (source.getNodeShape().equals("Box"))
			{
				timeline = new Timeline();

				// A String KeyValue cannot be interpolated, so the style keeps its old value until
				// the frame's time is reached and then switches at once.
				KeyValue keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: grey ");

				// restore the function header and highlight the code when the function call finishes
				EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>()
				{
					public void handle(ActionEvent t)
					{
						// Puts the text on top of lableStack back at item 6, then steps through
						// the result node's code lines.
						solutionListView.getTextDisplay().getItems().set(6, lableStack.pop());

						AnimateCode(solutionListView, sequentialTransition, source.getCodeAnimationIndecies());
					}
				};

				KeyFrame keyFrame = new KeyFrame(Duration.millis(1000), onFinished, keyValue);

				timeline.getKeyFrames().add(keyFrame);

				sequentialTransition.getChildren().add(timeline);

			}

			// if the source is ellipse and the target is ellipse
			// set the source ellipse style
			else if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Ellipse"))
			{
				timeline = new Timeline();

				KeyValue keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: springgreen  ");

				// if the source node is not Start, show its call in the code and highlight the code
				EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>()
				{
					public void handle(ActionEvent t)
					{
						// The start node changes no code line and triggers no code animation.
						if (!source.getText().equals("Start"))
						{
							lableStack.addFirst(source.getText());
							// The first code animation index is the line that is replaced by the
							// call node's text before its lines are stepped through.
							solutionListView.getTextDisplay().getItems().set(source.getCodeAnimationIndecies().get(0), source.getText());

							AnimateCode(solutionListView, sequentialTransition, source.getCodeAnimationIndecies());
						}

					}
				};

				KeyFrame keyFrame = new KeyFrame(Duration.millis(1000), onFinished, keyValue);
				timeline.getKeyFrames().add(keyFrame);
				sequentialTransition.getChildren().add(timeline);

				// grey out the first source ellipse at the end
				if (count == 1)
				{

					count ++;

					keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: grey  ");

					keyFrame = new KeyFrame(Duration.millis(1000), keyValue);
					tempTimeline.getKeyFrames().add(keyFrame);

				}
			}

			// if the source is ellipse and the target is box
			// set the source ellipse style
			else if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Box"))
			{

				timeline = new Timeline();

				// Same two-edge rule as in tracing: the source shows green for a 2000 ms frame and
				// is then greyed by a 1000 ms timeline; otherwise it is only greyed.
				if (rGraph.edgesOf(source).size() <= 2)
				{
					// highlight the traversed part of code and highlight the last function return value and header if
					// the function ends.

					EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>()
					{
						public void handle(ActionEvent t)
						{
							solutionListView.getTextDisplay().getItems().set(source.getCodeAnimationIndecies().get(0), source.getText());

							AnimateCode(solutionListView, sequentialTransition, source.getCodeAnimationIndecies());
						}
					};

					KeyValue keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: springgreen ");

					KeyFrame keyFrame = new KeyFrame(Duration.millis(2000), onFinished, keyValue);

					timeline.getKeyFrames().addAll(keyFrame);


					Timeline timeline1 = new Timeline();

					keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: grey ");

					keyFrame = new KeyFrame(Duration.millis(1000), keyValue);

					timeline1.getKeyFrames().add(keyFrame);

					sequentialTransition.getChildren().addAll(timeline, timeline1);
				} else
				{
					KeyValue keyValue = new KeyValue(source.styleProperty(), "-fx-background-color: grey ");

					KeyFrame keyFrame = new KeyFrame(Duration.millis(1000), keyValue);

					timeline.getKeyFrames().add(keyFrame);

					sequentialTransition.getChildren().add(timeline);
				}

			}

		}

		// Appended last, so the first call node is greyed only after every edge has played.
		sequentialTransition.getChildren().add(tempTimeline);

		return sequentialTransition;
	}

	/**
	 * Pauses the outer sequence st and plays an inner sequence with one 2000 ms timeline per
	 * index; each frame moves sIProperty to that index, and its onFinished selects that row. When
	 * the inner sequence ends, st resumes and the selection is cleared. For example, indices [3,
	 * 4] select row 3, then row 4, holding st for 4 s.
	 */
	public void AnimateCode(final rgSolutionListView solutionListView, final SequentialTransition st, ArrayList<Integer> codeAnimationIndecies)
	{
		final IntegerProperty sIProperty = new SimpleIntegerProperty();

		// Pausing first keeps the outer sequence from moving to its next edge while code lines are
		// being shown.
		st.pause();
		final SequentialTransition sequentialTransition = new SequentialTransition();

		EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent t)
			{
				// Selects the row whose index the just-finished frame wrote into sIProperty.
				solutionListView.getTextDisplay().getSelectionModel().select(sIProperty.get());
			}
		};

		for (int i = 0; i < codeAnimationIndecies.size(); i++)
		{

			Timeline timeline = new Timeline();
			final KeyValue keyValue = new KeyValue(sIProperty, codeAnimationIndecies.get(i));
			final KeyFrame keyFrame = new KeyFrame(Duration.millis(2000), onFinished, keyValue);
			timeline.getKeyFrames().addAll(keyFrame);
			sequentialTransition.getChildren().addAll(timeline);

		}

		// The handler is set before play(): with no indices the inner sequence is empty and
		// finishes inside play(), and the outer sequence must still be resumed.
		sequentialTransition.setOnFinished(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{

				st.play();
				solutionListView.getTextDisplay().getSelectionModel().clearSelection();
			}
		});

		sequentialTransition.play();

		// Ties the inner sequence to the outer one: stopping st stops it and clears the selection,
		// and pausing st pauses it. The listener is added after this call's own pause, so that
		// pause does not halt the new inner sequence.
		st.statusProperty().addListener(new ChangeListener()
		{
			@Override
			public void changed(ObservableValue o, Object oldVal, Object newVal)
			{
				if (st.statusProperty().getValue().equals(Animation.Status.STOPPED))
				{
					sequentialTransition.stop();
					solutionListView.getTextDisplay().getSelectionModel().clearSelection();
				} else if (st.statusProperty().getValue().equals(Animation.Status.PAUSED))
					sequentialTransition.pause();
			}
		});

	}

	/**
	 * @return SequentialTransition fading the source node of each edge
	 */
	public SequentialTransition animate1()
	{
		// Builds one fade per edge on that edge's source, in edge-set order, for playback without
		// code highlighting.
		Iterator<DefaultEdge> iterator = rGraph.edgeSet().iterator();

		Queue<DefaultEdge> edgeQueue = new LinkedList<DefaultEdge>();

		// set the timeline
		final SequentialTransition sequentialTransition = new SequentialTransition();

		FadeTransition tempFt = new FadeTransition();

		// Marks the first edge, whose source is also given to tempFt.
		int i = 1;
		// iterate each edge
		while (iterator.hasNext())
		{
			DefaultEdge tempEdge = iterator.next();

			edgeQueue.add(tempEdge);

			final rgNode source = rGraph.getEdgeSource(tempEdge);
			final rgNode target = rGraph.getEdgeTarget(tempEdge);

			final FadeTransition ft = new FadeTransition();
			// Two auto-reversing cycles fade down to 0.4 and back to 1.0; at the default 400 ms
			// and rate 0.75, each cycle takes about 533 ms, so each pulse lasts about 1067 ms.
			ft.setCycleCount(2);
			ft.setFromValue(1.0);
			ft.setToValue(0.4);
			ft.setRate(0.75);
			ft.setAutoReverse(true);
			ft.setInterpolator(Interpolator.EASE_BOTH);

			ft.setNode(source);

			sequentialTransition.getChildren().add(ft);

			if (i == 1)
			{
				tempFt.setCycleCount(2);
				tempFt.setFromValue(1.0);
				tempFt.setToValue(0.4);
				tempFt.setRate(0.75);
				tempFt.setAutoReverse(true);
				tempFt.setInterpolator(Interpolator.EASE_BOTH);
				tempFt.setNode(source);
				i++;
			}

		}

		// A second fade on the first edge's source is added, so the first source pulses again at
		// the end. On an empty graph an unbound default fade is added.
		sequentialTransition.getChildren().add(tempFt);

		return sequentialTransition;
	}

	/** Reset the graph. */
	public void reDrawGraph()
	{

		// Returns every node to its idle colours: Box nodes aliceblue with rounded borders,
		// Ellipse nodes lightblue. The first vertex the vertex set yields then gets the start
		// style instead.
		Iterator<rgNode> vIte = rGraph.vertexSet().iterator();
		int i = 0;
		while (vIte.hasNext())
		{
			rgNode vertex = vIte.next();

			if (vertex.getNodeShape().equals("Box"))
			{
				vertex.setStyle("-fx-text-fill: #006464; -" + "fx-border-color: Grey;" + "-fx-border-width: 2;" + " -fx-background-color: aliceblue; -fx-border-radius: 5;");

			} else if (vertex.getNodeShape().equals("Ellipse"))
			{
				vertex.setStyle("-fx-text-fill: #006464; -" + "fx-border-color: Grey;" + "-fx-border-width: 1;-fx-background-color: lightblue; ");

			}

			// This style replaces the shape style just set, because setStyle overwrites rather
			// than merges.
			if (i == 0)

			{
				vertex.setStyle("-fx-font: bold 12pt LucidaBrightDemiBold; -fx-border-color: GREY;-fx-border-width: 2; -fx-background-color: darkseagreen ");
			}

			i++;
		}

	}

	/**
	 * Compares graphs by content. Vertex and edge counts must match; then each edge of the
	 * argument must have an edge here whose source and target texts are equal under
	 * rgLexer.isEqual. Vertices are compared only by count. For example, two graphs with 3
	 * vertices and 2 edges, where both edges find a match, give countTrue 2 and return true.
	 */
	public boolean isEqual(rgRecursionGraph graph)
	{
		ListenableGraph<rgNode, DefaultEdge> graph1 = graph.getRGraph();
		ListenableGraph<rgNode, DefaultEdge> graph2 = getRGraph();

		Set<DefaultEdge> edgeSet1 = graph1.edgeSet();
		Set<DefaultEdge> edgeSet2 = graph2.edgeSet();

		Set<rgNode> vertexSet1 = graph1.vertexSet();
		Set<rgNode> vertexSet2 = graph2.vertexSet();

		Iterator<DefaultEdge> eIte1 = graph1.edgeSet().iterator();

		if (vertexSet1.size() != vertexSet2.size() || edgeSet1.size() != edgeSet2.size())
			return false;

		int countTrue = 0;
		while (eIte1.hasNext())
		{
			DefaultEdge e1 = eIte1.next();

			rgLexer Vertex1Source = new rgLexer(graph1.getEdgeSource(e1).getText());
			rgLexer Vertex1Target = new rgLexer(graph1.getEdgeTarget(e1).getText());

			System.out.println(graph1.getEdgeSource(e1).getText());
			System.out.println(graph1.getEdgeTarget(e1).getText());

			boolean flag = false;
			Iterator<DefaultEdge> eIte2 = graph2.edgeSet().iterator();
			// Stops scanning this graph's edges at the first match, so each argument edge adds at
			// most 1 to countTrue.
			while (eIte2.hasNext() && !flag)
			{
				DefaultEdge e2 = eIte2.next();

				rgLexer Vertex2Source = new rgLexer(graph2.getEdgeSource(e2).getText());
				rgLexer Vertex2Target = new rgLexer(graph2.getEdgeTarget(e2).getText());

				if (Vertex1Source.isEqual(Vertex2Source) && Vertex1Target.isEqual(Vertex2Target))
				{
					flag = true;
					countTrue++;

					System.out.println(graph2.getEdgeSource(e2).getText());
					System.out.println(graph2.getEdgeTarget(e2).getText());

					System.out.println("============== got it!");
				}
			}
		}

		if (countTrue == edgeSet1.size())
			return true;
		else
			return false;
	}

	/**
	 * Adds a node to both the graph and the Pane, along with its Delete and Insert-connection menu
	 * and the click handling that completes a connection. Pending source and target are cleared
	 * first, so a half-made connection is dropped.
	 */
	public void insertNode(boolean firstNode, String name, String nodeType)
	{

		source = null;
		target = null;

		final rgNode node;
		if (firstNode)
		{
			// The start node is an Ellipse at (200, 50) with id "node0", the id that deleteNode
			// refuses to remove.
			node = new rgNode("", "Ellipse", "Start", 200, 50,m_Controller);
			node.setStyle("-fx-font: bold 12pt LucidaBrightDemiBold; -fx-border-color: GREY;-fx-border-width: 2; -fx-background-color: darkseagreen ");

			node.setId("node0");
		} else
		{
			// Other nodes get a random position: (int) (Math.random() * 49) gives 0 to 48, plus 1
			// gives 1 to 49 on each axis.
			node = new rgNode("", nodeType, name, 1 + (int) (Math.random() * 49), 1 + (int) (Math.random() * 49),m_Controller);
			node.setId("");

		}
		
		rGraph.addVertex(node);
		graph.getChildren().add(node);

		// Consumes MOUSE_RELEASED at this node, so neither the node's own release handlers nor its
		// parents see it. MOUSE_CLICKED is a separate event and still arrives.
		EventHandler<MouseEvent> filter = new EventHandler<MouseEvent>()
		{
			public void handle(MouseEvent event)
			{
				event.consume();
			}
		};

		ContextMenu contextMenu = new ContextMenu();
		MenuItem item1 = new MenuItem("Delete");
		MenuItem item2 = new MenuItem("Insert connection from here");

		contextMenu.getItems().addAll(item1, item2);
		node.setContextMenu(contextMenu);

		item1.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				deleteNode(node);
			}
		});

		item2.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent e)
			{
				// Records this node as the pending source; the next node clicked becomes the
				// target.
				source = node;
				
				rgGraphView.message.setMessage("> Please select target node!\n");
				rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
				rgGraphView.messages.add(rgGraphView.message);
				e.consume();
			}
		});

		node.addEventFilter(MouseEvent.MOUSE_RELEASED, filter);

		node.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				// Every click sets the target, but a connection is tried only when a source is
				// pending. Clicking the source itself calls addConnection with the same node,
				// which does nothing, and then clears both fields.
				target = node;

				if (source != null && target != null)
				{
					addConnection(source, target);

					source = null;
					target = null;

					mouseEvent.consume();
				}
			}
		});

	}

	public void deleteNode(rgNode v)
	{
		// The start node is identified by the id "node0" that insertNode gives it.
		if (v.getId().equals("node0"))
		{

			rgGraphView.message.setMessage("> Sorry! Cannot delete Start node!\n");
			rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
			rgGraphView.messages.add(rgGraphView.message);
		} else
		{
			// For each edge touching the node, matching lines are found through the userData that
			// addConnection stores, and they are removed together with their model edge.
			Set<DefaultEdge> edgeSet = rGraph.edgesOf(v);

			Iterator<DefaultEdge> iteartor = edgeSet.iterator();
			while (iteartor.hasNext())
			{
				edge = iteartor.next();
				rgNode source = rGraph.getEdgeSource(edge);
				rgNode target = rGraph.getEdgeTarget(edge);

				ObservableList<Node> children = graph.getChildren();
				for (int i = 0; i < children.size(); i++)
				{
					Node component = children.get(i);
					if ((component instanceof rgConnection) && component.getUserData() != null && component.getUserData().equals(edge))
					{
						deleteConnection(source, target, (rgConnection) component);
					}
				}

			}
			// Removing the vertex also removes any edges still attached to it in the graph.
			rGraph.removeVertex(v);
			graph.getChildren().remove(v);
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Constructing- Node Deleted ", false);
		}
	}

	public void addConnection(final rgNode n1, final rgNode n2)
	{

		// A self-connection does nothing at all: no edge, no message and no menu.
		if (n1 != n2)
		{
			// create a new connection
			final rgConnection connection = new rgConnection(n1, n2);

			// check whether there is a already connection
			if (!(rGraph.containsEdge(n1, n2) || rGraph.containsEdge(n2, n1)))
			{

				// the two nodes are the result nodes
				if (n1.getNodeShape().equals("Box") && n2.getNodeShape().equals("Box"))
				{

					rgGraphView.message.setMessage("> Sorry! Connecting cannot be made between two result nodes!! \n");
					rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
					rgGraphView.messages.add(rgGraphView.message);

					m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Constructing- Error Connecting Two Result Nodes Attempt ", false);
				}

				// vertices do not exist yet
				else if (n1 == null || n2 == null || !(rGraph.containsVertex(n1)) || !(rGraph.containsVertex(n2)))
				{

				}

				// the edge is added
				else
				{
					rGraph.addEdge(n1, n2);
					edge = rGraph.getEdge(n1, n2);

					graph.getChildren().add(connection);
					// userData links the drawn line to its model edge; deleteNode relies on this
					// to find lines to remove.
					connection.setUserData(edge);
					rgGraphView.message.setMessage("> Connection added !\n");
					rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
					rgGraphView.messages.add(rgGraphView.message);

					m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Constructing- Connection Added-Source" + n1.getText() + "and" + n2.getText(), false);

				}
			}

			// there is a existing connection
			else
			{
				rgGraphView.message.setMessage("> Sorry! this connection is already there!! \n");
				rgGraphView.systemFeedback.appendText(rgGraphView.message.getMessage());
				rgGraphView.messages.add(rgGraphView.message);

				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "onstructing- Error- Connection Already Exists ", false);
			}

			// add context menu for the edges
			ContextMenu contextMenu = new ContextMenu();
			MenuItem item1 = new MenuItem("Delete Connection");

			contextMenu.getItems().addAll(item1);

			contextMenu.setStyle("fx-text-fill: black");

			connection.setOnMouseClicked(new EventHandler<MouseEvent>()
			{
				@Override
				public void handle(MouseEvent mouseEvent)
				{

					if (mouseEvent.getButton().equals(MouseButton.SECONDARY))
					{
						contextMenu.show(connection, mouseEvent.getScreenX(), mouseEvent.getScreenY());
					}
				}
			});

			item1.setOnAction(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent e)
				{
					deleteConnection(n1, n2, connection);
				}
			});
		}

	}

	/**
	 * Removes only the edge from source to target, not the reverse one, and then removes the given
	 * line from the Pane.
	 */
	public void deleteConnection(rgNode source, rgNode target, rgConnection connection)
	{
		rGraph.removeEdge(source, target);
		graph.getChildren().remove(connection);

		m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Constructing- Connection Deleted" + source.getText() + "and" + target.getText(), false);

	}

}
