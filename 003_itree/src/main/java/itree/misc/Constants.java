/*
 * Shared mutable static settings: version, default output pane size, code font, image resource
 * path and welcome text.
 */
package itree.misc;

import java.awt.Font;

public class Constants {
	
	/**
	 * VERSION is also spliced into every server URL path that Parameters builds.
	 */
	public static String VERSION = "1.0";
	
	// default output pane size
	public static int
	DEFAULT_WIDTH = 1000, 
	DEFAULT_HEIGHT = 700;
	
	public static Font codeFont = new Font("Monospaced", Font.PLAIN, 12);
	
	public static String imagePath = "view/images/";

	public static String WELCOME_MESSAGE = "Welcome to the world of Binary Search Trees.\n\nFind out more about the lesson by click 'Tutorial' in the 'Actions' menu";

}
