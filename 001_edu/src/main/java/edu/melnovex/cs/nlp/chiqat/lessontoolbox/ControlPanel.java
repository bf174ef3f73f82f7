/*
 * Lays out the Problems, Example, Restart and Submit buttons for a lesson and turns their clicks
 * into calls on the LessonController. Every button and every problem menu item routes to the
 * single handle method, which dispatches on the source's id string. The Problems button rebuilds a
 * context menu from the ids given to SetProblems, marking completed problems with a lit star and
 * locking problems according to the user's control info. The Example button is added only when the
 * user has no control info or IsWoeEnabled allows it.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.ProblemState;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

public class ControlPanel extends BorderPane implements EventHandler<ActionEvent>
{
	public LessonController m_Controller = null;
	private Button buttonDone;
	private Button buttonRestart;
	private Button buttonProblems;
	private Button m_ExampleBtn = null;
	private ContextMenu problemMenu;
	/**
	 * Must be set through SetProblems before the Problems button is used; ShowProblemMenu iterates
	 * it, and each entry must parse as an int.
	 */
	private List<String> m_ProblemIds = null;
	private Image m_LitStarImage = null;
	private Image m_DullStarImage = null;

	public ControlPanel(LessonController controller)
	{
		this.m_Controller = controller;
		this.setOpacity(1.0);
		FlowPane buttonArea = new FlowPane();
		buttonArea.setOpacity(1.0);

		buttonProblems = new Button("Problems");
		buttonProblems.setId("problems");
		buttonProblems.setOnAction(this);
		buttonArea.getChildren().add(buttonProblems);
		
		m_ExampleBtn = new Button("Example");
		m_ExampleBtn.setId("example");
		m_ExampleBtn.setOnAction(this);
		UserControlInfo info = controller.m_User.GetUserControlInfo();
		if ( info == null || info.IsWoeEnabled())
			buttonArea.getChildren().add(m_ExampleBtn);
		

		buttonRestart = new Button("Restart");
		buttonRestart.setId("restart");
		buttonRestart.setOnAction(this);
		buttonArea.getChildren().add(buttonRestart);

		buttonDone = new Button("Submit");
		buttonDone.setId("done");
		buttonDone.setOnAction(this);
		buttonArea.getChildren().add(buttonDone);
		
		this.setCenter(buttonArea);
		problemMenu = new ContextMenu();
		//Now load the images for the menu items
		String dataDir = m_Controller.GetView().GetOwner().m_AppDataStore.GetValue("DataDir");
		// Star images are read from the Resources folder under the app's DataDir value, loaded
		// once here and shared by every menu item.
		m_LitStarImage = new Image("file:" + dataDir + "/Resources/LitStar.png");
		m_DullStarImage = new Image("file:" + dataDir + "/Resources/DullStar.png");
	}
	
	public void SetProblems(List<String> problemIds)
	{
		m_ProblemIds = problemIds;
	}
	
	@Override
	public void handle(ActionEvent e)
	{
		String com = "";
		
		// TextField sources are also accepted; a source of any other type leaves com empty, which
		// matches no branch.
		if (e.getSource() instanceof Button) {
			Button btn = (Button)e.getSource();
			com = btn.getId();
		} else if (e.getSource() instanceof MenuItem) {
			MenuItem item = (MenuItem)e.getSource();

			com = item.getId();
		} else if (e.getSource() instanceof TextField) {
			TextField tf = (TextField)e.getSource();

			com = tf.getId();
		}

		if (com.equals("restart")) {
			m_Controller.OnRestart();	
		}
		else if (com.equals("done")) {
			m_Controller.OnSubmit();
		} 
		else if (com.equals("problems")) {
			this.ShowProblemMenu();
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Problem List Requested", false);
		}
		else if (com.equals("example")) {
			m_Controller.OnExample();
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Example Requested", false);
		}
		else if (com.startsWith("setProblem:")) {
			// Strips the prefix to recover the problem id, e.g. "setProblem:3" gives "3", and the
			// Example button is relabelled "Example 3".
			String newPid = com.replaceAll("setProblem:", "");
			m_Controller.OnSetProblem(newPid);
			m_ExampleBtn.setText("Example " + newPid);
			m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "New Problem Selected", false, ""+newPid);
		}
	}
	
	public void enableDone(boolean enabled) {
		buttonDone.setDisable(!enabled);
	}

	public void enableRestart(boolean enabled) {
		buttonRestart.setDisable(!enabled);
	}
	
	public void EnableExamples(boolean enabled) {
		m_ExampleBtn.setDisable(!enabled);
	}
	
	public void ShowProblemMenu()
	{
		problemMenu.getItems().clear();
		
		int iPrevProbId = -1;
		// Starting from completed lets the first problem open even under restricted access.
		int iPrevProbState = ProblemState.State_Completed;
		UserControlInfo info = this.m_Controller.m_User.GetUserControlInfo();
		
		for (String pId : m_ProblemIds)
		{
			int iProbId = Integer.parseInt(pId);
			
			MenuItem item = new MenuItem();
			item.setText("Problem " + pId);
			int iProbState = this.m_Controller.m_User.GetProblemState(this.m_Controller.GetLessonId(), iProbId);
			// Without control info, or with full problem access, every problem is open; otherwise a
			// problem opens only after the one before it is completed.
			boolean bAccessiable = info == null || info.problem_access == UserControlInfo.ProblemAccess_FullAccess || iPrevProbState == ProblemState.State_Completed;
			
			// The icon reflects this problem's own state, while access depended on the previous
			// problem's state.
			item.setGraphic(new ImageView(iProbState == ProblemState.State_Completed ? m_LitStarImage : m_DullStarImage));
			item.setOnAction(this);
			problemMenu.getItems().add(item);
			item.setId("setProblem:" + pId);
			item.setDisable(!bAccessiable);

			// The stored state is carried forward, so under restricted access a problem that is
			// not completed locks the problem after it.
			iPrevProbId = iProbId;
			iPrevProbState = iProbState;

		}
		
		problemMenu.show(buttonProblems, Side.BOTTOM, 0,0);
	}
	
	/**
	 * Enables or disables Restart and Problems together, leaving Submit and Example untouched.
	 */
	public void EnableProblemSelection(boolean bSet)
	{
		buttonRestart.setDisable(!bSet);
		buttonProblems.setDisable(!bSet);
	}
}
