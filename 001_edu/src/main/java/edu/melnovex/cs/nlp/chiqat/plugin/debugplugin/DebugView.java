/*
 * Minimal view that only shows the text "Debug View" at position (25, 25).
 */
package edu.melnovex.cs.nlp.chiqat.plugin.debugplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.base.PluginViewFx;

import javafx.scene.text.Text;

public class DebugView extends PluginViewFx
{

    @Override
    public boolean Init()
    {
        Text t = new Text(25, 25, "Debug View");
        this.getChildren().add(t);
        
        return true;
    }

}
