/*
 * Keeps process-wide settings in static fields: a server base address from which three endpoint
 * addresses are built, and a code style flag with two values. Calling setServerBase changes every
 * endpoint address returned afterwards.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

public class Parameters {
    public static String VERSION = "1.0";

    /**
     * Built on each call; with a base of "B" this returns "B/ilist-1.0/server/log.php", and the
     * other two getters differ only in the final file name.
     */
    public static String getLogServer() {
        return serverBase + "/ilist-" + VERSION + "/server/log.php";
    }

    public static String getUserServer() {
        return serverBase + "/ilist-" + VERSION + "/server/user.php";
    }

    public static String getVersionServer() {
        return serverBase + "/ilist-" + VERSION + "/server/version.php";
    }

    /**
     * @return the serverBase
     */
    public static String getServerBase() {
        return serverBase;
    }

    /**
     * @param serverBase the serverBase to set
     */
    public static void setServerBase(String serverBase) {
        Parameters.serverBase = serverBase;
    }
    
    
    /**
    * 
    * @return true if code style is Java 
    */
    public static boolean isCodeStyleJava() {
        // Compares the int flag; codeStyle only ever holds CODESTYLE_CPP or CODESTYLE_JAVA, so
        // exactly one of the two checks returns true.
        if (Parameters.codeStyle == Parameters.CODESTYLE_JAVA)
            return true;
        return false;
    }
    
    /**
    * 
    * @return true if code style is Cpp 
    */    
    public static boolean isCodeStyleCpp() {
        if (Parameters.codeStyle == Parameters.CODESTYLE_CPP)
            return true;
        return false;
    }
    
    public static void setCodeStyleJava() {
        Parameters.codeStyle = Parameters.CODESTYLE_JAVA;
    }
    
    public static void setCodeStyleCpp() {
        Parameters.codeStyle = Parameters.CODESTYLE_CPP;
    }
    private static String serverBase = "http://app.example";
    private static final int CODESTYLE_CPP = 0;
    private static final int CODESTYLE_JAVA = 1;
    /**
     * Starts as CODESTYLE_CPP until setCodeStyleJava is called.
     */
    private static int codeStyle = CODESTYLE_CPP;
}
