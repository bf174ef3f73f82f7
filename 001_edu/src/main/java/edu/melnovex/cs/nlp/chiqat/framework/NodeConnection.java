/*
 * Configurable link from a blueprint node to another node, by node id.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

import edu.melnovex.cs.nlp.toolbox.XConfig;

public class NodeConnection extends XConfig
{
	public int		X_LinkNodeId;

	public NodeConnection()
	{
		X_LinkNodeId = 0;
	}
}
