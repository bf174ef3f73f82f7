package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of version.php; versions are "a.b.c.d" strings, never null so they can be compared.
 */
public class GetVersionInfoResponse
{
	public String result = "";

	/**
	 * Each version starts at "0.0.0", below any real release.
	 */
	public String server_version = "0.0.0";

	public String minimum_client_version = "0.0.0";

	public String latest_client_version = "0.0.0";

	public String debug = "";
}
