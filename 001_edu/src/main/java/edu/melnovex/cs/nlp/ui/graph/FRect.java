package edu.melnovex.cs.nlp.ui.graph;

/**
 *
 *  Float rectangle area.
 *  The rectangle area is represented by a Rect with 4 float values between 0 and 1, meaning a percentage of width (for left and right)
 *  or height (top and bottom)
 */
public class FRect
{
    /**
     * Defaults cover the whole area: left 0, right 1, top 0, bottom 1.
     */
    public float m_fLeft = 0.0f;
    public float m_fRight = 1.0f;
    public float m_fTop = 0.0f;
    public float m_fBottom = 1.0f;

    public FRect()
    {
    }

    /**
     * Argument order is left, top, right, bottom, unlike the field order.
     */
    public FRect(float fLeft, float fTop, float fRight, float fBottom)
    {
        m_fLeft = fLeft;
        m_fRight = fRight;
        m_fTop = fTop;
        m_fBottom = fBottom;
    }
}
