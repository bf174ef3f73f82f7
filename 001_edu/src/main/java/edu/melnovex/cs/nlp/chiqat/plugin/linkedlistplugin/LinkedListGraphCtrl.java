/*
 * Graph control that only configures its FxGraphCtrl base with a fixed argument.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.ui.graph.FxGraphCtrl;

public class LinkedListGraphCtrl extends FxGraphCtrl {

	public LinkedListGraphCtrl() {
		super(257);
	}

}
