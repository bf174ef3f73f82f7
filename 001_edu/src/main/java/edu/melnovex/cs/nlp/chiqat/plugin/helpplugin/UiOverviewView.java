package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.ui.graph.ImageCache;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Custom view for the help overview lesson.
 * See @PluginViewFx for more details
 *
 */
public class UiOverviewView extends LessonView
{
	/** The primary panel onto which we draw our layers */
	protected Pane m_PrimaryPanel = null;

	/** The secondary panel for drawing */
	protected Pane m_SecondaryPanel = null;


	// -------------------------------------------Setup------------------------------------

	/**
	 * Default constructor.
	 */
	public UiOverviewView()
	{

	}

	/**
	 * Initializes this instance.
	 */
	@Override
	public boolean Init()
	{
		// The same controller fills both controller roles of the base view, so SetController must
		// run before Init.
		super.Init( ( LessonController )m_Controller, ( LessonController )m_Controller );

		m_PrimaryPanel = new Pane();
		// A large preferred size so the primary panel can hold full background layers.
		m_PrimaryPanel.setPrefSize( 2000, 2000 );
		// The border style is appended after any existing style instead of replacing it.
		m_PrimaryPanel.setStyle( m_PrimaryPanel.getStyle() + ";-fx-border-width: " + ( 1 ) + ";-fx-border-color: black;-fx-border-style: solid;" );

		m_SecondaryPanel = new Pane();
		// Min, preferred and max width are all 200, fixing the secondary panel's width.
		m_SecondaryPanel.setMinWidth( 200 );
		m_SecondaryPanel.setPrefWidth( 200 );
		m_SecondaryPanel.setMaxWidth( 200 );
		m_SecondaryPanel.setStyle( m_SecondaryPanel.getStyle() + ";-fx-border-width: " + ( 1 ) + ";-fx-border-color: black;-fx-border-style: solid;" );

		SetPrimaryPaneContent( m_PrimaryPanel );
		SetSecondaryPaneContent( m_SecondaryPanel );

		
		List<String> pIds = new ArrayList<String>();
		// Registers problem ids "1" to "4"; the upper bound 5 is exclusive.
		for( int i = 1; i < 5 ; i++ )
			pIds.add( i + "" );
		
		m_ControlPanel.SetProblems( pIds );

		return ( true );
	}

	/**
	 * Sets the background image layer.
	 * @param imagePath The path to the image to load.
	 */
	public void SetBackgroundImage( String imagePath )
	{
		if ( !MiscFuncs.IsAbsolutePath( imagePath ) )
		{
			imagePath = "file://" + m_DataDir + "/Resources/" + imagePath;
		}
		ImageCache imageCache = PluginInstance.s_ImageCache;
	}
	
	/**
	 * Sets the background image layer.
	 * @param imagePath The path to the image to load.
	 */
	public void SetSecondaryBackgroundImage( String imagePath )
	{
		if ( !MiscFuncs.IsAbsolutePath( imagePath ) )
		{
			// Same resolution rule as the primary background.
			imagePath = "file://" + m_DataDir + "/Resources/" + imagePath;
		}
		ImageCache imageCache = PluginInstance.s_ImageCache;
	}

	/**
	 * Enables or disables the example button.
	 *
	 * @param bEnable	-	Whether to enable or disable the example button.
	 */
	@Override
	public void EnableExamples( boolean bEnable )
	{
		m_ControlPanel.EnableExamples( bEnable );
	}

	/**
	 * Sets this view's controller.
	 *
	 * @param ctrl - The view's controller.
	 */
	public void SetController( UiOverviewController ctrl )
	{
		m_Controller = ctrl;
	}

	/**
	 *Enable and disable the problem input fields, and the scratch pane.
	 *
	 * @param bEnable	-	Whether to enable the problem input fields.
	 */
	@Override
	public void EnableProblemInput( boolean bEnable )
	{
		EnableProblemInput( bEnable, 0 );
	}

	/**
	 *Enable and disable the problem input fields, and the scratch pane.
	 *
	 * @param bEnable	-	Whether to enable the problem input fields.
	 * @param iDelayMs	-	The number of milliseconds to delay before enabling the input fields.
	 */
	@Override
	public void EnableProblemInput( boolean bEnable, int iDelayMs )
	{
		// A delay of 0 applies the change at once.
		m_InputEnabler.Enable( bEnable, iDelayMs );
	}

	/**
	 * Sets the textual content of the scratch pane.
	 *
	 * @param text	-	The text to put in the scratch pane.
	 */
	@Override
	public void SetScratchText( String text, int iPageNum, int iLineNum )
	{
		m_ScratchPanel.SetText( text, iPageNum, iLineNum );
	}

	/**
	 * Clears the scratch pane (if any)
	 * @param iPageNum The page number
	 */
	@Override
	public void ClearScratch( int iPageNum )
	{
		m_ScratchPanel.ClearScratch( iPageNum );
	}
}
