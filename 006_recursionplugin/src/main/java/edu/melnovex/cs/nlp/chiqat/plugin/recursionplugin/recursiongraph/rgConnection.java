/*
 * Draws one directed link between two graph nodes as a grey line, an Arrow built from that line,
 * and a short label at its midpoint. The line's ends are bound to points on the two node outlines,
 * which findBoundaryPoint finds by bisection. Each of those four bindings watches both nodes'
 * center properties, so dragging either node moves both ends. The label text is chosen from the
 * pair of node shapes.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph;

import javafx.beans.Observable;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

class rgConnection extends Group {
	public rgConnection(rgNode source, rgNode target) {

		DoubleProperty startX = source.CenterXProperty();
		DoubleProperty startY = source.CenterYProperty();
		DoubleProperty endX = target.CenterXProperty();
		DoubleProperty endY = target.CenterYProperty();

		// This is the target end: the search runs from the source center, which lies outside the
		// target, toward the target center inside it. The X and Y bindings each run the same
		// search on their own.
		DoubleBinding targetBoundryX = new DoubleBinding() {
			{super.bind(startX, startY, endX, endY);  }
			@Override 
			protected double computeValue() {
				Point2D a = new Point2D(startX.get(), startY.get());
				Point2D b = new Point2D(endX.get(), endY.get());
				Point2D result = findBoundaryPoint(a,b,target);
				return result.getX();

			}
		};
		DoubleBinding targetBoundryY = new DoubleBinding() {
			{super.bind(startX, startY, endX, endY);  }
			@Override 
			protected double computeValue() {
				Point2D a = new Point2D(startX.get(), startY.get());
				Point2D b = new Point2D(endX.get(), endY.get());
				Point2D result = findBoundaryPoint(a,b,target);
				return result.getY();
			}
		};
		// This is the source end: the arguments are swapped, so the search starts at the target
		// center and closes in on the source outline.
		DoubleBinding sourceBoundryX = new DoubleBinding() {
			{super.bind(startX, startY, endX, endY);  }
			@Override 
			protected double computeValue() {
				Point2D a = new Point2D(startX.get(), startY.get());
				Point2D b = new Point2D(endX.get(), endY.get());
				Point2D result = findBoundaryPoint(b,a,source);
				return result.getX();

			}
		};
		DoubleBinding sourceBoundryY = new DoubleBinding() {
			{super.bind(startX, startY, endX, endY);  }
			@Override 
			protected double computeValue() {
				Point2D a = new Point2D(startX.get(), startY.get());
				Point2D b = new Point2D(endX.get(), endY.get());
				Point2D result = findBoundaryPoint(b,a,source);
				return result.getY();
			}
		};
		//  the line is bound to the contact points on the boundaries of the two nodes
		Line line = new Line();
		line.setFill(Color.GREY.deriveColor(1, 1, 1, 0.5));
		line.setStrokeWidth(1);
		line.setStroke(Color.GREY);
		Arrow arrow = new Arrow(line);
		line.endXProperty().bind(targetBoundryX);
		line.endYProperty().bind(targetBoundryY);
		line.startXProperty().bind(sourceBoundryX);
		line.startYProperty().bind(sourceBoundryY);   

		Label connectionLabel = new Label();
		connectionLabel.setFont(Font.font("Arial",FontWeight.LIGHT,12));
		connectionLabel.setStyle("-fx-text-fill: #006464;");
		// The label sits at the line's midpoint, shifted 10 px left and up; for example, ends
		// (100,50) and (300,150) give a layout of (190,90).
		connectionLabel.layoutXProperty().bind(line.startXProperty().add(line.endXProperty()).divide(2).subtract(10));
		connectionLabel.layoutYProperty().bind(line.startYProperty().add(line.endYProperty()).divide(2).subtract(10));
		// Only three shape pairs get text; any other pair, such as Box to Box, leaves the label
		// empty with no tooltip.
		if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Ellipse"))
		{
			connectionLabel.setText("F");
			connectionLabel.setTooltip(new Tooltip("Function Call"));
		}
		else
			if (source.getNodeShape().equals("Ellipse") && target.getNodeShape().equals("Box"))
			{
				connectionLabel.setText("IR");
				connectionLabel.setTooltip(new Tooltip("Intermediate Result"));
			}
			else if (source.getNodeShape().equals("Box") && target.getNodeShape().equals("Ellipse") )
			{
				connectionLabel.setText("R");
				connectionLabel.setTooltip(new Tooltip("Return Result"));
			}
		getChildren().addAll(line,arrow,connectionLabel);
	}
	//  bisects the segment a-b until the point where it leaves the target node is found
	public Point2D findBoundaryPoint(Point2D a, Point2D b, rgNode target)
	{ 
		// This requires a to lie outside the target and b inside it; each call halves the segment
		// and keeps one end on each side. For example, with a=(0,0), b=(100,0) and a target
		// covering scene x≥60, the midpoint 50 is outside, which leaves 50–100; then 75 is inside
		// (50–75), then 62.5 (50–62.5), closing in on 60.
		Double x = (a.getX() + b.getX())/2;
		Double y = (a.getY() + b.getY())/2;
		Point2D m = new Point2D(x,y);
		// The search stops once the ends are under 1 px apart, so a 200 px segment takes 8
		// halvings.
		if (a.distance(b) < 1)
			return m;
		// contains expects local coordinates, so the midpoint is shifted by the node's layout
		// position; if the point is inside, the outline lies between a and m, otherwise between m
		// and b.
		Point2D n = new Point2D(m.getX()-target.layoutXProperty().get(), m.getY()-target.layoutYProperty().get());
		if (target.contains(n))
			return findBoundaryPoint(a,m, target);
		else
			return findBoundaryPoint(m,b,target);
	}
}
