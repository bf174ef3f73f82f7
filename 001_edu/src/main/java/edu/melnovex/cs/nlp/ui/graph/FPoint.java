/*
 * A changeable pair of float coordinates; the default is (0, 0).
 */
package edu.melnovex.cs.nlp.ui.graph;

public class FPoint
{
    public float m_fX = 0.0F;
    public float m_fY = 0.0F;

    public FPoint()
    {
    }

    public FPoint(float fX, float fY)
    {
        m_fX = fX;
        m_fY = fY;
    }
}
