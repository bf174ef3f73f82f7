package itree.misc;

/* 
 * Little changeable settings that are not exposed with a GUI.
 */
public class Parameters {
	
	public static String getLogServer() {
		// The path embeds Constants.VERSION, so changing the version also changes every server
		// URL.
		return serverBase + "/ilist-" + Constants.VERSION + "/server/log.php";
	}
	
	public static String getUserServer() {
		return serverBase + "/ilist-" + Constants.VERSION + "/server/user.php";
	}

	public static String getVersionServer() {
		return serverBase + "/ilist-" + Constants.VERSION + "/server/version.php";
	}
	
	public static String getServerBase() {
		return serverBase;
	}
	
	public static void setServerBase(String s) {
		serverBase = s;
	}
	
	public static boolean isCodeStyleJava() {
		return (codeStyle == CODESTYLE_JAVA);
	}

	public static boolean isCodeStyleCpp() {
		return (codeStyle == CODESTYLE_CPP);
	}
	
	public static void setCodeStyleJava() {
		codeStyle = CODESTYLE_JAVA;
	}
	
	public static void setCodeStyleCpp() {
		codeStyle = CODESTYLE_CPP;
	}
	
	/**
	 * Set with the system property itree.server.base (e.g. -Ditree.server.base=http://127.0.0.1:8080)
	 * or at runtime through setServerBase; every server URL is built from it on each call, so a
	 * change applies to all of them.
	 */
	private static String serverBase = System.getProperty("itree.server.base", "http://tutor.example");
	
	private static final int CODESTYLE_CPP = 0;
	private static final int CODESTYLE_JAVA = 1;
	/**
	 * Defaults to the C++ style; exactly one of the two style checks is true at any time.
	 */
	private static int codeStyle = CODESTYLE_CPP;
}
