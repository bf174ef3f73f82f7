package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ITreeParser;
import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ParseException;

import itree.statement.Block;
import itree.statement.Statement;

import javafx.scene.control.ScrollPane;

// The panel consists of a text input area and one or more buttons (handled by the base class)
public class CommandPanelEditor extends CommandPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Multi-line editor whose text is parsed as one block of statements.
	 */
	private TextAreaEx m_TextArea = new TextAreaEx();

	private Block m_Block; // The block statement parsed from user input
	
	/**
	 * The text of the last program run (or parsed, in normalized form), restored by
	 * restoreCommandText; it is null until then.
	 */
	private String m_PreviousCommandText;
	
	public CommandPanelEditor(BinarySearchTreeController controller)
	{	
		super(controller);
		
		m_TextArea.setPrefHeight(300);
		
		// Pasted text is logged, tagged as coming from the editor.
		m_TextArea.SetOnPaste(new ITextPasteHandler()
		{

			@Override
			public void OnPaste(String str)
			{
				m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Command Editor Paste", false, str);
				
			}
			
		});
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.setContent(m_TextArea);
		scrollPane.setPrefHeight(200.0);
		
		setCenter(scrollPane);
		
		// Overrides the base id so the controller treats this as executing a whole block.
		m_ButtonExecute.setId("executeBlock");
		
		m_ButtonPanel.add(m_ButtonUndo, 0, 0);
		m_ButtonPanel.add(m_ButtonExecute, 1, 0);
		m_ButtonPanel.add(m_ButtonPlay, 0, 1);
		
		m_ButtonUndo.setMaxWidth(Double.MAX_VALUE);
		m_ButtonExecute.setMaxWidth(Double.MAX_VALUE);
		m_ButtonPlay.setMaxWidth(Double.MAX_VALUE);
		
		m_ButtonPanel.setMaxWidth(Double.MAX_VALUE);
	}

	@Override
	public String getText()
	{
		return m_TextArea.getText();
	}

	@Override
	public void setText(String text)
	{
		m_TextArea.setText(text == null ? "" : text);
	}
 
	@Override
	public void restoreCommandText()
	{
		m_TextArea.setText(m_PreviousCommandText == null ? "" : m_PreviousCommandText);
	}
	
	@Override
	public void showTemplates()
	{
	}

	/**
	 * On a parse error, m_Block stays null and the text is left unchanged. An empty block is also
	 * treated as null. On success, the text is replaced by the block's own formatting.
	 */
	public void parse()
	{
		m_Block = null;
		
		ITreeParser.initParser(m_TextArea.getText());
		try
		{
			m_Block = ITreeParser.Start();
		}
		catch( ParseException e )
		{
			System.out.println("Sorry, I can't understand your command.");
		}

		if(m_Block != null && m_Block.size() == 0)
		{
		    m_Block = null;
		}
		else if (m_Block != null)
		{
			String txt = m_Block.toString();
			m_PreviousCommandText = txt;
			m_TextArea.setText(txt);
		}
	}
	
	/**
	 * Parses only if no block is pending, then clears the pending block, so each parsed block is
	 * returned once. The result may be null.
	 */
	public Statement createStatement()
	{
		if (m_Block == null)
			parse();
		
		Block result = m_Block;
		
		m_Block = null;
		
		return result;
	}

	@Override
	public void focusCommandInput() {
		// Empty since an editing panel currently doesn't require focus
	}

	/**
	 * Keeps the program that is about to run, so restoreCommandText can put it back after Undo.
	 */
	@Override
	public void OnCommandTextAccepted() {
		m_PreviousCommandText = m_TextArea.getText();
	}
}
