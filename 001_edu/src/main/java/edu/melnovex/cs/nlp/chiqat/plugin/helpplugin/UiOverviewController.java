package edu.melnovex.cs.nlp.chiqat.plugin.helpplugin;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.PlayWoeMsg;
import edu.melnovex.cs.nlp.chiqat.framework.messages.User;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.IInputInterface;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;

/**
 * The controller for the user interface overview screen.
 * The controller manages the user interaction between the UI and the rest of the system
 *
 */
public class UiOverviewController extends LessonController implements EventHandler<ActionEvent>, IInputInterface
{
	//----------------------------------------------Setup------------------------------

	/**
	 * Default constructor.
	 */
	public UiOverviewController( BasePluginInstance inst, String controllerId )
	{
		super( inst, controllerId );
	}

	/**
	 * Updates the user data on this view.
	 *
	 * @param user - The user to set.
	 */
	public void SetUser( User user )
	{
		m_User = user;
	}

	/**
	 * Sets the view, and its corresponding user interface data.  You must call this to use the view.
	 *
	 * @param v - The view to wrap.
	 */
	public void RegisterView( UiOverviewView v )
	{
		m_View = v;
	}

	/**
	 * Handles user interface events.
	 *
	 * @param e	-	The user interface event to handle.
	 */
	@Override
	public void handle( ActionEvent e )
	{
		String com = "";
		if ( e.getSource() instanceof Button )
		{
			// The control's id serves as the command name; a source with no id leaves com null.
			com = ( ( Button )e.getSource() ).getId();
		}
		else if ( e.getSource() instanceof MenuItem )
		{
			MenuItem item = ( MenuItem )e.getSource();
			com = item.getId();
		}
		else if ( e.getSource() instanceof TextField )
		{
			TextField tf = ( TextField )e.getSource();
			com = tf.getId();
		}

		System.currentTimeMillis();

		m_User.getSession();
	}

	/**
	 * Occurs when the problem id has changed.
	 * Override this to provide custom functionality.
	 *
	 * @param newPid The new problem id.
	 */
	@Override
	public void OnSetProblem( String newPid )
	{
		super.OnSetProblem( newPid );
	}

	/**
	 * Occurs when an example is being viewed
	 */
	@Override
	public void OnExample()
	{

	}

	/**
	 * Occurs when an answer is submitted
	 */
	@Override
	public void OnSubmit()
	{

	}

	/**
	 * Occurs when the problem is restarted
	 */
	@Override
	public void OnRestart()
	{

	}

	/**
	 * Executes the special command, and if it is a special command, does not broadcast the client event.
	 *
	 * @param commandText - The text of the command.
	 * @return Whether this command has been handled or it should be sent out to the pedagogical modules.
	 */
	private boolean ExecuteSpecialCommand( String commandText )
	{
		boolean bSuccess = false;

		// Requires at least one character after the "::" prefix, so "::" alone is rejected.
		if ( commandText.startsWith( "::" ) && commandText.length() > 2 )
		{
			String strippedCmd = commandText.substring( 2, commandText.length() );
			// The text after the prefix is read as a query string, for example "cmd=Print&msg=hi"
			// gives keys cmd and msg.
			Map<String, String> args = MiscFuncs.ParseQueryString( strippedCmd );
			if ( args.size() > 0 )
			{
				ExecuteSpecialCommand( args );
				bSuccess = true;
			}
		}

		// This assignment overrides the result above, so the method returns false on every path.
		bSuccess = false;

		return ( bSuccess );
	}

