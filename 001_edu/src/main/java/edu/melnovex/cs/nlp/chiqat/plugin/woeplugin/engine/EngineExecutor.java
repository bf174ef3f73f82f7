package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine;

import edu.melnovex.cs.nlp.chiqat.framework.Message;
import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.base.BasePluginInstance;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeGlobalEventDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeTransitionDefinition;
import edu.melnovex.cs.nlp.toolbox.ManualResetEvent;
import edu.melnovex.cs.nlp.toolbox.MiscFuncs;
import edu.melnovex.cs.nlp.toolbox.ThreadObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs one playback of a WOE on its own thread, walking steps from the root until a step yields
 * -1, and posts UI messages to the playback plugin and controller.
 */
public class EngineExecutor extends ThreadObject
{
	
	// Id of the step currently being executed
	public int m_iCurrentStep = -1;
	
	// Reference to the current WOE we are playing through
	protected WoeDefinition m_Definition = null;
	
	// Reference to the plugin instance
	protected BasePluginInstance m_PluginInst = null;
	
	// The plugin id and controller id that the engine is being displayed in
	protected String m_PlaybackPluginId = "";
	protected String m_PlaybackControllerId = "";
	
	// Student response
	protected Integer m_iStimulus = null;
	protected ManualResetEvent m_StimulusUpdatedEvt = new ManualResetEvent(false);
	
	// Wall time used to trigger timeout
	protected long m_lWoeStartTimeMs = 0;
	protected long m_lWoeEndTimeMs = 0;
	protected long m_lLastStepTimeMs = 0;
	
	// The Global Events that have been triggered
	protected Set<Integer> m_TriggeredGlobalEvents = new HashSet<>();
	
	public EngineExecutor(WoeDefinition def, BasePluginInstance pluginInst, String playbackPluginId, String playbackControllerId)
	{
		this(def, pluginInst);
		m_PlaybackPluginId = playbackPluginId;
		m_PlaybackControllerId = playbackControllerId;
	}
	
	public EngineExecutor(WoeDefinition def, BasePluginInstance pluginInst)
	{
		m_Definition = def;
		m_PluginInst = pluginInst;
	}
	
	@Override
	protected void Run()
	{		
		OnExampleStarted();
		
		PlayThroughExample();
		
		OnExampleFinished();
	}
	
	// Main logic for playing through an example
	protected void PlayThroughExample()
	{
		m_lWoeStartTimeMs = MiscFuncs.GetGmtTimeMs();
		m_lLastStepTimeMs = m_lWoeStartTimeMs;
		
		m_iCurrentStep = m_Definition.X_RootStep ;

		// Log that we started
		LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Example Started", false, m_Definition.X_Name, m_Definition.GetFileName());
		// Step id -1 ends playback; a step with no transitions, an unknown id or a failed stimulus
		// wait all return -1. A shutdown ends it too.
		while (m_iCurrentStep != -1 && !m_BeginShutdownEvt.isSet())
			m_iCurrentStep = ExecuteStep(m_iCurrentStep);
		LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Example Completed", false);
		
		m_lWoeEndTimeMs = MiscFuncs.GetGmtTimeMs();
	}

	// Go through the actions in the current WOE step
	protected int ExecuteStep(int iStepId)
	{
		int iNextStep = -1;
		
		// Check if a global event has been triggered
		WoeGlobalEventDefinition wed = GetTriggeredGlobalWoeEvent();
		if (wed != null)
			iStepId = wed.X_DestId;
		
		// Get the actual step definition
		WoeStepDefinition stepDef = m_Definition.GetStep(iStepId);
		
		// This logs m_iCurrentStep, which is the requested id, not the event's destination when a
		// global event redirected it.
		LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Executing Example Step", false, m_iCurrentStep + "");
		
		// Execute the actions of the step
		if (stepDef != null)
		{
			for (ActionDefinition actionDef : stepDef.X_Actions)
			{
				ExecuteAction(actionDef);
			}
			
			// Resets the step timeout clock before the transition is decided, so time spent
			// waiting for the student counts toward the StepTimeOut.
			m_lLastStepTimeMs = MiscFuncs.GetGmtTimeMs();
			iNextStep = DecideTransition(stepDef.X_Transitions);
		}
		
		return iNextStep;

	}
	
	// See if a Wall time/Timeout Global Event has been triggered.
	private WoeGlobalEventDefinition GetTriggeredGlobalWoeEvent()
	{
		WoeGlobalEventDefinition ret = null;
		long lTimeNow = MiscFuncs.GetGmtTimeMs();
		
		for (WoeGlobalEventDefinition wged : m_Definition.X_GlobalEvents)
		{
			// Each global event fires at most once per playback, because its id is recorded when
			// it triggers.
			if (m_TriggeredGlobalEvents.contains(wged.X_Id))
				continue;
			
			boolean bTriggered = false;
			switch(wged.X_Type)
			{
				case WoeTimeOut:
					// X_NumValue is in seconds; for example, 90 gives a limit of 90000 ms since
					// the example started.
					bTriggered = (lTimeNow - m_lWoeStartTimeMs > wged.X_NumValue * 1000);
					if (bTriggered)
						LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Example Timed Out (Whole)", false, m_iCurrentStep +"");
					break;
				case StepTimeOut:
					// On the first step this counts from the start of the playback.
					bTriggered = (lTimeNow - m_lLastStepTimeMs > wged.X_NumValue * 1000);
					if (bTriggered)
						LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Example Timed Out (Step)", false, m_iCurrentStep + "");
					break;
				default:
					break;
			}
			
			// If several events trigger in one pass, all are marked as triggered but only the last
			// one in list order is returned.
			if (bTriggered)
			{
				m_TriggeredGlobalEvents.add(wged.X_Id);
				ret = wged;
			}
		}
		
		return ret;
	}
	
