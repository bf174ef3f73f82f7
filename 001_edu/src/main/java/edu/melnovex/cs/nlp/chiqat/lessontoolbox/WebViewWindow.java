/*
 * A window holding a single WebView that fills an anchor pane. Init must run before Show: it
 * stores the URL and title and builds the pane. Show then sets the scene, title and modality,
 * displays the window, and only after that starts loading the home page.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WebViewWindow extends Stage{
	private AnchorPane m_RootPane = null;
	private String m_WindowTitle = "";
	private String m_HomePageUrl = "";
	private WebView m_WebView = null;
	
	public boolean Init(String homePageUrl, String windowTitle)
	{
		m_WindowTitle = windowTitle;
		
		m_HomePageUrl = homePageUrl;
		m_RootPane = new AnchorPane();
		
		m_WebView = new WebView();
		m_RootPane.getChildren().add(m_WebView);
		AnchorPane.setRightAnchor(m_WebView, 0d);
		AnchorPane.setTopAnchor(m_WebView, 0d);
		AnchorPane.setBottomAnchor(m_WebView, 0d);
		AnchorPane.setLeftAnchor(m_WebView, 0d);
		return true;
	}
	
	public void Show()
	{
		setScene(new Scene(m_RootPane));
		setTitle(m_WindowTitle);
		// initModality must be called before the stage is first shown, otherwise JavaFX throws
		// IllegalStateException, so Show can run only once per window.
		initModality(Modality.WINDOW_MODAL);
		show();
		requestFocus();
		
		// Loading is asynchronous, so the window is already visible while the page loads.
		m_WebView.getEngine().load(m_HomePageUrl);
	}
}