	/**
	 * Executes the special command, and if it is a special command, does not broadcast the client event.
	 *
	 * @param args - The query string arguments within the command.
	 */
	private void ExecuteSpecialCommand( Map<String, String> args )
	{
		if ( args.containsKey( "cmd" ) )
		{
			String cmd = args.get( "cmd" );

			// Stays -1 when no statespace key is given.
			int iStateSpaceId = -1;
			if ( args.containsKey( "statespace" ) )
			{
				iStateSpaceId = MiscFuncs.IntTryParse( args.get( "statespace" ) );
			}

			switch ( cmd )
			{
			case "Print":
				if ( args.containsKey( "msg" ) )
				{
					String msg = args.get( "msg" );
					System.out.println( "Special Comand: " + msg );
				}
				break;

			case "MoveNode":
				if ( args.containsKey( "x" ) && args.containsKey( "y" ) )
				{
					int iX = MiscFuncs.IntTryParse( args.get( "x" ) );
					int iY = MiscFuncs.IntTryParse( args.get( "y" ) );
					// Coordinates must both be positive; zero or negative values skip the move.
					if ( iX > 0 && iY > 0 && args.containsKey( "val" ) )
					{
						String s = args.get( "val" );
					}
				}
				break;

			case "Operation":
				if ( args.containsKey( "data" ) )
				{
					String dataStr = args.get( "data" );
					// Recording defaults to on; only a record value equal to "false", ignoring
					// case, turns it off.
					boolean bRecord = !args.containsKey( "record" ) || !( args.get( "record" ).compareToIgnoreCase( "false" ) == 0 );
				}
				break;
			case "BlockOperation":
				{
					// Unlike Operation, the data key is not checked, so a missing one makes the
					// replace below throw NullPointerException.
					String dataStr = args.get( "data" );
					boolean bRecord = !args.containsKey( "record" ) || !( args.get( "record" ).compareToIgnoreCase( "false" ) == 0 );
	
					// Each semicolon gets a newline after it, for example "a;b" becomes "a;\nb".
					dataStr = dataStr.replace( ";", ";\n" );
				}
				break;
			case "SetBackgroundImage":
				if ( args.containsKey( "path" ) )
				{
					String s = args.get( "path" );
				}
				break;
			}
		}
	}

	public UiOverviewView GetOverviewView()
	{
		return ( UiOverviewView ) m_View;
	}

	public void OnTutorMessage()
	{

	}

	@Override
	public void EnableInput( boolean bEnable )
	{
		// A delay of 0 enables or disables input at once.
		EnableInput( bEnable, 0 );
	}

	@Override
	public void EnableInput( boolean bEnable, int iDelayMs )
	{
		( ( UiOverviewView )m_View ).EnableProblemInput( bEnable, iDelayMs );
	}

	@Override
	public void CloseLesson()
	{
		// Closing before any view is registered does nothing.
		if ( m_View != null )
		{
			m_View.Close();
		}
	}

	/**
	 * Starts the Walkthrough script to show to the user
	 */
	public void StartWalkthrough()
	{
		String woePath = "WalkThrough.woe";
		// The path is a fixed non-empty literal, so this branch always runs.
		if ( !woePath.isEmpty() )
		{
			// String.valueOf turns a missing DataDir into the text "null" instead of throwing.
			String dataRoot = String.valueOf( m_PluginInstance.m_AppDataStore.GetValue( "DataDir" ) );
			String woeDir = dataRoot + "/Resources/Help/ChiQatTutorial/";
			String woeFile = woeDir + woePath;
	
			PlayWoeMsg msg = new PlayWoeMsg();
			msg.m_FilePath = woeFile;
			msg.m_MessageId = "PlayWoe";
			// The playback target is this plugin instance and the registered view's controller, so
			// a view must be registered before this runs.
			msg.m_PlaybackInstanceId = m_PluginInstance.m_BluePrint.X_PluginInstanceId;
			msg.m_PlaybackControllerId = m_View.GetController().GetControllerId();
			m_PluginInstance.PostMessage( msg );
		}
	}

	/*
	 * Handles incoming messages.
	 *
	 * @param msg - The message to handle.
	 */
	@Override
	public void OnMessage( Message msg )
	{
		super.OnMessage( msg );

		switch (msg.m_MessageId)
		{
			case "SetBackgroundImage":
				// The message's string data is the image path; relative paths are resolved by the
				// view.
				GetOverviewView().SetBackgroundImage( msg.m_StringData );
				break;
			case "SetSecondaryBackgroundImage":
				GetOverviewView().SetSecondaryBackgroundImage( msg.m_StringData );
				break;
			default:
				break;
		}
	}

	/*
	 * Gets the lesson id. (Must be unique amongst all lesson controller instances.  A negative number indicates that the lesson is not yet assigned an id.)
	 * @return The lesson id.
	 */
	@Override
	public int GetLessonId()
	{
		// A fixed non-negative id, meaning the lesson is assigned; it must not clash with other
		// lesson controllers.
		return( 10 );
	}

}
