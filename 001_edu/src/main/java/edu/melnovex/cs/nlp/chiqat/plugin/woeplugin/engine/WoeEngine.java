package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine;

import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;

import java.util.List;

/**
 * Holds one editable WOE definition and at most one executor that plays it to a fixed plugin and
 * controller.
 */
public class WoeEngine
{
	// The definition of the WOE we are working with
	protected WoeDefinition m_Definition = null;
	
	// Static reference
	protected static WoeEngine s_Singleton = null;
	
	// Current process running through definition
	protected EngineExecutor m_Execution = null;

	// Reference to infrastructure
	protected BasePluginInstance m_PluginInstance = null;
	
	// The plugin/controller we are going to be playing to.
	protected String m_PlaybackPluginId = "";
	protected String m_PlaybackControllerId = "";
	
	public WoeEngine(String playbackPluginId, String playbackControllerId, BasePluginInstance inst)
	{
		m_PlaybackPluginId = playbackPluginId;
		m_PlaybackControllerId = playbackControllerId;
		m_PluginInstance = inst;
	}
	
	/**
	 * Create a new WOE definition with one step
	 */
	public boolean CreateNewWoe()
	{
		m_Definition = new WoeDefinition();
		
		AddStep();

		return true;
	}
	
	/**
	 * Load a given WOE
	 * @param path
	 * @return
	 */
	public boolean LoadWoe(String path)
	{
		m_Definition = new WoeDefinition();
		// A failed load leaves the engine with no definition, so Play and Save both return false
		// until a WOE is loaded again.
		if (!m_Definition.Load(path))
			m_Definition = null;

		if (m_Definition != null)
			return true;
		
		return false;
	}
	
	/**
	 * Save the WOE to a given path
	 * @param path
	 * @return
	 */
	public boolean SaveWoe(String path)
	{
		if (m_Definition != null)
			return m_Definition.Save(path);
		
		return false;
	}
	
	/**
	 * Save the WOE to the current path
	 * @return
	 */
	public boolean SaveWoe()
	{
		if (m_Definition != null)
			return m_Definition.Save();
		
		return false;
	}
	
	/**
	 * Play the WOE
	 */
	public boolean Play()
	{
		boolean bSuccess = false;
		
		if (m_Definition != null)
		{
			// Only one playback runs at a time; any earlier executor is shut down before a new one
			// starts.
			if (m_Execution != null)
				m_Execution.Shutdown(false);
			
			m_Execution = new EngineExecutor(m_Definition, m_PluginInstance, m_PlaybackPluginId, m_PlaybackControllerId);
			m_Execution.Start();
			bSuccess = true;
		}
		
		return bSuccess;
	}
	
	/**
	 * Stop the playback of the WOE
	 */
	public boolean Stop()
	{
		boolean bSuccess = false;
		if (m_Definition != null)
		{
			if (m_Execution != null)
			{
				m_Execution.Shutdown(false);
				m_Execution = null;
				
				// Stopping also drops the definition, so Play fails until a WOE is created or
				// loaded again.
				m_Definition = null;
				bSuccess = true;
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Get the actions at the current step
	 * @return
	 */
	public List<ActionDefinition> GetCurrentActions()
	{
		if (m_Definition != null && m_Execution != null)
		{
			// Returns null if the executor's current step id is not in the definition, for example
			// -1 after playback ends.
			WoeStepDefinition step = GetCurrentStep();
			return (step != null) ? step.X_Actions : null;
		}
		
		return null;
	}
	
	/**
	 * Get the current woe step definition
	 * @return
	 */
	protected WoeStepDefinition GetCurrentStep()
	{
		return (m_Execution!= null) ? m_Execution.GetCurrentStep() : null;
	}
	
	/**
	 * Get the step with the given id
	 * @param iId
	 * @return
	 */
	public WoeStepDefinition GetStep(int iId)
	{
		// Throws if no definition is loaded, as do AddStep and RemoveStep.
		for (WoeStepDefinition wsd : m_Definition.X_Steps)
		{
			if (wsd.X_Id == iId)
				return wsd;
		}
		
		return null;	
	}
	
	/**
	 * Add a step to the given WOE
	 * @return
	 */
	public WoeStepDefinition AddStep()
	{
		return m_Definition.AddStep();
	}
	
	/**
	 * Get the WOE definition reference
	 * @return
	 */
	public WoeDefinition GetDefinition()
	{
		return m_Definition;
	}
	
	/**
	 * Remove the step with the given id
	 * @param iId
	 * @return
	 */
	public boolean RemoveStep(int iId)
	{
		for (int i = 0; i < m_Definition.X_Steps.size(); ++i)
		{
			if (m_Definition.X_Steps.get(i).X_Id == iId)
			{
				// Only the first step with a matching id is removed; transitions that point to it
				// are left unchanged.
				m_Definition.X_Steps.remove(i);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Called from PlaybackView to indicate stimulus received
	 * @param iResponse
	 */
	public void OnStudentResponse(int iResponse)
	{
		// Responses that arrive when nothing is playing are dropped.
		if (m_Execution != null)
		{
			m_Execution.SetStimulus(iResponse);
		}
	}
	
	public String GetPlaybackPluginId()
	{
		return m_PlaybackPluginId;
	}
	
	public String GetPlaybackControllerId()
	{
		return m_PlaybackControllerId;
	}
}
