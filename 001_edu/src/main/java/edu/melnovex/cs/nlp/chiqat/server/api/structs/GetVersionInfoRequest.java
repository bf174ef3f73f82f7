package edu.melnovex.cs.nlp.chiqat.server.api.structs;

import edu.melnovex.cs.nlp.chiqat.server.api.ChiQatServerCom;

/**
 * Body of version.php. The client version is sent so that the request is never an empty object.
 */
public class GetVersionInfoRequest
{
	/**
	 * Filled in when the object is created, so every instance already carries the client version.
	 */
	public String client_version = ChiQatServerCom.ClientVersionStr;
}
