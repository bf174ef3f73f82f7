package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import java.util.ArrayList;
import java.util.List;

import edu.melnovex.cs.nlp.toolbox.XConfig;

/**
 * The institutions' terms of use, read from licenses/licenses.xml (XConfig format).
 */
public class GetLicensesResponse
{
	/**
	 * "S_Success", "E_Fail" or "E_InvalidXml".
	 */
	public String result = "";

	/**
	 * Starts null; check result before reading it.
	 */
	public Licenses licenses = null;

	public static class Licenses extends XConfig
	{
		/**
		 * One entry per institution; the entry with an empty X_Institution holds the generic
		 * terms.
		 */
		public List<License> X_Licenses = new ArrayList<License>();

		public static class License extends XConfig
		{
			/**
			 * Empty for the generic terms shown for "Other".
			 */
			public String X_Institution = "";

			/**
			 * HTML text of the terms.
			 */
			public String X_License = "";
		}
	}
}
