package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities;

import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * 
 * Special type of ListCell which will display in colors and wraps text
 *
 */
class rgListCell extends ListCell<String> {
	Text label = new Text();

	public rgListCell() {
		// The wrap width follows the display area's width less 30 pixels, so long lines wrap
		// inside the list.
		label.wrappingWidthProperty().bind(rgSolutionListView.textDisplay.widthProperty().subtract(30));
		setGraphic(label);
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		// A reused cell that becomes empty is cleared, or it would keep a row of the old text.
		if (!empty) {
			label.setText(item != null ? item : "<null>");
			setGraphic(label);
			// The selected cell is drawn red and the others green.
			if (super.isSelected()) {
				label.setFill(Color.RED);
				System.out.println("selected");
			} else {
				label.setFill(Color.GREEN);
			}

		} else {
			label.setText("");
		}

	}
}
