/*
 * Shows a lesson as one ListPanel per model state space, stacked in a single-column grid in the
 * primary pane, with an OperationPanel in the secondary pane. Most command methods only forward to
 * the OperationPanel. SetProblemSet must be called before Init, because Init walks the problem
 * list to fill the control panel. After that, SetModel drives every update: on a new problem it
 * resets the scratch text and the command interface. It then refreshes the operation list and
 * rebuilds or resyncs the list panels.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonController;
import edu.melnovex.cs.nlp.chiqat.lessontoolbox.LessonView;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;
import edu.melnovex.cs.nlp.chiqat.server.api.structs.UserControlInfo;

import itree.model.BinarySearchTreeModel;
import itree.model.StateSpace;
import itree.problem.Problem;
import itree.problem.ProblemSet;
import itree.problem.Scenario;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

/**
 * The View class of the Binary Search Tree Plugin's MVC structure.
 */

public class BinarySearchTreeView extends LessonView
{
	/**
	 * Null until the first SetModel; updateListPanelView and setNodeInitLocations read it, so they
	 * must run only after a model is set.
	 */
	public BinarySearchTreeModel m_Model = null;
	
	/**
	 * Init iterates this list, so a null list at Init time throws NullPointerException.
	 */
	public ProblemSet problems = null;
	
	// The container panel that holds individual List Panels, one for each animation scenario
	private GridPane m_ListPanelContainer;
	
	// A container panel for controlling lesson operations,
	// placed in the secondary pane of the plugin
	private OperationPanel m_OperationPanel;
	
	// Individual list panels associated with the current tree object(s).
	// There is one for each animation scenario
	private Vector<ListPanel> listPanels;
	
	/**
	 * Always returns true once both panels are built, placed and registered.
	 */
	public boolean Init()
	{
		super.Init((LessonController)m_Controller, (LessonController)m_Controller);
		
		// The following pane is for an operation panel, which is to be put in the secondary pane of the LessonView
		m_OperationPanel = new OperationPanel((BinarySearchTreeController)m_Controller);
		m_OperationPanel.setMinWidth(200.0);
		m_OperationPanel.setPrefWidth(200.0);
		m_OperationPanel.setMaxWidth(400.0);
		
		m_ListPanelContainer = new GridPane();
		m_ListPanelContainer.setStyle("-fx-background-color: CCEECC;");
		
		m_ListPanelContainer.setMinWidth(200.0);
		m_ListPanelContainer.setPrefWidth(1000.0);
		
		// One column at 100 percent, so each list panel spans the whole width and only rows divide
		// the space.
		m_ListPanelContainer.getColumnConstraints().clear();
		
		ColumnConstraints lpContainerCol1 = new ColumnConstraints();
		 
		lpContainerCol1.setPercentWidth(100);
		m_ListPanelContainer.getColumnConstraints().add(lpContainerCol1);  // first column 
		 
		listPanels = new Vector<ListPanel>();

		AddInputEnabledControl(m_OperationPanel.commandPanel);
		
		// These two lines put the list panel container into the primary pane, and the operation panel into the
		//	secondary pane of the LessonView of the plugin
		SetPrimaryPaneContent(m_ListPanelContainer);
		SetSecondaryPaneContent(m_OperationPanel);
		
		// Problem ids are passed to the control panel in the order the ProblemSet iterates them.
		List<String> pIds = new ArrayList<String>();
				
		for (Problem p : problems) {
			pIds.add(p.getId());
		}
		m_ControlPanel.SetProblems(pIds);
		
		return true;
	}

	public void SetProblemSet(ProblemSet p) {
		problems = p;
	}
	
	public Class<?> commandPanelClass()
	{
		return m_OperationPanel.commandPanelClass();
	}
	
	private void setNodeInitLocations()
	{
		// Scenario i is paired with list panel i by index, so there must be at least as many
		// panels as scenarios or elementAt throws.
		Vector<Scenario> scenarios = m_Model.getProblem().getScenarios();
		for (int i = 0; i < scenarios.size(); i++)
		{
			Map<String, Point> locations = scenarios.elementAt(i).getInitLocations();
			listPanels.elementAt(i).SetNodeLocations(locations);
		}
	}

	/**
	 * Only panels that already exist change; panels built later by updateListPanelView get the
	 * standard background instead.
	 */
	public void SetBackgroundImage(String imagePath)
	{
		for (ListPanel lp : listPanels)
		{
			lp.SetBackgroundImage(imagePath);
		}
	}
	
