/*
 * Plain data holder for one tutor message: its text, visual state, flags for student choices and
 * question graying, feedback string, icon level, modality, acknowledgement, answer strings and an
 * ITutorDialogue reference. Every field except m_Tutor starts non-null, with empty strings,
 * Default, false, zero or an empty list.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

import java.util.ArrayList;
import java.util.List;

public class TutorMessage {
	public enum VisualState {
		Default, Positive, Negative, Confused, Cool, Friendly, Good, Thinking, You
	};

	public String m_Text = "";
	public VisualState m_VisualAction = VisualState.Default;
	public boolean m_bDisableStudentChoices = false;
	public boolean m_bGrayOutQuestion = false;
	public String m_FeedbackStr = "";
	public int m_iIconLevel = 0;
	public boolean m_bModal = false;
	public List<String> m_Answers = new ArrayList<String>();
	public ITutorDialogue m_Tutor = null;
	public boolean m_bAckRequired = false;
}
