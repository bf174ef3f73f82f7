package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

/**
 * Implemented by panes that redraw a node after its properties change.
 */
public interface IPropertyListener
{
    /*
     * Notify if properties are updated
     */
    public void OnPropertyUpdates(int iNodeId);
}
