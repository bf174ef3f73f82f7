package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.help;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

// Shows the help pages in a web view window
public class rgHelp { 
	
	/**
	 * Constructing this class opens a help window at once, and each construction opens another
	 * one.
	 */
	public rgHelp(){
		
		Stage stage = new Stage(); 
        WebView browser = new WebView();
       
      
        WebEngine engine = browser.getEngine();
    
    
        //load our HTML file into the engine 
        String url=rgHelp.class.getResource("/resources/help/index.html").toExternalForm();      
             
         // One popup window is built per help window and reused. Every popup the page requests
         // loads into the same view, replacing the earlier popup's content.
         Stage popupStage =new Stage(StageStyle.UTILITY);
    
        WebView popupView = new WebView(); 
        popupStage.setScene(new Scene(popupView, 400, 300)); 
      
        engine.load(url);      
        //putting the web view on the javafx stage 
        StackPane sp = new StackPane(); 
        sp.getChildren().add(browser); 
        Scene root = new Scene(sp); 
        stage.setScene(root); 
        stage.show(); 
         
        // popups opened by the page are shown in the utility window
        engine.setCreatePopupHandler( 
                new Callback<PopupFeatures, WebEngine>() { 
                    @Override 
                    public WebEngine call(PopupFeatures config) { 
                        popupStage.show(); 
                        popupStage.toFront();
                        return popupView.getEngine(); 
                    }     
         }); 
        
	}
}
