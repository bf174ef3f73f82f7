/*
 * Mutable integer width and height; the no-argument constructor gives 0 by 0.
 */
package edu.melnovex.cs.nlp.ui.graph;

/**
 * Integer width and height.
 */
public class Size
{
    public int m_iWidth = 0;
    public int m_iHeight = 0;

    public Size()
    {
    }

    public Size(int iWidth, int iHeight)
    {
        m_iWidth = iWidth;
        m_iHeight = iHeight;
    }
}
