package edu.melnovex.cs.nlp.ui.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of one graph node: id, place, size, text and connectors. A connector's id is its
 * index in m_Connectors.
 */
public class FxGraphNodeDef
{
    public int m_iNodeId = 0;
    public int m_iLeft = 0;
    public int m_iTop = 0;
    public int m_iWidth = 0;
    public int m_iHeight = 0;
    public int m_iImageSetId = 0;
    public String m_Text = "";
    public String m_Style = "";
    public FRect m_TextArea = new FRect();
    /**
     * Connector ids are list positions, so removing or reordering a connector renumbers those
     * after it.
     */
    public List<Connector> m_Connectors = new ArrayList<Connector>();
}
