/*
 * Wraps TextArea's paste so a registered handler receives only the text that the paste added. It
 * reads the text before and after the paste, treats null as empty, and passes
 * MiscFuncs.GetDifference of the two to the handler.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import javafx.scene.control.TextArea;

/**
 *
 *
 * Extended TextArea.
 * In particular this text area calls a callback for the pasted String.
 *
 *
 */
public class TextAreaEx extends TextArea {

	private ITextPasteHandler m_PasteHandler = null;

	public TextAreaEx() {
		super();
	}

	@Override
	public void paste() {
		String before = this.getText();

		super.paste();

		String after = this.getText();

		// Null is treated as empty so GetDifference gets two strings.
		if (before == null) {
			before = "";
		}

		if (after == null) {
			after = "";
		}

		String diff = MiscFuncs.GetDifference(before, after);

		if (m_PasteHandler != null) {
			m_PasteHandler.OnPaste(diff);
		}
	}

	public void SetOnPaste(ITextPasteHandler handler) {
		m_PasteHandler = handler;
	}
}
