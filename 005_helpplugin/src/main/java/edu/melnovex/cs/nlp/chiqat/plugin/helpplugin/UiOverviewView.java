/*
 * Builds the help lesson's screen. Init fills the inherited primary and secondary areas with two
 * bordered panes and lists problems 1 to 4 in the control panel. Background images are drawn into
 * those panes through the image cache that PluginInstance shares. The other methods pass settings
 * on to the inherited input enabler, scratch panel and control panel.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class UiOverviewView extends LessonView
{
	protected Pane m_PrimaryPanel = null;
	protected Pane m_SecondaryPanel = null;

	public UiOverviewView()
	{
		super();
	}

	public boolean Init()
	{
		// m_Controller must already be set through SetController, because the same controller is
		// passed in both roles.
		super.Init((LessonController) m_Controller, (LessonController) m_Controller);
		
		m_PrimaryPanel = new Pane();
		m_PrimaryPanel.setPrefSize(2000, 2000);
		// Appending after a semicolon keeps any style the pane already had.
		m_PrimaryPanel.setStyle(m_PrimaryPanel.getStyle() + ";-fx-border-width: 1;-fx-border-color: black;-fx-border-style: solid;");
		
		m_SecondaryPanel = new Pane();
		// Equal minimum, preferred and maximum widths fix the secondary pane at 200 pixels.
		m_SecondaryPanel.setMinWidth(200);
		m_SecondaryPanel.setPrefWidth(200);
		m_SecondaryPanel.setMaxWidth(200);
		m_SecondaryPanel.setStyle(m_SecondaryPanel.getStyle() + ";-fx-border-width: 1;-fx-border-color: black;-fx-border-style: solid;");
		
		SetPrimaryPaneContent(m_PrimaryPanel);
		SetSecondaryPaneContent(m_SecondaryPanel);

		List<String> pIds = new ArrayList<String>();
		// Runs for i from 1 to 4, which gives the ids "1", "2", "3" and "4".
		for(int i = 1; i < 5; ++i)
		{
			pIds.add("" + i);
		}
		m_ControlPanel.SetProblems(pIds);

		return true;
	}
	
	public void SetBackgroundImage(String imagePath)
	{
		ShowImage(m_PrimaryPanel, imagePath);
	}
	
	public void SetSecondaryBackgroundImage(String imagePath)
	{
		ShowImage(m_SecondaryPanel, imagePath);
	}
	
	/**
	 * Shows the image as the only content of the pane. Relative paths are resolved under the data
	 * directory's Resources folder; absolute ones are taken as they are.
	 */
	protected void ShowImage(Pane pane, String imagePath)
	{
		if(!MiscFuncs.IsAbsolutePath(imagePath)){
			// For example, bg.png with m_DataDir /d becomes the URL form of /d/Resources/bg.png.
			imagePath = MiscFuncs.PathToURL(m_DataDir + "/Resources/" + imagePath);
		}
		ImageCache imageCache = PluginInstance.s_ImageCache;
		// setAll replaces the previous image instead of stacking a new one on top.
		pane.getChildren().setAll(new ImageView(imageCache.GetImage(imagePath)));
	}
	
	public void EnableExamples(boolean bEnable)
	{
		 m_ControlPanel.EnableExamples(bEnable);
	}
	
	public void SetController(UiOverviewController ctrl){
		m_Controller = ctrl;
	}
	
	public void EnableProblemInput(boolean bEnable)
	{
		EnableProblemInput(bEnable, 0);
	}
	
	public void EnableProblemInput(boolean bEnable, int iDelayMs)
	{
		m_InputEnabler.Enable(bEnable, iDelayMs);
	}
	
	public void SetScratchText(String text, int iPageNum, int iLineNum)
	{
		m_ScratchPanel.SetText(text, iPageNum, iLineNum);
	}
	
	public void ClearScratch(int iPageNum)
	{
		m_ScratchPanel.ClearScratch(iPageNum);
	}
}
