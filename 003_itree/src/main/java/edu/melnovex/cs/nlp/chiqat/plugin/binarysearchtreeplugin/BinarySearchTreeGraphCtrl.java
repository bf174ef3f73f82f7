/*
 * Graph control for the tree plugin; its constructor passes 257 to FxGraphCtrl.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.ui.graph.FxGraphCtrl;

public class BinarySearchTreeGraphCtrl extends FxGraphCtrl
{
	public BinarySearchTreeGraphCtrl()
	{
		super(257);
	}
}
