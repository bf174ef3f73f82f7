package edu.melnovex.cs.nlp.ui.graph;

import javafx.scene.input.MouseEvent;

/**
 * Receives the clicks and selections of a graph and its nodes.
 */
public interface IFxGraphEventHandler
{
    void OnGraphEvent(Object sender, GraphEventType evtType, FxGraphComponentInfo info);

    void OnNodeClicked(Object sender, FxGraphComponentInfo info);

    void OnNodeConnectorClicked(Object sender, FxGraphComponentInfo info);

    /**
     * Implementations provide this method; the MouseEvent overload forwards to it.
     */
    void OnBackgroundClicked(Object sender);

    /**
     * The graph passes its background clicks here; the mouse event is the sender.
     */
    default void OnBackgroundClicked(MouseEvent event)
    {
        // The cast selects the Object overload. Without it the call would pick this method again
        // and recurse without end.
        OnBackgroundClicked((Object)event);
    }
}
