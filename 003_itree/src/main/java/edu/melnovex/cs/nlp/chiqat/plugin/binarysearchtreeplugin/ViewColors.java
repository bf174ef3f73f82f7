/*
 * Holds the shared AWT colors read by the view objects. The four custom shades are final
 * constants. The per-view background and border colors are non-final statics that start from those
 * shades or from standard Color constants, and they can be reassigned at run time; any code that
 * reads a field afterward gets the new value.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import java.awt.Color;

/**
 * ViewColors holds the colors used by the view objects in the user interface.
 */
public class ViewColors
{
	/**
	 * Custom colors shared by the view colors below.
	 */
	public static final Color LIGHT_YELLOW = new Color(255, 255, 192);
	/**
	 * Each custom shade is built from red, green and blue components in the 0 to 255 range.
	 */
	public static final Color LIGHT_BLUE = new Color(192, 192, 255);
	public static final Color PALE_GREEN = new Color(224, 255, 224);
	public static final Color DARK_GREEN = new Color(0, 96, 0);
	
	/**
	 * The individual view colors
	 */
	public static Color mainBackground = PALE_GREEN;
	/**
	 * These fields are not final, so the values here are only starting defaults.
	 */
	public static Color mainBorder = DARK_GREEN;
	public static Color loginBackground = PALE_GREEN;
	public static Color loginBorder = DARK_GREEN;
	public static Color problemPanelBackground = PALE_GREEN;
	public static Color problemPanelBorder = Color.MAGENTA;
	public static Color feedbackPanelBackground = PALE_GREEN;
	public static Color feedbackPanelBorder = Color.CYAN;
	public static Color varPanelBackground = PALE_GREEN;
	public static Color varPanelBorder = Color.BLUE;
	public static Color nodePanelBackground = PALE_GREEN;
	public static Color nodePanelBorder = Color.RED;
	public static Color operationPanelBackground = PALE_GREEN;
	public static Color operationPanelBorder = Color.ORANGE;
	/**
	 * Nodes start with a standard blue fill, while every panel background starts pale green.
	 */
	public static Color nodeBackground = Color.BLUE;
	public static Color nodeBorder = Color.BLACK;
	public static Color dataBoxBackground = LIGHT_BLUE;
	public static Color dataBoxBorder = Color.BLACK;
	public static Color outBoxBackground = LIGHT_YELLOW;
	public static Color outBoxBorder = Color.BLACK;
	public static Color arrowLine = Color.BLACK;
}
