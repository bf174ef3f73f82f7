/*
 * Multi-line command editor: its text is parsed into a Block of statements on demand, and
 * createStatement hands that block to the caller once. After a successful parse, the editor text
 * is replaced by the block's own printed form. Pastes are logged through the controller. Only Undo
 * and Execute are placed in the button grid.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.framework.messages.LogMsg;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.IListParser;
import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.ParseException;

import ilist.statement.Block;
import ilist.statement.Statement;

public class CommandPanelEditor extends CommandPanel {

	private static final long	 serialVersionUID	= 1L;

	private TextAreaEx m_TextArea = new TextAreaEx();
    /**
     * Pending parsed block; null when nothing has been parsed yet, when the parse failed or was
     * empty, or after createStatement has taken it.
     */
    private Block m_Block;
	private String m_PreviousCommandText;
	
	public CommandPanelEditor(LinkedListController controller) {
		super(controller);
		m_TextArea.setPrefHeight(200);
    	m_TextArea.SetOnPaste(new ITextPasteHandler() {
			@Override
			public void OnPaste(String pastedText) {
		         m_Controller.LogInfo(LogMsg.LogEntryLevel.Lel_Info, "Command Editor Paste", false, pastedText);
	        }
        });
		setCenter(m_TextArea);
		// bottom panel
		m_ButtonExecute.setId("executeBlock");
		m_ButtonPanel.add(m_ButtonUndo, 0, 0);
		m_ButtonPanel.add(m_ButtonExecute, 1, 0);
    	m_ButtonUndo.setMaxWidth(Double.MAX_VALUE);
    	m_ButtonExecute.setMaxWidth(Double.MAX_VALUE);
	}
	
	public String getText() {
		return m_TextArea.getText();
	}
	
	public void setText(String text) {
		m_TextArea.setText(text==null? "": text);
	}

	@Override
	public void restoreCommandText() {
	}

	@Override
	public void showTemplates() {
	}

	public void parse() {
		m_Block = null;
        IListParser.initParser(m_TextArea.getText());
        // On a ParseException m_Block stays null, so a caller of createStatement gets null.
        try {
            m_Block = IListParser.Start();
        } catch (ParseException e) {
            System.out.println("Sorry, I can't understand your command.");
        }
        // An empty block counts as no command; a non-empty one replaces the editor text with its
        // printed form, which is also kept as the previous command text.
        if (m_Block != null && m_Block.size() == 0) {
        	m_Block = null;
        }
        else if (m_Block != null) {
        	String txt = m_Block.toString();
        	m_PreviousCommandText = txt;
        	m_TextArea.setText(txt);
        }
 
	}

	/**
	 * Returns the pending block, parsing the editor text first if there is none, and clears it.
	 */
	public Statement createStatement() {
		// A block parsed earlier and not yet taken is returned without reading the editor text
		// again.
		if (m_Block == null) {
			parse();
		}
		Block result = m_Block;
		m_Block = null;
		return result;
    }

	@Override
	public void focusCommandInput() {
	}

	// The text editor doesn't consume the input:
	@Override
	public void OnCommandTextAccepted() {}
}
