package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.controller.BinarySearchTreeController;

import itree.model.OperationSequence;
import itree.statement.Statement;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

/**
 * Shows the statement sequence above a switchable command panel, either the line panel or the
 * editor panel.
 */
public class OperationPanel extends BorderPane
{
  private static final long serialVersionUID = 1L;

  /**
   * UI PARTS
   */

  protected Label m_TestLabel = null;

  protected TextArea sequenceArea = null;

  public CommandPanel commandPanel;

  private CommandPanelLine comPanelLine;

  private CommandPanelEditor comPanelEditor;

  /**
   ** CONSTRUCTOR
   * 
   * @param controller
   */
  public OperationPanel(BinarySearchTreeController controller)
  {
    // Both command panels are built once and switched by reference, so the text in each panel is
    // kept while it is hidden.
    setOpacity(1.0);

    sequenceArea = new TextArea();
    sequenceArea.setEditable(false);
    sequenceArea.setWrapText(true);

    // Where the SequnceOfOperations are displayed
    setCenter(sequenceArea);

    comPanelLine = new CommandPanelLine(controller);

    comPanelEditor = new CommandPanelEditor(controller);

    // start with line panel
    commandPanel = comPanelLine;

    setBottom(commandPanel);
  } // end public OperationPanel
  // ===========================================================
  // METHODS that Update the View
  // ============================================================
  public void updateView(OperationSequence sequence)
  {
    sequenceArea.setText("");

    for (Statement s : sequence.getStatements())
    {
      // Only statements tagged -1 are listed.
      if (s.GetTag() == -1)
      {
        // This rebuilds the whole string for each statement, so the cost grows quadratically with
        // the number of statements.
        sequenceArea.setText(sequenceArea.getText() + s.toString() + "\n");
      }
    }
  } // end public void updateView

  // =============================================================
  // Methods that dispatch to the Active Command Panel
  // =============================================================
  /**
   * Sets "commandPanel" to be the selected CommandPanel UI elements
   * 
   * @param panelType
   */
  public void setCommandInterface(String panelType)
  {
    // An unknown panel type keeps the current panel but still re-applies it as the bottom node.
    if ("line".equals(panelType))
    {
      commandPanel = comPanelLine;
    }
    else if ("editor".equals(panelType))
    {
      commandPanel = comPanelEditor;
    }
    setBottom(commandPanel);
  } // end public void setCommandInterface

  public String getCommandInterfaceType()
  {
    if (commandPanel == comPanelLine)
    {
      return "line";
    }
    else if (commandPanel == comPanelEditor)
    {
      return "editor";
    }
    else
    {
      return "?";
    }
  } // end public String getCommandInterfaceType

  public String getCommandText()
  {
    return commandPanel.getText();
  } // end public String getCommandText

  public void setCommandText(String text)
  {
    commandPanel.setText(text);
  } // end public void setCommandText

  public void restoreCommandText()
  {
    commandPanel.restoreCommandText();
  } // end public void restoreCommandText

  public void showTemplates()
  {
    // Templates exist only for the line panel; the call does nothing while the editor panel is
    // active.
    if (commandPanel == comPanelLine)
    {
      comPanelLine.showTemplates();
    }
  } // end public void showTemplates

  public Class<?> commandPanelClass()
  {
    return commandPanel.getClass();
  } // end public Class<?> commandPanelClass

  public void enableUndo(boolean enabled)
  {
    commandPanel.enableUndo(enabled);
  } // end public void enableUndo

  public void enableRedo(boolean enabled)
  {
    commandPanel.enableRedo(enabled);
  } // end public void enableRedo

  public void enableExecute(boolean enabled)
  {
    commandPanel.enableExecute(enabled);
  } // end public void enableExecute

  public void OnCommandTextAccepted()
  {
    commandPanel.OnCommandTextAccepted();
  } // end public void OnCommandTextAccepted
} // end public class OperationPanel
