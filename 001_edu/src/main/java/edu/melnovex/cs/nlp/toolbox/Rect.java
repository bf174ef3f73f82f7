package edu.melnovex.cs.nlp.toolbox;

/**
 * Plain rectangle in layout coordinates; top is less than bottom.
 */
public class Rect
{
	/**
	 * Nothing checks the order of the fields; the width is m_dRight - m_dLeft.
	 */
	public double m_dLeft = 0;
	public double m_dTop = 0;
	public double m_dRight = 0;
	public double m_dBottom = 0;

	public Rect()
	{
	}
}
