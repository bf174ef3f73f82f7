package edu.melnovex.cs.nlp.ui.graph;

/**
 * State of one connector: its index in the owning node, whether it is selected, and the owner.
 */
public class NodeConnectorState
{
    public FxGraphNode m_Owner = null;
    protected int m_iIndex = 0;
    protected boolean m_bSelected = false;

    public void SetOwner(FxGraphNode owner)
    {
        m_Owner = owner;
    }

    public void SetIndex(int iIndex)
    {
        // The index is also the connector's id: its place in the owner's m_Connectors.
        m_iIndex = iIndex;
    }

    public int GetIndex()
    {
        return m_iIndex;
    }

    public void SetSelected(boolean bSelected)
    {
        m_bSelected = bSelected;
    }

    public boolean IsSelected()
    {
        return m_bSelected;
    }
}