	// If only one transition at the step and it is unstimmed, then just go straight through.
	// Otherwise we wait for student stimulus
	private int DecideTransition(List<WoeTransitionDefinition> transitions)
	{
		int iNextStep = -1;
		try
		{
			if (transitions.size() <= 0) return iNextStep;
			
			// See if stimulus required for transition
			boolean bStimulusNeeded = transitions.size() > 1 || transitions.get(0).X_StimulusId != -1;
			if (!bStimulusNeeded)
			{
				WoeTransitionDefinition def = transitions.get(0);
				
				// Pause if needed
				if (def != null && def.X_PauseDuration > 0)
					m_BeginShutdownEvt.waitOne(def.X_PauseDuration);
				
				iNextStep = def.X_DestId;
				return iNextStep;
			}
			else
			{
				// Wait for student interaction
				// When controller view sends message back to indicate students choice
				// SetStimulus is called with the selected option
				if (WaitOnEvent(m_StimulusUpdatedEvt))
				{
					// Reset before reading the stimulus so a response that arrives later is kept
					// for the next step.
					m_StimulusUpdatedEvt.reset();
					
					// See what the student selected - default to first one if nothing matches
					int iPath = 0;
					for (int i = 0; i < transitions.size(); ++i)
						if (transitions.get(i).X_InputValue == m_iStimulus)
						{
							iPath = i;
							break;
						}
					
					iNextStep = transitions.get(iPath).X_DestId;
					return iNextStep;
				}
			}
		}
		catch (Exception e) {}
		
		return iNextStep;
	}
	
	// Execute the given action 
	private void ExecuteAction(ActionDefinition actionDef)
	{
		Message msg = null;
		
		switch(actionDef.X_ActionType)
		{
			case PrintToConsole:
				System.out.println("Action - " +  actionDef.X_DataStr);
				break;
			case TutorMessage:
				msg = new Message("OnTutorMessage");
				msg.m_StringData = actionDef.X_DataStr;
				// Only tutor messages get placeholder substitution; every other action sends
				// X_DataStr as it stands.
				msg.m_StringData = ReplaceDynamicStringContent(msg.m_StringData);

				break;
			case ExecuteCommand:
				msg = new Message("ExecuteCommand");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case StartNodeHighlight:
				msg = new Message("StartNodeHighlight");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case StopNodeHighlight:
				msg = new Message("StopNodeHighlight");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case SetScratchText:
				msg = new Message("SetScratchText");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case ClearScratch:
				msg = new Message("ClearScratch");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case SetNumStateSpaces:
				msg = new Message("SetNumStateSpaces");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case HighlightUiComponent:
				msg = new Message("HighlightUiComponent");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case SetBackgroundImage:
				msg = new Message("SetBackgroundImage");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			case SetSecondaryBackgroundImage:
				msg = new Message("SetSecondaryBackgroundImage");
				msg.m_StringData = actionDef.X_DataStr;
				break;
			default:
				break;
		}

		// Send message if any
		if (msg != null)
		{
			msg.m_DestPlugin = m_PlaybackPluginId;
			msg.m_DestControllerId = m_PlaybackControllerId;
			m_PluginInst.PostMessage(msg);
		}
	}

	// Log a message with the given info level and message. 
	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug)
	{
		LogInfo(level, msgType, bDebug, "", "", "");
	}
	
	public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1)
    {
        LogInfo(level, msgType, bDebug, arg1, "", "");
    }

    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2)
    {
        LogInfo(level, msgType, bDebug, arg1, arg2, "");
    }
    
    public void LogInfo(LogMsg.LogEntryLevel level, String msgType, boolean bDebug, String arg1, String arg2, String arg3)
    {
    	LogMsg msg = new LogMsg();
    	msg.m_MessageId = "Log";
    	
    	msg.m_MsgType = msgType;
    	msg.m_Level = level;
    	msg.m_Arg1 = arg1;
    	msg.m_Arg2 = arg2;
    	msg.m_Arg3 = arg3;
    	msg.m_bDebug = bDebug;
    	m_PluginInst.PostMessage(msg); 	
    }
	
    // Get the current example machine step
	protected WoeStepDefinition GetCurrentStep()
	{
		return m_Definition.GetStep(m_iCurrentStep);
	}

	// Set the students stimulus
	public void SetStimulus(int iResponse)
	{
		// The value is stored before the event is set, so the waiting thread sees the new stimulus
		// when it wakes.
		m_iStimulus = iResponse;
		m_StimulusUpdatedEvt.set();
	}
	
	// Replace placeholders in the text with their runtime values
	private String ReplaceDynamicStringContent(String str)
	{
		str = str.replace("<%USER_NAME%>", m_PluginInst.GetLoggedInUser().GetFirstName());
		return str;
		
	}
	
	// Initialize the UI
	private void OnExampleStarted()
	{
		Message msg = new Message("OnExampleStarted");
		msg.m_DestPlugin = m_PlaybackPluginId;
		msg.m_DestControllerId = m_PlaybackControllerId;
		// Sent as "exitable=1" or "exitable=0".
		msg.m_StringData = "exitable=" + ((m_Definition.X_Exitable) ? 1:0);
		m_PluginInst.PostMessage(msg);
	}
	
	// Notify the UI that the example has finished
	private void OnExampleFinished()
	{
		Message msg = new Message("OnExampleFinished");
		msg.m_DestPlugin = m_PlaybackPluginId;
		msg.m_DestControllerId = m_PlaybackControllerId;
		
		m_PluginInst.PostMessage(msg);
	}
}
