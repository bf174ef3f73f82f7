/*
 * Shows one line of text and an OK button over the same background image the login screen uses.
 * Pressing OK reports "GotoDeafultPage" to the callback, which decides what page comes next. Init
 * must run before SetMessage, since it creates the label that SetMessage writes to.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class MessagePanel extends AnchorPane implements EventHandler<ActionEvent> {

    protected User m_User = null;
    protected String m_DataDir = "";
    protected Label m_HintLink = null;    
    protected PluginViewFx m_View = null;    
    protected Label m_MessageLabel = null;
    protected Button m_OkBtn = null;
    protected IPanelCallback m_Callback = null;
    
    public MessagePanel() {
        
    }    
        
    /**
     * Uses the same anchored BorderPane and StackPane layout as the login screen; grid row 1 holds
     * the message across two columns, and row 2 holds the OK button, centred and at most 100
     * pixels wide.
     */
    public boolean Init(PluginViewFx view, IPanelCallback callback) {
        
        m_View = view;
        m_Callback = callback;
        StackPane stackPane = new StackPane();
        BorderPane bp = new BorderPane();
        getChildren().add(bp);
        setRightAnchor(bp, 0.0);
        setTopAnchor(bp, 0.0);
        setBottomAnchor(bp, 0.0);
        setLeftAnchor(bp, 0.0);
                
        bp.setCenter(stackPane);
        Label l = null;
        
        m_DataDir = m_View.GetOwner().m_AppDataStore.GetValue("DataDir");
        
        Image bgImage = new Image("file://" + m_DataDir + "/Resources/MainLoginBackground.jpg");
        ImageView imageView = new ImageView();
        imageView.setImage(bgImage);
        imageView.setFitWidth(640);
        imageView.setFitHeight(480);        
        
        stackPane.getChildren().add(imageView);
        
        GridPane gridPane = new GridPane();
        stackPane.getChildren().add(gridPane);
        gridPane.setPrefSize(200, 200);
        gridPane.setAlignment(Pos.CENTER);
      
         m_MessageLabel = new Label();        
        gridPane.add(m_MessageLabel, 0, 1);
        GridPane.setColumnSpan(m_MessageLabel, 2);
                
        
        m_OkBtn = new Button();
        m_OkBtn.setOnAction(this);
        m_OkBtn.setText("OK");
        m_OkBtn.setMaxWidth(100);
        m_OkBtn.setAlignment(Pos.CENTER);
        gridPane.add(m_OkBtn, 0, 2);       
        GridPane.setHalignment(m_OkBtn, HPos.CENTER);
        GridPane.setColumnSpan(m_OkBtn, 2);
        
        return true;
    }       

            
    /**
     * Changes no state itself; the page switch is left to the callback.
     */
    public void handle(ActionEvent event) {
        
       m_Callback.OnComplete(this, "GotoDeafultPage", "");                   
    }
           
    /**
     * Replaces the label text; calling this before Init throws NullPointerException because the
     * label does not exist yet.
     */
    public void SetMessage(String infoStr) {
        m_MessageLabel.setText(infoStr);
    }
}
