/*
 * Shows a user-table string cell as plain text and swaps in a text field while the cell is edited.
 * startEdit builds the field once and reuses it afterwards. cancelEdit and updateItem put the
 * plain text back, and updateItem also keeps the field's text in step when the row's value changes
 * during an edit.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.adminplugin;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Text cell of the user table: editing shows a text field, Enter commits, Esc cancels.
 */
public class EditingCell extends TableCell<UserBrowserItem, String>
{
    private TextField m_TextField = null;

    public EditingCell() {
    }

    @Override
    public void startEdit() {
        super.startEdit();
        // The superclass may refuse to start editing, and then the text field must not be shown.
        if (!isEditing()) {
            return;
        }
        if (m_TextField == null) {
            m_TextField = new TextField();
            m_TextField.setOnKeyPressed(e -> {
                // consumed, or the table would start editing the cell again
                if (e.getCode() == KeyCode.ENTER) {
                    commitEdit(m_TextField.getText());
                    e.consume();
                } else if (e.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                    e.consume();
                }
            });
        }
        // A null item becomes an empty string, so the field starts blank.
        m_TextField.setText(getItem() == null ? "" : getItem());
        setText(null);
        setGraphic(m_TextField);
        // Selecting all the text and taking focus lets typing replace the old value at once.
        m_TextField.selectAll();
        m_TextField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getItem());
        setGraphic(null);
    }

    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else if (isEditing() && m_TextField != null) {
            m_TextField.setText(item);
            setText(null);
            setGraphic(m_TextField);
        } else {
            setText(item);
            setGraphic(null);
        }
    }
}
