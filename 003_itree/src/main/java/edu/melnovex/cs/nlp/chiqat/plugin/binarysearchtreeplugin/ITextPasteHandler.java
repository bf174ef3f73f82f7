/*
 * Callback for pasted text; both command panels log it through the controller.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

public interface ITextPasteHandler
{
	public void OnPaste(String str);
}
