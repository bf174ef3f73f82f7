/*
 * Lets a panel report a finished action and its message to its owner.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.activitycontrollerplugin;

import javafx.scene.layout.AnchorPane;

public interface IPanelCallback {
    public void OnComplete( AnchorPane sender, String action, String message );
}
