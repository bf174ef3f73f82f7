/*
 * JavaFX root of the recursion lesson. Init sets up the LessonView base with the controller given
 * earlier through SetController, then builds a SplitPane layout from rgGraphView and anchors it to
 * all four edges so it fills the view.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.views.rgGraphView;

import javafx.scene.control.SplitPane;

public class RecursionView extends LessonView  
{	
	private SplitPane m_RootPane = new SplitPane(); 
	
	public boolean Init()
	{
		super.Init((LessonController)m_Controller, (LessonController)m_Controller);
		
		// This replaces the field's initial SplitPane, so only the pane built by rgGraphView is
		// shown.
		m_RootPane = rgGraphView.CreateRootLayout((LessonController)m_Controller);
	
		getChildren().add(m_RootPane); 
		setRightAnchor(m_RootPane, 0.0); 
		setTopAnchor(m_RootPane, 0.0); 
		setBottomAnchor(m_RootPane, 0.0); 
		setLeftAnchor(m_RootPane, 0.0); 
		
		return true; 
	}	
	
	
}
