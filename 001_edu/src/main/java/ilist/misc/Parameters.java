/*
 * Static, process-wide settings: the server base address and a code-style flag. The three server
 * getters build their URL from the current serverBase, then "/ilist-", then Constants.VERSION,
 * then a fixed script path, so a setServerBase call changes every URL built after it. The code
 * style is a two-valued flag read and written only through the four style methods.
 */
package ilist.misc;

public class Parameters {

    public static String getLogServer() {
        // Example: with base B and VERSION "1.0" this returns "B/ilist-1.0/server/log.php".
        return serverBase + "/ilist-" + Constants.VERSION + "/server/log.php";
    }

    public static String getUserServer() {
        return serverBase + "/ilist-" + Constants.VERSION + "/server/user.php";
    }

    public static String getVersionServer() {
        return serverBase
                + "/ilist-" + Constants.VERSION + "/server/version.php";
    }

    public static String getServerBase() {
        return serverBase;
    }

    public static void setServerBase(String s) {
        serverBase = s;
    }

    public static boolean isCodeStyleJava() {
        if (codeStyle == CODESTYLE_JAVA) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCodeStyleCpp() {
        if (codeStyle == CODESTYLE_CPP) {
            return true;
        } else {
            return false;
        }
    }

    public static void setCodeStyleJava() {
        codeStyle = CODESTYLE_JAVA;
    }

    public static void setCodeStyleCpp() {
        codeStyle = CODESTYLE_CPP;
    }

    // The base URL of the server
    private static String serverBase = "http://ilist-server.example";

    private static final int CODESTYLE_CPP = 0;
    private static final int CODESTYLE_JAVA = 1;
    /**
     * Starts as CPP, so isCodeStyleJava is false until setCodeStyleJava is called.
     */
    private static int codeStyle = CODESTYLE_CPP;
}
