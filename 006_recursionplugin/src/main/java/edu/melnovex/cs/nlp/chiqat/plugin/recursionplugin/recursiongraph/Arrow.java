/*
 * Draws a grey triangular arrowhead that stays on a line's end point and turns with the line as
 * either end moves, using bindings set once in the constructor.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.recursiongraph;

import javafx.beans.binding.DoubleBinding;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeType;

class Arrow extends Polygon {

    Arrow(Line line) {
        super();
        // The tip at (0,5) points along +y and the base lies at y=-5, so the local origin sits
        // inside the triangle.
        getPoints().addAll(new Double[] {
                0.0, 5.0,
                -5.0, -5.0,
                5.0, -5.0});
        setFill(Color.GREY.deriveColor(1, 1, 1, 0.5));
        setStroke(Color.GREY.darker());
        setStrokeWidth(1);
        setStrokeType(StrokeType.OUTSIDE);

        translateXProperty().bind(line.endXProperty());
        translateYProperty().bind(line.endYProperty());

        DoubleBinding rotation = new DoubleBinding() {
            {
                super.bind(line.startXProperty(), line.startYProperty(), line.endXProperty(),
                        line.endYProperty());
            }

            @Override
            protected double computeValue() {
                // atan2 of the end-minus-start deltas gives the line's heading in degrees, so a
                // line running rightward yields 0.
                double angle =
                        Math.atan2(line.endYProperty().get() - line.startYProperty().get(),
                                line.endXProperty().get() - line.startXProperty().get())
                                * 180
                                / 3.14;
                return angle;
            }
        };
        // Subtracting 90 aims the +y tip along that heading: at -90, (0,5) rotates to (5,0),
        // pointing along a rightward line.
        rotateProperty().bind(rotation.subtract(90));
    }
}
