package edu.melnovex.cs.nlp.ui.graph;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

/**
 *
 * A graph node represent graph node object on screen.
 * A graph node usually contain 2 controls: a Node centre control, at centre to show text and images, and N
 * Node connector controls, to be clicked to establish connection between other nodes
 *
 */
public class DefaultNodeCentreCtrl extends Pane implements INodeCentreCtrl
{
    /**
     * Default node centre: an image filling the pane with a label laid over it inside a fractional
     * text area.
     */
    protected String m_Text = "";
    protected Image m_Image = null;
    protected Image m_SelImage = null;
    protected Label m_TextCtrl = new Label();
    protected ImageView m_ImageCtrl = new ImageView();
    protected FxGraphNode m_Owner = null;
    protected FRect m_TextArea = new FRect(0.0f, 0.0f, 1.0f, 1.0f);

    /**
     *
     * Init and add the image and text controls to this pane
     * @return
     */
    public boolean Init()
    {
        // The image is added first so the label is drawn on top of it.
        getChildren().add(m_ImageCtrl);
        getChildren().add(m_TextCtrl);
        m_TextCtrl.setContentDisplay(ContentDisplay.CENTER);
        m_TextCtrl.setStyle("-fx-alignment: CENTER;");
        return true;
    }


    public void SetText(String text)
    {
        m_Text = text;
        m_TextCtrl.setText(m_Text);
    }

    public void SetImage(Image img, Image selImg)
    {
        // The selected image is stored only; the unselected one is shown.
        m_Image = img;
        m_SelImage = selImg;
        m_ImageCtrl.setImage(m_Image);
        // Uses the pane's current size, so call after SetSize or the image may be fitted to 0 by
        // 0.
        m_ImageCtrl.setFitWidth(getWidth());
        m_ImageCtrl.setFitHeight(getHeight());
    }

    public void SetSize(int iWidth, int iHeight)
    {
        m_ImageCtrl.setFitWidth(iWidth);
        m_ImageCtrl.setFitHeight(iHeight);
        setWidth(iWidth);
        setHeight(iHeight);
        // Reapplies the text area so the label scales to the new size.
        SetTextArea(m_TextArea);
    }

    /**
     * Area values are fractions of width and height. Example: width 100 and area left 0.2, right
     * 0.8 give a label 60 wide placed at x 20.
     */
    public void SetTextArea(FRect area)
    {
        m_TextArea = area;
        m_TextCtrl.setPrefSize((float)getWidth()*(m_TextArea.m_fRight-m_TextArea.m_fLeft),
                (float)getHeight()*(m_TextArea.m_fBottom-m_TextArea.m_fTop));
        m_TextCtrl.setLayoutX((float)getWidth()*m_TextArea.m_fLeft);
        m_TextCtrl.setLayoutY((float)getHeight()*m_TextArea.m_fTop);
    }

    public void SetOwner(FxGraphNode owner)
    {
        m_Owner = owner;
    }

    public FxGraphNode GetOwner()
    {
        return m_Owner;
    }

    public ImageView GetImageView()
    {
        return m_ImageCtrl;
    }
}
