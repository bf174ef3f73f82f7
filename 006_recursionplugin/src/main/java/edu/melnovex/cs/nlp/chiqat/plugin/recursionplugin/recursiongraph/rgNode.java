/*
 * Shows one graph node as a TextField, styled either as a rounded box or clipped to an ellipse.
 * The user can drag it within its parent Pane and double-click it to edit the text. Its center
 * properties are created once and bound to the layout position plus half the size, so connections
 * bound to them follow the node. It also sets up a fade transition for callers to play, logs every
 * text change through the controller, and keeps a list of integers parsed from a string.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;

import java.util.ArrayList;

import javafx.animation.FadeTransition;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Ellipse;
import javafx.util.Duration;

public class rgNode extends TextField {

	/**
	 * Preferred sizes in pixels, one pair per shape, applied by the shape-taking constructor.
	 */
	double boxWidth = 130;
	double boxHeight = 60;
	double ellipseWidth = 200;
	double ellipseHeight = 80;
	private String nameId; // name of node instead of label
	private DoubleProperty centerX;
	private DoubleProperty centerY;
	/**
	 * Set to "Box" or "Ellipse" by the shape-taking constructor; it stays null for any other shape
	 * string and under the one-argument constructor.
	 */
	String shape;
	// Code Animation integer values 
	private ArrayList<Integer> codeAnimationIndecies = new ArrayList <Integer>();
	FadeTransition fadeTransition;
	/**
	 * Assigned by the one-argument constructor and by setController; the shape-taking constructor
	 * never sets it, and its text listener logs through its own parameter instead.
	 */
	LessonController m_Controller = null;
	
	/**
	 * A mutable holder, so the anonymous mouse handlers can share the drag offset through one
	 * final reference.
	 */
	class Delta {
		double x, y;
	}

	//  get an instance of the class to use in the event handlers
	public rgNode getRGNode()
	{
		return this;
	}
	
	public rgNode(LessonController Controller)
	{
		super();
		
		this.setText("       ");
		m_Controller = Controller;
		
	}
	
	public void setController(LessonController Controller)
	{
		m_Controller = Controller;
	}
	
	//  property for center x of the node
	public DoubleProperty CenterXProperty()
	{
		// Created lazily, and the same property is returned on every later call, so all bindings
		// share it; for example, layoutX 40 and width 130 give a center of 105.
		if (centerX == null) 
		{
			centerX = new SimpleDoubleProperty();
			DoubleBinding binding = layoutXProperty().add(widthProperty().divide(2));
			centerX.bind(binding);
		}
		return centerX;
	}

	//  property for center y of the node
	public DoubleProperty CenterYProperty()
	{
		if (centerY == null)
		{
			centerY = new SimpleDoubleProperty();
			DoubleBinding binding = layoutYProperty().add(heightProperty().divide(2));
			centerY.bind(binding); 
		}
		return centerY; 	
	}
 //getter to return the fade transition of the node
	public FadeTransition fadeTransitionProperty() {
		return fadeTransition;
	}


	public rgNode(String nameId, String nodeShape, String name, double layoutX, double layoutY, LessonController controller)
	{	
		this.setNameId(nameId);
		setText(name);
		setAlignment(Pos.CENTER);
		// Shapes other than Box and Ellipse get no style, size or position.
		if (nodeShape.equals("Box"))
		{
			setStyle("-fx-text-fill: #006464; -fx-border-color: Grey;-fx-border-width: 2; -fx-background-color: aliceblue; -fx-border-radius: 5;");
			setPrefSize(boxWidth, boxHeight);
			setLayoutX(layoutX);
			setLayoutY(layoutY);
			shape = nodeShape;
		}
		else if (nodeShape.equals("Ellipse")) 
		{
			// The clip is centered in the 200x80 field with radii 80 and 30, so 20 px on each side
			// and 10 px at top and bottom are cut away.
			Ellipse ellipse = new Ellipse();
			setStyle("-fx-text-fill: #006464; -fx-border-color: Grey;-fx-border-width: 1;-fx-background-color: lightblue; ");
			ellipse.setCenterX(ellipseWidth/2);
			ellipse.setCenterY(ellipseHeight/2);
			ellipse.setRadiusX(80);
			ellipse.setRadiusY(30);
			setClip(ellipse);
			setPrefSize(ellipseWidth, ellipseHeight);
			setLayoutX(layoutX);
			setLayoutY(layoutY);	
			shape = nodeShape;
		}
		// Fades from full opacity to 0.1 over 1 s and, with two cycles and auto-reverse, back
		// again, for 2 s in all; it is only built here, not started.
		fadeTransition = new FadeTransition(Duration.millis(1000));
		fadeTransition.setFromValue(1.0);
		fadeTransition.setToValue(0.1);
		fadeTransition.setCycleCount(2);
		fadeTransition.setAutoReverse(true);
		fadeTransition.setNode(this);
		final Delta dragDelta = new Delta();

		
		//---------------------------------------- start Drag nodes------------------------------
				setOnMousePressed(new EventHandler<MouseEvent>() {
				      @Override public void handle(MouseEvent mouseEvent) {
				        // record a delta distance for the drag and drop operation.
				        dragDelta.x = getLayoutX() - mouseEvent.getSceneX();
				        // Stores the offset between the layout position and the pointer's scene
				        // position, so the grab point stays under the pointer while dragging;
				        // consuming the press stops it from reaching parent handlers.
				        dragDelta.y = getLayoutY() - mouseEvent.getSceneY();
				        setCursor(Cursor.MOVE);
				         
				        mouseEvent.consume();
				      }
				    });
				 
				    setOnMouseReleased(new EventHandler<MouseEvent>() {
				      @Override public void handle(MouseEvent mouseEvent) {
				        setCursor(Cursor.HAND);
				      }
				    });
				    setOnMouseDragged(new EventHandler<MouseEvent>() {
				      @Override public void handle(MouseEvent mouseEvent) {
				    	  if ( mouseEvent.isPrimaryButtonDown() )
				    	  {
				        double dNewX = mouseEvent.getSceneX() + dragDelta.x;
				        double dNewY = mouseEvent.getSceneY() + dragDelta.y;
				        // The parent must be a Pane, or this cast throws.
				        Pane srcCtrl = (Pane)getParent();
				         
				        if ( dNewX < 0 ) dNewX = 0;
				        if ( dNewY < 0 ) dNewY = 0;
				         
				        // Clamps the node inside the parent; with a parent width of 600 and a node
				        // width of 130, a new x of 520 becomes 470.
				        if ( dNewX > srcCtrl.getWidth() - getWidth() )
				          dNewX = srcCtrl.getWidth() - getWidth();
				         
				        if ( dNewY > srcCtrl.getHeight() - getHeight() )
				          dNewY = srcCtrl.getHeight() - getHeight();
				        setLayoutX( dNewX );
				        setLayoutY( dNewY );
				    	  }
				      }
				       
				    });
				 
				   setOnMouseEntered(new EventHandler<MouseEvent>() {
				      @Override public void handle(MouseEvent mouseEvent) {
				        
				        setCursor(Cursor.HAND);
				      }

				    });
				  //---------------------------------------end Drag nodes start Edit text----------------------------
				   setOnMouseClicked(new EventHandler<MouseEvent>() {
			  	  @Override public void handle(MouseEvent mouseEvent) {
			  		  if (mouseEvent.getButton().equals(MouseButton.PRIMARY)){
					        // One primary click locks editing and two unlock it; three or more
					        // leave it as it was.
					        if(mouseEvent.getClickCount() == 1){
			  		                	  setEditable(false);
			  		                  }else if(mouseEvent.getClickCount() == 2){
			  		                	  setEditable(true);
			  		                  }
				  }
			  	  }

			    });
					
				  //---------------------------------------end of Edit text
							
							this.textProperty().addListener(new ChangeListener<String>(){
							    @Override
							    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
							    	
							    	// Logs every change, including each keystroke, through the
							    	// constructor's controller argument; the earlier setText(name)
							    	// ran before this listener was added, so it is not logged.
							    	controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Node old Text: "+oldValue,false);
							    	controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info,"Node New Text: "+newValue,false);
							    	
							    }
							});
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getNodeShape()
	{
		return shape;
	}
	
	public ArrayList<Integer> getCodeAnimationIndecies() {
		return codeAnimationIndecies;
	}
	// Setter for the array list of integer
	public void setCodeAnimationIndecies(String AnimationIndecies) {
		// If there is no Animation indecies, the given String will be empty
		// to skip String parsing
		if (!AnimationIndecies.isEmpty()) {
			// String Spliting by white space and inserting parts to array list as integer
			String[] temp = AnimationIndecies.split("\\s");
			for (int i = 0; i < temp.length; i++) {
				// Splits on single whitespace characters, so "3 7 12" gives [3, 7, 12]; two spaces
				// in a row leave an empty part, and a non-number part throws
				// NumberFormatException. Because add(i, …) inserts at index i, a second call puts
				// its values ahead of the ones already held.
				codeAnimationIndecies.add(i, Integer.valueOf(temp[i]));
			}
		}
	}
}
