/*
 * Single-line command input with a Templates button. Pressing Enter in the field and clicking
 * Execute both send an action with the id "executeLine" to the controller. showTemplates opens a
 * context menu of sample statements; choosing one sends an action whose id starts with
 * "template:". Accepted commands clear the field, and pastes are logged through the controller.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;

import ilist.statement.ConstToData;
import ilist.statement.DataToData;
import ilist.statement.Declaration;
import ilist.statement.DeleteNode;
import ilist.statement.NextToNext;
import ilist.statement.NextToVar;
import ilist.statement.NodeCreation;
import ilist.statement.NullToNext;
import ilist.statement.NullToVar;
import ilist.statement.RemoveVariable;
import ilist.statement.SimpleParser;
import ilist.statement.Statement;
import ilist.statement.VarToNext;
import ilist.statement.VarToVar;

import java.util.Vector;

import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class CommandPanelLine extends CommandPanel {

	private static final long	 serialVersionUID	= 1L;

	private TextFieldEx m_InputLine = null;
	
	private Button m_TemplateBtn = null;
	
    private ContextMenu m_TemplateMenu = null;

	public CommandPanelLine(LinkedListController controller) {
		super(controller);
		m_InputLine = new TextFieldEx();
		// The field itself is an action source, so pressing Enter reaches the same controller as
		// the buttons.
		m_InputLine.setOnAction(controller);
    	m_InputLine.SetOnPaste(new ITextPasteHandler() {
			@Override
			public void OnPaste(String pastedText) {
		         m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Command Line Paste", false, pastedText);
	        }
        });
		m_InputLine.setId("executeLine");
		setCenter(m_InputLine);
		m_TemplateBtn = new Button("Templates");
		m_TemplateBtn.setId("templates");
		m_TemplateBtn.setId("templates");
		m_ButtonExecute.setId("executeLine");
		m_TemplateBtn.setOnAction(controller);
		// Buttons form a two-by-two grid: Templates and Execute on the first row, Undo and Redo on
		// the second, each stretched to fill its half-width column.
		m_ButtonPanel.add(m_TemplateBtn, 0, 0);
		m_ButtonPanel.add(m_ButtonExecute, 1, 0);
		m_ButtonPanel.add(m_ButtonUndo, 0, 1);
		m_ButtonPanel.add(m_ButtonRedo, 1, 1);
    	m_TemplateBtn.setMaxWidth(Double.MAX_VALUE);
    	m_ButtonExecute.setMaxWidth(Double.MAX_VALUE);
    	m_ButtonUndo.setMaxWidth(Double.MAX_VALUE);
    	m_ButtonRedo.setMaxWidth(Double.MAX_VALUE);
		m_TemplateMenu = new ContextMenu();
	}

	/**
	 * Fills the template menu with one sample of each statement kind, printed in the code style of
	 * the moment (the lesson's language is set after the view is made).
	 */
	private void fillTemplateMenu() {
		// Clearing first keeps repeated calls from stacking duplicate items.
		m_TemplateMenu.getItems().clear();
		// Collect a sample of all possible statements:
		Vector<Statement> sv = new Vector<Statement>();
		sv.add(new Declaration("?"));
		sv.add(new NodeCreation("?"));
		sv.add(new NullToVar("?"));
		sv.add(new VarToVar("?", "?"));
		sv.add(new NextToVar("?", "?"));
		sv.add(new ConstToData("?", "?"));
		sv.add(new DataToData("?", "?"));
		sv.add(new NullToNext("?"));
		sv.add(new VarToNext("?", "?"));
		sv.add(new NextToNext("?", "?"));
		sv.add(new DeleteNode("?"));
		sv.add(new RemoveVariable("?"));
		// Each item's text is the statement's printed form with "?" in place of names, and its id
		// carries that same text after "template:", so the controller can recover the template
		// from the id alone.
		for (Statement s : sv) {
			String template = s.toString();
			MenuItem menuItem = new MenuItem(template);
			menuItem.setOnAction(m_Controller);
			menuItem.setId("template:" + template);
			m_TemplateMenu.getItems().add(menuItem);
		}
	}
	
	public String getText() {
		return m_InputLine.getText();
	}
	
	public void setText(String text) {
		m_InputLine.setText(text);
	}

	@Override
	public void restoreCommandText() {
	}

	@Override
	public void showTemplates() {
		// The menu is rebuilt on every show, so templates follow the current code style; it opens
		// to the left of the input field.
		fillTemplateMenu();
		m_TemplateMenu.show(m_InputLine, Side.LEFT, 0, 0);
	}

	@Override
	public void focusCommandInput() {
		m_InputLine.requestFocus();
	}

    private SimpleParser parser = new SimpleParser();
    
	@Override
	public void OnCommandTextAccepted() {
		// The command was accepted; clear the text from the control:
		setText("");
	}
}
