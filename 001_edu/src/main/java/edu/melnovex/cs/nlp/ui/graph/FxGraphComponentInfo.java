package edu.melnovex.cs.nlp.ui.graph;

/**
 * Identifies a node, or a connector on a node, by id pair.
 */
public class FxGraphComponentInfo
{
    public FxGraphComponentInfo()
    {

    }

    public FxGraphComponentInfo(int iNodeId)
    {
        this.m_iNodeId = iNodeId;
    }

    public FxGraphComponentInfo(int iNodeId, int iConnectorId)
    {
        this.m_iNodeId = iNodeId;
        this.m_iConnectorId = iConnectorId;
    }

    /**
     * Copy constructor, so stored connections do not share the caller's object.
     */
    public FxGraphComponentInfo(FxGraphComponentInfo o)
    {
        this.m_iNodeId = o.m_iNodeId;
        this.m_iConnectorId = o.m_iConnectorId;
    }

    //Node Id has to be unique within the parent graph
    public int m_iNodeId = 0;

    //Connector id has to be unique within a node
    public int m_iConnectorId = 0;

    /**
     * Compares both ids; the connector id counts even when only a node is meant.
     */
    public boolean IsEqual(FxGraphComponentInfo o)
    {
        if(m_iNodeId == o.m_iNodeId && m_iConnectorId == o.m_iConnectorId)
            return true;
        return false;
    }
};
