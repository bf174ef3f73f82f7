package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

/**
 * Implemented by panes that react when a node is selected in the graph.
 */
public interface IGraphListener
{
    /*
     * Notify if anything is selected
     */
    public void OnNodeSelected(int iNodeId);
}
