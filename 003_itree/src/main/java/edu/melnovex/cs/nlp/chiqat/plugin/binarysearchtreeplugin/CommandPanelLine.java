/*
 * Single-line command panel: a text field whose Enter action goes to the controller, plus a
 * Templates button that opens a context menu of statement templates. Each template is the toString
 * of a statement type built with "?" operands. Choosing one fires the same controller handler with
 * an id carrying the template text. The input line and the Execute button share the id
 * "executeLine", so the controller treats Enter and Execute the same way by id. Accepting a
 * command clears the line; restoreCommandText does nothing here.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;

import itree.statement.ConstToData;
import itree.statement.DataToData;
import itree.statement.Declaration;
import itree.statement.DeleteNode;
import itree.statement.NextLeftToVar;
import itree.statement.NextRightToVar;
import itree.statement.NodeCreation;
import itree.statement.NullToNextLeft;
import itree.statement.NullToNextRight;
import itree.statement.NullToVar;
import itree.statement.RemoveVariable;
import itree.statement.SimpleParser;
import itree.statement.Statement;
import itree.statement.VarToNextLeft;
import itree.statement.VarToNextRight;
import itree.statement.VarToVar;

import java.util.Vector;

import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

// The panel consists of a text input field and one or more buttons (handled by the base class)
// and one template button
public class CommandPanelLine extends CommandPanel
{
	private static final long serialVersionUID = 1L;

	private TextFieldEx m_InputLine = null;
	
	private Button m_TemplateBtn = null;

	private ContextMenu m_TemplateMenu = null;

	
	public CommandPanelLine(BinarySearchTreeController controller)
	{	
		super(controller);
		
		m_InputLine = new TextFieldEx();
		// Enter in the field is delivered to the controller like a button action.
		m_InputLine.setOnAction(controller);
		m_InputLine.SetOnPaste(new ITextPasteHandler()
		{

			@Override
			public void OnPaste(String str)
			{
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Command Line Paste", false, str);
				
			}
			
		});

		// Same id as the Execute button, so the controller cannot tell Enter from clicking
		// Execute.
		m_InputLine.setId("executeLine");
		
		setCenter(m_InputLine);
		
		m_TemplateBtn = new Button("Templates");
		m_TemplateBtn.setId("templates");
		m_TemplateBtn.setId("templates");
		m_ButtonExecute.setId("executeLine");

		m_TemplateBtn.setOnAction(controller);
		
		// Templates and Execute on the top row, Undo and Redo below, then Play.
		m_ButtonPanel.add(m_TemplateBtn, 0, 0);
		m_ButtonPanel.add(m_ButtonExecute, 1, 0);
		m_ButtonPanel.add(m_ButtonUndo, 0, 1);
		m_ButtonPanel.add(m_ButtonRedo, 1, 1);
		m_ButtonPanel.add(m_ButtonPlay, 0, 2);
		
		m_TemplateBtn.setMaxWidth(Double.MAX_VALUE);
		m_ButtonExecute.setMaxWidth(Double.MAX_VALUE);
		m_ButtonUndo.setMaxWidth(Double.MAX_VALUE);
		m_ButtonRedo.setMaxWidth(Double.MAX_VALUE); 
		m_ButtonPlay.setMaxWidth(Double.MAX_VALUE);

		m_TemplateMenu = new ContextMenu();
		
		// Fourteen templates; their order here is their order in the menu.
		Vector<Statement> sv = new Vector<Statement>();
		
		sv.add(new Declaration("?"));
		sv.add(new NodeCreation("?"));
		sv.add(new NullToVar("?"));
		sv.add(new VarToVar("?", "?"));
		sv.add(new ConstToData("?", "?"));
		sv.add(new DataToData("?", "?"));
		sv.add(new DeleteNode("?"));
		sv.add(new NullToNextLeft("?"));
		sv.add(new NullToNextRight("?"));
		sv.add(new NextLeftToVar("?", "?"));
		sv.add(new NextRightToVar("?", "?"));
		sv.add(new VarToNextLeft("?", "?"));
		sv.add(new VarToNextRight("?", "?"));
		sv.add(new RemoveVariable("?"));

		for (Statement s : sv)
		{
			String template = s.toString();
			MenuItem menuItem = new MenuItem(template);
			
			menuItem.setOnAction(controller);
			
			// The "template:" prefix plus the template text lets the controller recover the chosen
			// template from the item id alone.
			menuItem.setId("template:"+template);

			m_TemplateMenu.getItems().add(menuItem);
		}
	}

	@Override
	public String getText()
	{
		return m_InputLine.getText();
	}

	@Override
	public void setText(String text)
	{
		m_InputLine.setText(text);
	}
 
	/**
	 * A no-op in line mode, since accepted text is cleared rather than kept.
	 */
	@Override
	public void restoreCommandText()
	{
	}
	
	@Override
	public void showTemplates()
	{
		// Opens to the left of the input line with no offset.
		m_TemplateMenu.show(m_InputLine, Side.LEFT, 0.0, 0.0);
	}
	
	@Override
	public void focusCommandInput()
	{
		m_InputLine.requestFocus();
	}

	private SimpleParser parser = new SimpleParser();
    
	@Override
	public void OnCommandTextAccepted()
	{
		// Empties the line after a command is accepted, ready for the next one.
		setText("");
	}
}
