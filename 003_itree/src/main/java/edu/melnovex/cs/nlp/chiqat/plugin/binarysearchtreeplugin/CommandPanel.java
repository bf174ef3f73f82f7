/*
 * Abstract base for command input panels; subclasses supply the input control in the center and
 * arrange the shared buttons. The constructor creates Execute, Undo, Redo and Play, gives each an
 * id and makes the controller their single action handler, so the controller tells them apart by
 * id. The buttons go into a two-column grid at the bottom, with each column at 50 percent. Undo
 * and Redo start disabled.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;

import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

// CommandPanel is a base Panel class for command input panels, e.g., line command input, free text editor
public abstract class CommandPanel extends BorderPane
{
	private static final long serialVersionUID = 1L;

	protected BinarySearchTreeController m_Controller = null;
	
	protected GridPane m_ButtonPanel;
	protected Button m_ButtonExecute;
	protected Button m_ButtonUndo;
	protected Button m_ButtonRedo;
	protected Button m_ButtonPlay;
	
	/**
	 * The buttons are created but not added to m_ButtonPanel; each subclass places them itself.
	 */
	public CommandPanel(BinarySearchTreeController controller) 
	{
		setOpacity(1.0);
		
		m_Controller = controller;
		
		m_ButtonExecute = new Button("Execute");
		m_ButtonUndo = new Button("Undo");
		m_ButtonRedo = new Button("Redo");
		m_ButtonPlay = new Button("Play");
		
		m_ButtonExecute.setId("execute");
		m_ButtonUndo.setId("undo");
		m_ButtonRedo.setId("redo");
		m_ButtonPlay.setId("play");
		
		m_ButtonExecute.setOnAction(controller);

		m_ButtonUndo.setOnAction(controller);
		
		m_ButtonRedo.setOnAction(controller);
		
		m_ButtonPlay.setOnAction(controller);
		
		// Only enableUndo and enableRedo turn these on later.
		m_ButtonUndo.setDisable(true);
		m_ButtonRedo.setDisable(true);

		m_ButtonPanel = new GridPane();
		
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(50);
		
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(50);

		m_ButtonPanel.getColumnConstraints().addAll(col1, col2);
		
		m_ButtonPanel.setOpacity(1.0);
		
		setBottom(m_ButtonPanel);
	}

	public void enableUndo(boolean enabled)
	{
		m_ButtonUndo.setDisable(!enabled);
	}
	
	public void enableRedo(boolean enabled)
	{
		m_ButtonRedo.setDisable(!enabled);
	}
	
	/**
	 * Enabling Execute also moves focus to the subclass's input via focusCommandInput; disabling
	 * leaves focus alone.
	 */
	public void enableExecute(boolean enabled)
	{
		m_ButtonExecute.setDisable(!enabled);
		if (enabled)
			focusCommandInput();
	}
	
	public void enablePlay(boolean enabled)
	{
		m_ButtonPlay.setDisable(!enabled);
	}
	
	public abstract String getText();
	
	public abstract void setText(String text);
	
	public abstract void showTemplates();
	
	public abstract void restoreCommandText();
	
	public abstract void OnCommandTextAccepted();
	
	public abstract void focusCommandInput();
}
