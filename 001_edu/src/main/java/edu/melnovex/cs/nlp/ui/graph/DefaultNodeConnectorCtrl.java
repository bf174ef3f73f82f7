/*
 * A Pane showing one image that switches between an unselected and a selected picture, with its
 * size, position and selection state kept here. Init must run first to add the image view to the
 * pane.
 */
package edu.melnovex.cs.nlp.ui.graph;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class DefaultNodeConnectorCtrl extends Pane implements INodeConnectorCtrl
{
    protected Image m_SelImage = null;
    protected Image m_UnselImage = null;
    protected ImageView m_ImageCtrl = new ImageView();
    protected Size m_Size = new Size();
    /**
     * GetState hands out this same object, so changes made through it also change this control's
     * state.
     */
    protected NodeConnectorState m_State = new NodeConnectorState();

    public boolean Init()
    {
        getChildren().add(m_ImageCtrl);
        return true;
    }

    public NodeConnectorState GetState()
    {
        return m_State;
    }

    /**
     * The image is sized from the values last stored by SetSize.
     */
    public void SetImage(Image unselImg, Image selImg)
    {
        m_SelImage = selImg;
        m_UnselImage = unselImg;
        m_ImageCtrl.setImage(m_UnselImage);
        m_ImageCtrl.setFitWidth(m_Size.m_iWidth);
        m_ImageCtrl.setFitHeight(m_Size.m_iHeight);
    }

    public void SetSize(int iWidth, int iHeight)
    {
        m_Size.m_iWidth = iWidth;
        m_Size.m_iHeight = iHeight;
        m_ImageCtrl.setFitWidth(m_Size.m_iWidth);
        m_ImageCtrl.setFitHeight(m_Size.m_iHeight);
        setWidth(iWidth);
        setHeight(iHeight);
    }

    public void SetSelected(boolean bSelect)
    {
        m_State.SetSelected(bSelect);
        // If the chosen image is null, the view shows nothing.
        m_ImageCtrl.setImage(bSelect?m_SelImage:m_UnselImage);
    }

    public Point GetPosition()
    {
        // Layout values are cut to int (12.7 becomes 12) and are relative to the parent, not the
        // graph.
        return new Point((int)getLayoutX(), (int)getLayoutY());
    }

    public void SetPosition(Point pnt)
    {
        this.setLayoutX(pnt.m_iX);
        this.setLayoutY(pnt.m_iY);
    }

}
