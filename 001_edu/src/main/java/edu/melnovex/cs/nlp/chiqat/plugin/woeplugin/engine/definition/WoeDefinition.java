/*
 * Describes a whole step graph: its name, timestamps, the id of the root step, whether the user
 * may exit, its global events and its list of steps. Steps are created through AddStep, which
 * gives each one an id no other step in the list already uses. GetStep finds a step again by that
 * id. X_RootStep is stored only as an id, so it refers to a step through GetStep.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition;

import edu.melnovex.cs.nlp.toolbox.XConfig;

import java.util.ArrayList;
import java.util.List;

public class WoeDefinition extends XConfig
{
	public String X_Name = "";
	public int X_CreatedTime = 0;
	public int X_ModifiedTime = 0;
	public int X_RootStep = 0;  // id of the root step
	public boolean X_Exitable = true;   // user may exit at any time
	
	protected int m_iNextFreeId = 1;
	
	// children
	public List<WoeGlobalEventDefinition> X_GlobalEvents = new ArrayList<WoeGlobalEventDefinition>();
	public List<WoeStepDefinition> X_Steps = new ArrayList<WoeStepDefinition>();
	
	//-------------------------------------------------------------------------
	
	public WoeStepDefinition AddStep()
	{
		// The id is claimed by adding the step to X_Steps right after; GetNextFreeStepId on its
		// own reserves nothing, so two calls to it before an add return the same id.
		int iId = GetNextFreeStepId();
		WoeStepDefinition wsd = new WoeStepDefinition();
		wsd.X_Id = iId;
		X_Steps.add(wsd);
		
		return wsd;
	}
	
	//-------------------------------------------------------------------------
	
	public int GetNextFreeStepId()
	{
		boolean bExists = true;
		// The search starts at m_iNextFreeId and counts up, rescanning all steps after each
		// collision; e.g. start 1 with step ids 1, 2, 4 returns 3.
		int iId = m_iNextFreeId;
		while (bExists)
		{
			bExists = false;
			for (WoeStepDefinition wsd: X_Steps)
			{
				if (wsd.X_Id == iId)
				{
					bExists = true;
					iId++;
					break;
				}
			}
		}
		
		return iId;
	}
	
	//-------------------------------------------------------------------------
	
	public WoeStepDefinition GetStep(int iStep)
	{
		// Linear search; returns the first step with that id, or null when none matches.
		for (WoeStepDefinition wsd: X_Steps)
		{
			if (wsd.X_Id == iStep) return wsd;
		}
		
		return null;
	}
}
