/*
 * Holds the result code and the debug text, both empty strings until they are filled.
 */
package edu.melnovex.cs.nlp.chiqat.server.api.structs;

/**
 * Answer of setcontrolinfo.php.
 */
public class SetUserControlInfoResponse
{
	public String result = "";

	public String debug = "";
}
