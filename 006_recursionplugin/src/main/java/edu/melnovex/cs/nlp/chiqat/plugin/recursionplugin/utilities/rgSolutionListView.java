package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities;

import javafx.scene.control.ListView;

/**
 * The Code Area: shows the solution one row per line, so row i is line i of the solution text and
 * matches the AnimationIndices of the recursion graphs.
 */
public class rgSolutionListView {

	// rgListCell binds its wrapping width to this list, so it is set before the cell factory.
	static ListView<String> textDisplay;

	public rgSolutionListView(String text) {
		// Each new instance replaces the shared static list.
		textDisplay = new ListView<String>();
		textDisplay.setCellFactory(list -> new rgListCell());
		updateText(text);
	}

	public ListView<String> getTextDisplay() {
		return textDisplay;
	}

	/**
	 * Replaces the rows with the lines of the text; lines are not trimmed and empty lines are kept.
	 * An empty text empties the list.
	 */
	public void updateText(String text) {
		if (text == null || text.isEmpty()) {
			textDisplay.getItems().clear();
		} else {
			// The -1 limit keeps trailing empty lines, so "a\n" gives two rows and row numbers
			// stay in step with the solution lines.
			textDisplay.getItems().setAll(text.split("\\r?\\n", -1));
		}
	}
}
