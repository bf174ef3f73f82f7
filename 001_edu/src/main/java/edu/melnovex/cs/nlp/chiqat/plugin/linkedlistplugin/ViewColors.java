/*
 * Holds the colour palette for the views as static fields. Fixed RGB constants supply the base
 * shades, and public mutable fields assign a background and border colour to each panel and
 * drawing element. All readers share these fields.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import java.awt.Color;

/**
 * Store colors for views to allow one place to handle theme variations.
 *
 */
public class ViewColors {
    /**
     * Each Color takes red, green and blue components from 0 to 255, so this one is full red and
     * green with a blue of 192.
     */
    public static final Color LIGHT_YELLOW = new Color(255, 255, 192);
    public static final Color LIGHT_BLUE = new Color(192, 192, 255);
    public static final Color PALE_GREEN = new Color(224, 255, 224);
    public static final Color DARK_GREEN = new Color(0, 96, 0);

    /**
     * These fields are not final, so reassigning one changes the colour for every later reader
     * across all views.
     */
    public static Color mainBackground = PALE_GREEN;
    public static Color mainBorder = DARK_GREEN;
    public static Color loginBackground = PALE_GREEN;
    public static Color loginBorder = DARK_GREEN;
    public static Color problemPanelBackground = PALE_GREEN;
    /**
     * The panel borders use distinct standard colours so that adjacent panels can be told apart.
     */
    public static Color problemPanelBorder = Color.MAGENTA;

    public static Color feedbackPanelBackground = PALE_GREEN;
    public static Color feedbackPanelBorder = Color.CYAN;

    //Colors for top-level panels
    public static Color varPanelBackground = PALE_GREEN;
    public static Color varPanelBorder = Color.BLUE;
    public static Color nodePanelBackground = PALE_GREEN;
    public static Color nodePanelBorder = Color.RED;
    public static Color operationPanelBackground = PALE_GREEN;
    public static Color operationPanelBorder = Color.ORANGE;

    //Default palette for nodepanel
    public static Color nodeBackground = Color.BLUE;
    public static Color nodeBorder = Color.BLACK;

    //Variable box in nodepanel
    public static Color dataBoxBackground = LIGHT_BLUE;
    public static Color dataBoxBorder = Color.BLACK;

    //Data Out box in node panel
    public static Color outBoxBackground = LIGHT_YELLOW;
    public static Color outBoxBorder = Color.BLACK;
    public static Color arrowLine = Color.BLACK;
}
