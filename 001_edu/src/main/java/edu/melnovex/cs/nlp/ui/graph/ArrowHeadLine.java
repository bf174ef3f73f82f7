/*
 * A JavaFX line that keeps an optional image at each end centred on that endpoint and turned to
 * follow the line's direction. The constructor attaches one listener to all four coordinate
 * properties, so any endpoint change repositions both images. Delete detaches only the images from
 * their parent panes; the line itself stays where it is.
 */
package edu.melnovex.cs.nlp.ui.graph;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

public class ArrowHeadLine extends Line
{
    public ImageView m_StartImage = null;
    public ImageView m_EndImage = null;

    public ArrowHeadLine(ImageView startImage, ImageView endImage)
    {
        ChangeListener<Object> listener=new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<?> o, Object oldVal, Object newVal) {
                OnLineChanged();
            }
        };
        startXProperty().addListener(listener);
        startYProperty().addListener(listener);
        endXProperty().addListener(listener);
        endYProperty().addListener(listener);
        m_StartImage = startImage;
        m_EndImage = endImage;
    }

    private void OnLineChanged()
    {
        //Adjust Image
        double dAngle = 0;
        if(m_StartImage != null || m_EndImage != null)
        {
            double dXDelta = getStartX() - getEndX();
            double dYDelta = getStartY() - getEndY();
            // Worked example: start (0,0), end (10,0) gives atan2(0,-10) = 180 degrees, plus 270 =
            // 450, wrapped to 90.
            dAngle = Math.atan2(dYDelta, dXDelta)*180/Math.PI + 270;
            if(dAngle > 360)
                dAngle -= 360;
            if(m_StartImage != null)
            {
                // Centring uses the fit size, so a fit width and height must be set for the image
                // to sit on the endpoint.
                m_StartImage.setLayoutX(getStartX() - m_StartImage.getFitWidth()/2);
                m_StartImage.setLayoutY(getStartY() - m_StartImage.getFitHeight()/2);
                // The start image is turned a half turn from the end image, so the two face
                // opposite ways.
                m_StartImage.setRotate(dAngle-180);
            }
            if(m_EndImage != null)
            {
                m_EndImage.setLayoutX(getEndX() - m_EndImage.getFitWidth()/2);
                m_EndImage.setLayoutY(getEndY() - m_EndImage.getFitHeight()/2);
                m_EndImage.setRotate(dAngle);
            }
        }
    }

    public void Delete()
    {
        // The parent must be a Pane; the cast fails for any other parent.
        if(m_EndImage != null)
            ((Pane)m_EndImage.getParent()).getChildren().remove(m_EndImage);
        if(m_StartImage != null)
            ((Pane)m_StartImage.getParent()).getChildren().remove(m_StartImage);
    }
}
