package edu.melnovex.cs.nlp.ui.graph;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Centre part of a graph node; FxGraphNode creates it from its class, so it needs a no-arg
 * constructor and must be a javafx Node.
 */
public interface INodeCentreCtrl
{
    /**
     * Called after the no-argument constructor that FxGraphNode uses to create the control.
     */
    boolean Init();

    void SetText(String text);

    void SetImage(Image img, Image selImg);

    void SetSize(int iWidth, int iHeight);

    void SetTextArea(FRect area);

    void SetOwner(FxGraphNode owner);

    FxGraphNode GetOwner();

    ImageView GetImageView();
}
