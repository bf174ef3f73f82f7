/*
 * A TextField that runs the normal paste and then sends the before/after text difference to a
 * paste handler, if one is set.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import javafx.scene.control.TextField;

public class TextFieldEx extends TextField
{
	private ITextPasteHandler m_PasteHandler = null;
	//=========================================================
	@Override
	public void paste()
	{
		String before = getText();
		super.paste();
		String after = getText();

		// Null text becomes empty, so GetDifference always receives two strings.
		if(before == null)
			before = "";
		if(after == null)
			after = "";

		String diff = MiscFuncs.GetDifference(before, after);

		if(m_PasteHandler != null)
			m_PasteHandler.OnPaste(diff);
	}
	//=========================================================
	public void SetOnPaste(ITextPasteHandler handler)
	{
		m_PasteHandler = handler;
	}
}
