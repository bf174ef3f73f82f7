/*
 * Base JavaFX panel for entering list commands. It builds Execute, Undo and Redo buttons that all
 * report to the given controller, and a two-column button grid at its bottom. Subclasses supply
 * the input control in the center and decide which buttons go into the grid. They also implement
 * text access, templates and focus. The controller is shared with subclasses so they can route
 * their own events and logging to it.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;

import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public abstract class CommandPanel extends BorderPane {
	
	private static final long	 serialVersionUID	= 1L;

	/**
	 * Receives the action events of every button here; the button ids set below are what tell the
	 * controller which one fired.
	 */
	protected LinkedListController m_Controller = null;
	protected GridPane m_ButtonPanel;
	protected Button m_ButtonExecute;
	protected Button m_ButtonUndo;
	protected Button m_ButtonRedo;
	
	public CommandPanel(LinkedListController controller) {
		super();
		setOpacity(1.0);
		m_Controller = controller;
		m_ButtonExecute = new Button("Execute");
		m_ButtonUndo = new Button("Undo");
		m_ButtonRedo = new Button("Redo");
		m_ButtonExecute.setId("execute");
		m_ButtonUndo.setId("undo");
		m_ButtonRedo.setId("redo");
		m_ButtonExecute.setOnAction(controller);
		m_ButtonUndo.setOnAction(controller);
		m_ButtonRedo.setOnAction(controller);
		// Undo and Redo start disabled until the controller turns them on through enableUndo and
		// enableRedo.
		m_ButtonUndo.setDisable(true);
		m_ButtonRedo.setDisable(true);
		// Add buttons to the panel:
		m_ButtonPanel = new GridPane();
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(50.0);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(50.0);
		// Two equal columns, so buttons stretched to their cell each take half the panel width.
		m_ButtonPanel.getColumnConstraints().addAll(col1, col2);
		m_ButtonPanel.setOpacity(1.0);
		setBottom(m_ButtonPanel);
		
	}
	
	public void enableUndo(boolean enabled) {
		m_ButtonUndo.setDisable(!enabled);
	}
	public void enableRedo(boolean enabled) {
		m_ButtonRedo.setDisable(!enabled);
	}
	public void enableExecute(boolean enabled) {
		m_ButtonExecute.setDisable(!enabled);
		// Enabling Execute also hands focus to the subclass's input control, so the user can type
		// right away.
		if (enabled) {
			focusCommandInput();
		}
	}

	public abstract String getText();
	public abstract void setText(String text);
	public abstract void showTemplates();
	public abstract void restoreCommandText();
	public abstract void OnCommandTextAccepted();
	public abstract void focusCommandInput();
}
