package edu.melnovex.cs.nlp.chiqat.applications.desktop;

import edu.melnovex.cs.nlp.toolbox.MiscFuncs;

import javax.swing.JOptionPane;

public class Bootstrap 
{	 
	public static void main(String[] args) 
	{
        System.out.println("In bootstrap");

        String javaVersion  = System.getProperty("java.version");
        int iJavaVersion    = MiscFuncs.StringVersionToInt(javaVersion);
        int iMinJavaVersion = MiscFuncs.StringVersionToInt("1.7.0.0");
		if (iJavaVersion < iMinJavaVersion)
		{
			// Display a dialog telling you of the minimum java version, and 
			// what they can do about it. 
			String bodyStr = "To use ChiQat, you will need to upgrade your version of java from " + javaVersion +" to Java 7\n\nYou can download and install this from Oracle's website.\n\nWould you like to go there now?";
			// The null parent leaves the dialog unowned, which is all that is possible here
			// because no window exists yet.
			int iReply = JOptionPane.showConfirmDialog(null, bodyStr, "ChiQat - Java Upgrade", JOptionPane.YES_NO_OPTION);
			if (iReply == JOptionPane.YES_OPTION)
			{
				// Open the download page.
				MiscFuncs.OpenWebpage("http://www.oracle.com/technetwork/java/javase/downloads/index.html");
			}
		}
		else
		{
			// Pass on to the actual application main.
			Program.main(args);
		}
	}
}
