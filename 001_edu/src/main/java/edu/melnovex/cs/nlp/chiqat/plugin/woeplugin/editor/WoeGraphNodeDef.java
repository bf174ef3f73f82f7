package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;
import edu.melnovex.cs.nlp.ui.graph.FxGraphNodeDef;

/**
 * Graph node definition class used to associate WoeStepDefinition to FxGraphNodeDef objects.
 *
 */
public class WoeGraphNodeDef extends FxGraphNodeDef
{
	/**
	 * The engine step shown by this node. Its X_Id also serves as the node id.
	 */
	public WoeStepDefinition m_WoeStep = null;
}
