package ilist.misc;

import java.awt.Font;

/**
 * VERSION also forms part of every server path built in Parameters, so changing it changes those
 * URLs.
 */
public class Constants {
    /**
     * Version number, update with each release
     */
    public static String VERSION = "1.0";

    public static int DEFAULT_WIDTH = 1000;
    public static int DEFAULT_HEIGHT = 700;
    public static Font codeFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    public static String imagePath = "view/images/";
    /**
     * Welcome message for student when run the system
     */
    public static String WELCOME_MESSAGE = "Welcome to the world of Linked Lists.\n\nFind out more about the lesson by click 'Tutorial' in the 'File' menu";
}