	private void updateListPanelView()
	{
		// Make sure the number of list panels matches what's provided by the model
		int numScenarios = m_Model.getStateSpaces().size();
		int numPanels = listPanels.size();
		
		// Panels are rebuilt only when the count changes. With an equal count the existing panels
		// are kept and only resynced below. A rebuild discards every panel, grid child and row
		// constraint.
		if (numScenarios != listPanels.size())
		{
			listPanels.clear();
			numPanels = 0;
			
			m_ListPanelContainer.getChildren().clear();
			m_ListPanelContainer.getRowConstraints().clear();
			
			while (numPanels < numScenarios)
			{
				numPanels++;
				
				// numPanels is incremented first, so numPanels - 1 is the zero-based index of the
				// state space and of the grid row.
				ListPanel lp = new ListPanel(0, m_Model.getStateSpaces().elementAt(numPanels - 1), m_DataDir);
				
				lp.SetController((LessonController)m_Controller);
				
				lp.setStyle(lp.getStyle() + ";-fx-border-width: 1;-fx-border-color: black;-fx-border-style: solid;");
				
				listPanels.add(lp);

				lp.SetBackgroundImage("Resources/LinkedList/StandardBackground.png");
				
				RowConstraints lpContainerRow = new RowConstraints();
				
				// Integer division: with 3 scenarios each row gets 33 percent, which totals 99.
				lpContainerRow.setPercentHeight(100/numScenarios);
				m_ListPanelContainer.getRowConstraints().add(lpContainerRow);
				
				m_ListPanelContainer.add(lp, 0, numPanels - 1);
			}
			
			// Panels are labelled "1", "2", … only when there are several; a lone panel gets a
			// null label; with zero panels nothing is labelled.
			if (numScenarios > 1)
			{
				for (int i = 0; i < numScenarios; i++)
				{
					ListPanel lp = listPanels.elementAt(i);
					lp.SetScenarioLabel(Integer.toString(i+1));
				}
			}
			else if (numScenarios == 1)
			{
				listPanels.firstElement().SetScenarioLabel(null);
			}
		}
		
		// After a rebuild the counts match, so each state space syncs into the panel with the same
		// index.
		Vector<StateSpace> ss = m_Model.getStateSpaces();
		int n = ss.size();
		for (int i = 0; i < n; i++) 
		{
			StateSpace s = ss.elementAt(i);
			ListPanel lp = listPanels.elementAt(i);
			lp.SyncToSpace(s);
		}
	}
	
	public String getCommandText()
	{
		return m_OperationPanel.getCommandText();
	}
	
	public void setCommandText(String text)
	{
		m_OperationPanel.setCommandText(text);
	}

	public void restoreCommandText()
	{
		m_OperationPanel.restoreCommandText();
	}
	
	public void showTemplates()
	{
		m_OperationPanel.showTemplates();
	}
	
	public void enableUndo(boolean enabled)
	{
		m_OperationPanel.enableUndo(enabled);
	}

	public void enableRedo(boolean enabled)
	{
		m_OperationPanel.enableRedo(enabled);
	}

	public void enableExecute(boolean enabled)
	{
		m_OperationPanel.enableExecute(enabled);
	}
	
    public String getCommandInterfaceType() 
    {
    	return m_OperationPanel.getCommandInterfaceType();
    }
    
	public void SetModel(BinarySearchTreeModel model) 
	{
		// The problem is compared by reference, so calling again with the same Problem object
		// keeps the user's command text and scratch text.
		if (model != null && (m_Model == null || m_Model.getProblem() != model.getProblem()))
		{
			Problem prob = model.getProblem();
			if (prob != null)
			{
				m_ScratchPanel.SetText(prob.getText(), 0, 0);
				m_OperationPanel.setCommandInterface(model.getProblem().getCommandInterface());
				m_OperationPanel.setCommandText(null);
			}
		}
		m_Model = model;
		// model must be non-null here; a null model skips the block above but fails on this call.
		m_OperationPanel.updateView(model.getOperationSequence());
		
		updateListPanelView();
	}
	
	/**
	 * Only reapplies each scenario's initial node locations from the current model's problem.
	 */
	public void rearrangeContent()
	{
		setNodeInitLocations();
	}
	
	@Override
	public void HighlightNode(String nodeId, boolean bSet, boolean bPulse, boolean bSize, boolean bBrightness)
	{
		// The base view highlights first; then every list panel holding a node with this text
		// highlights it too.
		super.HighlightNode(nodeId, bSet, bPulse, bSize, bBrightness);
		
		for (ListPanel lp : listPanels)
		{
			if (lp.ContainsNodeText(nodeId))
			{
				lp.HighlightNodeByText(nodeId, bSet, bPulse, bSize, bBrightness);
			}
		}
	}
	
	public void SetNodePositionByValue(String nodeVal, int iPanelId, int iX, int iY)
	{
		// An index in range targets one panel; any other index, e.g. -1, applies the position to
		// every panel.
		if((iPanelId >= 0) && (iPanelId < listPanels.size()))
		{
			ListPanel panel = listPanels.get(iPanelId); 
			panel.SetNodePositionByValue(nodeVal, iX, iY);
		}
		else
		{
			for(int i=0; i<listPanels.size(); i++)
			{
				ListPanel panel = listPanels.get(i); 
				if(panel != null)
					panel.SetNodePositionByValue(nodeVal, iX, iY);
			}
		}
	}

	public void OnCommandTextAccepted()
	{
		m_OperationPanel.OnCommandTextAccepted();
	}

	protected void OnLessonFirstUse()
	{
		UserControlInfo controlInfo = ((LessonController)m_Controller).GetUser().GetUserControlInfo();
		
		if(controlInfo.analogies == UserControlInfo.Analogies_PopupAnalogy)
		{
		}
	}
}
