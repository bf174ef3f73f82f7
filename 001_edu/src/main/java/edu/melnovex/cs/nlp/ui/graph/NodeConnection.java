package edu.melnovex.cs.nlp.ui.graph;

/**
 * One drawn connection between two node connectors (not the blueprint's
 * chiqat.framework.NodeConnection).
 */
public class NodeConnection
{
    /**
     * The two connectors being joined; m_LineCtrl is the line drawn between them.
     */
    public FxGraphComponentInfo m_SrcInfo = null;
    public FxGraphComponentInfo m_DestInfo = null;
    public ArrowHeadLine m_LineCtrl = null;
}
