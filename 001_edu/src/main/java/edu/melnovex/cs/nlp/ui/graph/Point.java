package edu.melnovex.cs.nlp.ui.graph;

/**
 * Integer point in layout coordinates.
 */
public class Point
{
    public int m_iX = 0;
    public int m_iY = 0;

    /**
     * The default point is the origin, (0, 0).
     */
    public Point()
    {
    }

    public Point(int iX, int iY)
    {
        m_iX = iX;
        m_iY = iY;
    }
}
