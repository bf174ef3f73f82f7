/*
 * Lesson view for the linked-list plugin: the primary pane stacks one ListPanel per scenario state
 * space, and the secondary pane holds the OperationPanel with the command input. SetProblemSet
 * must be called before Init, which lists the problem ids in the control panel. Each SetModel call
 * passes the model's operation sequence to the operation panel, then syncs every list panel to its
 * state space, rebuilding the panels only when the scenario count changes. Command text, templates
 * and button enabling go to the operation panel, while highlighting and node positioning go to the
 * list panels.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.WebViewWindow;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import ilist.model.LinkedListModel;
import ilist.model.StateSpace;
import ilist.problem.Problem;
import ilist.problem.ProblemSet;
import ilist.problem.Scenario;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class LinkedListView extends LessonView {
	
	private LinkedListModel m_Model = null;
	private ProblemSet problems = null;
	private GridPane m_ListPanelContainer;
	private OperationPanel m_OperationPanel;
	/**
	 * Index i holds the panel for state space i of the model; the sync, highlight and positioning
	 * code rely on this order.
	 */
	private Vector<ListPanel> listPanels;
	
	@Override
    public boolean Init() {
		super.Init((LessonController) m_Controller, (LessonController) m_Controller);
		
		m_OperationPanel = new OperationPanel((LinkedListController)m_Controller);
		m_OperationPanel.setMinWidth(200.0);
		m_OperationPanel.setPrefWidth(200.0);
		m_OperationPanel.setMaxWidth(400.0);

		m_ListPanelContainer = new GridPane();
		m_ListPanelContainer.setStyle("-fx-background-color: CCEECC;");
		m_ListPanelContainer.setMinWidth(200.0);
		m_ListPanelContainer.setPrefWidth(1000.0);
		m_ListPanelContainer.getColumnConstraints().clear();
		ColumnConstraints lpContainerCol1 = new ColumnConstraints();
		lpContainerCol1.setPercentWidth(100);
		m_ListPanelContainer.getColumnConstraints().add(lpContainerCol1);
		
		listPanels = new Vector<>();
		
		// Registers the command panel as a control whose input is enabled or disabled together
		// with the lesson.
		AddInputEnabledControl(m_OperationPanel.commandPanel);

		SetPrimaryPaneContent(m_ListPanelContainer);
		SetSecondaryPaneContent(m_OperationPanel);
		
		List<String> pIds = new ArrayList<String>();
		// Relies on SetProblemSet having been called; the ids reach the control panel in the
		// problem set's iteration order.
		for( Problem p:problems){
			pIds.add(p.getId());
		}
		m_ControlPanel.SetProblems(pIds);

		return true;
	}
	

	public void SetProblemSet(ProblemSet p){
		problems = p;
	}
	
    public Class<?> commandPanelClass()  { return m_OperationPanel.commandPanelClass(); }

	private void setNodeInitLocations(){
		// Scenario i's initial node locations go to panel i, so the panels must already be built
		// for the current problem's scenarios.
		Vector<Scenario> scenarios = m_Model.getProblem().getScenarios();
		for( int i = 0; i<scenarios.size();i++){
			Map<String, Point> locations = scenarios.elementAt(i).getInitLocations();
			listPanels.elementAt(i).SetNodeLocations(locations);
		}
	}
	
	public void SetBackgroundImage(String imagePath) {
		for (ListPanel lp : listPanels) {
			lp.SetBackgroundImage(imagePath);
		}
	}
	/*
	 * Edit the state of ListPanels or create new ListPanel according to states contained in the model
	 * Currently all ListPanels are stacked according to their total number.
	 */
	private void updateListPanelView() {
		
		// get number of scenarios and listpanel
		int numScenarios = m_Model.getStateSpaces().size();
		int numPanels = listPanels.size();
		
		// if mismatch then create new listpanel for the existing scenarios
		if (numScenarios != listPanels.size()) {
			
			// remove everything
			listPanels.clear();
			numPanels = 0;
			m_ListPanelContainer.getChildren().clear();
			m_ListPanelContainer.getRowConstraints().clear();
			
			// fix new number of scenarios
			while (numPanels < numScenarios) {
				++numPanels;
				// create new listpanel
				ListPanel lp = new ListPanel(0, m_Model.getStateSpaces().elementAt(numPanels - 1), m_DataDir);
				lp.SetController((LessonController) m_Controller);
				lp.setStyle(lp.getStyle() + ";-fx-border-width: 1;-fx-border-color: black;-fx-border-style: solid;");
				listPanels.add(lp);
				lp.SetBackgroundImage("Resources/LinkedList/StandardBackground.png");
				// set visual attributes
			    RowConstraints lpContainerRow = new RowConstraints();
			    // Each row gets an equal whole-number share of the height, e.g. 3 scenarios give
			    // rows of 33 percent each.
			    lpContainerRow.setPercentHeight(100 / numScenarios);
			    m_ListPanelContainer.getRowConstraints().add(lpContainerRow);
			    m_ListPanelContainer.add(lp, 0, numPanels - 1);
			}
			// With several scenarios the panels are labelled "1", "2" and so on from the top; a
			// single panel shows no label.
			if (numScenarios > 1) {
				// set label for each of the panels with a scenario number
				for (int i = 0; i < numScenarios; ++i) {
					ListPanel lp = listPanels.elementAt(i);
					lp.SetScenarioLabel(Integer.toString(i+1));
				}
			}
			else if (numScenarios == 1) {
				// single scenario -> set no label
				listPanels.firstElement().SetScenarioLabel(null);			
			}
		}
		// sync state to listpanel
		Vector<StateSpace> ss = m_Model.getStateSpaces();
		// State is synced on every call, whether or not the panels were rebuilt, so they always
		// show the model's latest states.
		for (int i = 0, n = ss.size(); i < n; ++i) {
			StateSpace s = ss.elementAt(i);
			ListPanel lp = listPanels.elementAt(i);
			lp.SyncToSpace(s);			
		}
	}

	public String getCommandText() {
		return m_OperationPanel.getCommandText();
	}

	public void setCommandText(String text) {
        m_OperationPanel.setCommandText(text);
	}
	
	public void restoreCommandText() {
        m_OperationPanel.restoreCommandText();
	}
	
	public void showTemplates() {
		m_OperationPanel.showTemplates();
	}
	
	public void enableUndo(boolean enabled) {
		m_OperationPanel.enableUndo(enabled);
	}
	
	public void enableRedo(boolean enabled) {
		m_OperationPanel.enableRedo(enabled);
	}

	public void enableExecute(boolean enabled) {
		m_OperationPanel.enableExecute(enabled);
	}

	public String getCommandInterfaceType() {
		return m_OperationPanel.getCommandInterfaceType();
	}
 
	public void SetModel(LinkedListModel model) {
		if (model != null 
				&& (m_Model == null || (m_Model.getProblem() != model.getProblem()))) {
			Problem prob = model.getProblem();
			if (prob != null) {
				m_ScratchPanel.SetText(prob.getText(), 0, 0);
				m_OperationPanel.setCommandInterface(model.getProblem().getCommandInterface());
				m_OperationPanel.setCommandText(null);
			}
		}
		m_Model = model;
		// Runs for every model, including one with the same problem, so the operation list and
		// panels follow each model change.
		m_OperationPanel.updateView(model.getOperationSequence());		
		updateListPanelView();
	}

	public void rearrangeContent() {
		setNodeInitLocations();
	}
	
	@Override
	public void HighlightNode(String nodeId, boolean bSet, boolean bPulse, boolean bSize, boolean bBrightness) {
		super.HighlightNode(nodeId, bSet, bPulse, bSize, bBrightness);
		// find listpanel that has this nodeid
		for (ListPanel lp : listPanels) {
			// A node whose text appears in several panels is highlighted in every one of them.
			if (lp.ContainsNodeText(nodeId)) {
				lp.HighlightNodeByText(nodeId, bSet, bPulse, bSize, bBrightness);
			}
		}
		return;
	}
	
	
	public void SetNodePositionByValue( String nodeVal, int iPanelId, int iX, int iY)
	{
		// An out-of-range panel id, such as -1, applies the position to every panel instead.
		if(iPanelId<0 || iPanelId>=listPanels.size()){
			//do it to all list panel
			for(int i = 0; i<listPanels.size(); i ++ ) {
				ListPanel panel = listPanels.get(i);
				if(panel!=null)
					panel.SetNodePositionByValue(nodeVal, iX, iY);
			}
			return;
		}
		ListPanel panel = listPanels.get(iPanelId);
		panel.SetNodePositionByValue(nodeVal, iX, iY);
	}

	public void OnCommandTextAccepted() {
		m_OperationPanel.OnCommandTextAccepted();
	}


	@Override
	protected void OnLessonFirstUse() {
		UserControlInfo controlInfo = ((LessonController) m_Controller).GetUser().GetUserControlInfo();
		// The analogy splash page is shown only when the user's analogies setting is the pop-up analogy.
		if (controlInfo.analogies == UserControlInfo.Analogies_PopupAnalogy) {
			// First use of the lesson, authored to use the movie line analogy:
			WebViewWindow wvw = new WebViewWindow();
			String url = MiscFuncs.PathToURL(m_DataDir + "/Resources/LinkedList/AnalogySplash/Analogy1/MovieLineAnalogy.html");
			// The window is shown only when it initializes from the page URL.
			if (wvw.Init(url, "Welcome")) {
				wvw.Show();
			}
		}
		
	}
}
