/*
 * Shows an operation sequence as read-only, wrapped text in the centre of a BorderPane, with a
 * command panel docked at the bottom. The constructor builds both command panels, a line panel and
 * an editor panel, around the same controller and shows the line panel first. The commandPanel
 * field records which panel is on screen, and the text, undo, redo and execute methods all forward
 * to that panel.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.controller.LinkedListController;

import ilist.model.OperationSequence;
import ilist.statement.Statement;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

/**
 * Panel to show list's development operations.
 *
 */
public class OperationPanel extends BorderPane {

	private static final long serialVersionUID = 1L;
    protected Label m_TestLabel = null;
    protected TextArea sequenceArea = null;


	/**
	 * Public and reassignable, so getCommandInterfaceType returns "?" when it holds neither panel
	 * built here.
	 */
	public CommandPanel commandPanel;
	private CommandPanelLine comPanelLine;
	private CommandPanelEditor comPanelEditor;


    public OperationPanel(LinkedListController controller) {

    	setOpacity(1.0);

        this.sequenceArea = new TextArea();
        sequenceArea.setEditable(false);
        sequenceArea.setWrapText(true);
        setCenter(sequenceArea);

        // Both panels are built once, so switching back and forth reuses the same instances.
        comPanelLine = new CommandPanelLine(controller);

        comPanelEditor = new CommandPanelEditor(controller);

        // The line panel is the default interface.
        commandPanel = comPanelLine;
        this.setBottom(commandPanel);

    }


    public void updateView(OperationSequence sequence) {
    	// The text is rebuilt from scratch each time, so earlier output never lingers.
    	sequenceArea.setText("");

    	for(Statement s: sequence.getStatements()){
    		// Only statements tagged -1 are listed; any other tag keeps the statement out of the
    		// text.
    		if(s.GetTag() == -1)
    			sequenceArea.setText(sequenceArea.getText() + s.toString() + "\n");
    	}
    }


    /**
     * An unknown panelType keeps the current panel, which is still set again as the bottom node.
     */
    public void setCommandInterface(String panelType){
    	if("line".equals(panelType)){
    		commandPanel = comPanelLine;
    	} else if("editor".equals(panelType)) {
    		commandPanel = comPanelEditor;
    	}

    	this.setBottom(commandPanel);
    }


    public String getCommandInterfaceType() {
    	if(commandPanel == comPanelLine){
    		return "line";
    	} else if(commandPanel == comPanelEditor) {
    		return "editor";
    	} else {
    		return "?";
    	}
    }


    public String getCommandText(){
    	return commandPanel.getText();
    }
    public void setCommandText(String text){
    	commandPanel.setText(text);
    }
    public void restoreCommandText(){
    	commandPanel.restoreCommandText();
    }
    public void showTemplates(){
    	// Templates exist only on the line panel; the call does nothing while the editor is shown.
    	if(commandPanel == comPanelLine){
    		comPanelLine.showTemplates();
    	}
    	//Nothing to highlight for editor
    }


    public Class<?> commandPanelClass() {
    	return commandPanel.getClass();
    }


    public void enableUndo(boolean enabled){
    	commandPanel.enableUndo(enabled);
    }
    public void enableRedo(boolean enabled){
    	commandPanel.enableRedo(enabled);
    }
    public void enableExecute(boolean enabled){
    	commandPanel.enableExecute(enabled);
    }
    public void OnCommandTextAccepted(){
    	commandPanel.OnCommandTextAccepted();
    }


}//class
