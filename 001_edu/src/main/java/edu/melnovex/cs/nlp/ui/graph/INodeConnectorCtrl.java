package edu.melnovex.cs.nlp.ui.graph;

import javafx.scene.image.Image;

/**
 * Connector part of a graph node; FxGraphNode creates it from its class, and FxGraphCtrl treats it
 * as a Pane.
 */
public interface INodeConnectorCtrl
{
    boolean Init();

    /**
     * The state's index is this connector's id within its node.
     */
    NodeConnectorState GetState();

    void SetImage(Image unselImg, Image selImg);

    void SetSize(int iWidth, int iHeight);

    void SetSelected(boolean bSelect);

    Point GetPosition();

    void SetPosition(Point pnt);
}
