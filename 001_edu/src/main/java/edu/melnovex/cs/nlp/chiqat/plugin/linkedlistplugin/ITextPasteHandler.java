/*
 * Callback receiving the text pasted into a command input control.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

public interface ITextPasteHandler {
		public void OnPaste(String pastedText);
}
