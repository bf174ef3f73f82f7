/*
 * Holds one step of the graph: its id, name, display position, the actions it runs and its
 * outgoing transitions. Transitions are keyed by destination step id. CreateActionDefinition hands
 * out action ids unique within this step, but the caller must add the result to X_Actions itself.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition;

import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.util.ArrayList;
import java.util.List;

public class WoeStepDefinition extends XConfig
{
	public int X_Id = 0;
	public String X_Name = "";
	public int X_DisplayX = 0;
	public int X_DisplayY = 0;
	 
	// children
	public List<ActionDefinition> X_Actions = new ArrayList<ActionDefinition>();
	public List<WoeTransitionDefinition> X_Transitions = new ArrayList<WoeTransitionDefinition>();

	//-------------------------------------------------------------------------

	public WoeTransitionDefinition FindTransition(int iDestId)
	{
		// Returns the first transition whose destination matches, or null.
		for (WoeTransitionDefinition wtd: X_Transitions)
		{
			if (wtd.X_DestId == iDestId) return wtd;
		}
		
		return null;
	}

	//-------------------------------------------------------------------------

	public void AddTransition(int iNodeId)
	{
		// No duplicate check, so adding the same destination twice leaves FindTransition returning
		// only the first one.
		WoeTransitionDefinition wtd = new WoeTransitionDefinition();
		wtd.X_DestId = iNodeId;
		X_Transitions.add(wtd);
	}

	//-------------------------------------------------------------------------

	public ActionDefinition CreateActionDefinition()
	{
		ActionDefinition ad = new ActionDefinition();

		// determine free xml Id
		boolean bFound = true;
		// Finds the smallest id from 1 upward not used by any action in X_Actions, rescanning from
		// the start after each hit; e.g. ids 1, 2, 4 give 3.
		ad.X_ActionId = 1;
		while (bFound)
		{
			bFound = false;
			for (int i = 0; !bFound && i < X_Actions.size(); i++)
			{
				ActionDefinition cad = X_Actions.get(i);
				bFound = (cad.X_ActionId == ad.X_ActionId);
			}
			
			if (bFound) ad.X_ActionId++;
		}
		
		// The new action is not added to X_Actions, so a second call before adding it yields the
		// same id.
		return ad;
	}
}
