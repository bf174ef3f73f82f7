package edu.melnovex.cs.nlp.ui.graph;

/**
 * Events a graph reports to its IFxGraphEventHandler.
 */
public enum GraphEventType
{
    /**
     * Handlers receive these through OnGraphEvent.
     */
    NodeClicked,
    NodeConnectorClicked,
    NodeConnectorSelected,
    NodeConnectorDeselected
}
