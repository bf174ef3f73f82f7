/*
 * Holds the settings for one connector: its relative place on a node, its connection limits, its
 * direction and a tag.
 */
package edu.melnovex.cs.nlp.ui.graph;

public class Connector
{
    //Predefined connector positions
    public static final FPoint Position_Centre = new FPoint(0.5F, 0.5F);
    /**
     * Positions are fractions of the node's width and height, so (0.5, 0.0) is the middle of the
     * top edge.
     */
    public static final FPoint Position_Top = new FPoint(0.5F, 0.0F);
    public static final FPoint Position_Bottom = new FPoint(0.5F, 1.0F);
    public static final FPoint Position_Left = new FPoint(0.0F, 0.5F);
    public static final FPoint Position_Right = new FPoint(1.0F, 0.5F);

    //Connectors may be used as input, output or both
    public static final int Direction_In    = 1;
    public static final int Direction_Out   = 2;
    /**
     * This value equals Direction_In | Direction_Out.
     */
    public static final int Direction_Both  = 3;

    public FPoint m_Position = new FPoint(0.5F, 0.5F);
    public int m_iMaxConnections = 2;
    public int m_iMinConnections = 0;
    public int m_iDirection = Direction_Both;
    public int m_iTag = -1;
}
