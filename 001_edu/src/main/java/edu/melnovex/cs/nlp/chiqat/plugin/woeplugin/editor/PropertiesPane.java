/*
 * Shows and edits the properties of the WOE step picked in the flow graph. The graph calls
 * OnNodeSelected with a node id, which is looked up in the engine and handed to the step
 * properties pane. The Commit Properties button writes the edits back, then passes that step's id
 * to the property listener so the graph can refresh the node.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

public class PropertiesPane extends BorderPane implements IGraphListener
{
    
    /**
     * Set through SetEngine; it must be set before the first selection arrives, since
     * OnNodeSelected uses it directly.
     */
    protected WoeEngine m_Engine = null;
    protected WoeStepDefinition m_StepDef = null;
    protected StepPropertiesPane m_StepProperties = null;
    protected IPropertyListener m_PropertyListener = null;
    
    protected Button m_OkBtn = null;
    
    /**
     * Constructor
     */
    public PropertiesPane()
    {
        // Create the properties controller
        m_StepProperties = new StepPropertiesPane();
        this.setCenter(m_StepProperties);
        m_StepProperties.setStyle("-fx-background-color: #A9BCF5;");
        m_StepProperties.setStyle("-fx-border-radius: 10 10 0 0;");
        m_StepProperties.setStyle("-fx-background-radius: 10 10 0 0;");
        m_StepProperties.setStyle("-fx-border-color: #2e8b57;");
        
        // Create the button
        m_OkBtn = new Button("Commit Properties");
        setBottom(m_OkBtn);
        m_OkBtn.setMaxWidth(Double.MAX_VALUE);
        m_OkBtn.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent evt)
            {
                // Commit the edited properties, then let the graph relabel the node
                m_StepProperties.CommitProperties();
                // Notification is skipped when no listener is set or no step is selected; X_Id is
                // the node id the listener refreshes.
                if (m_PropertyListener != null && m_StepDef != null)
                    m_PropertyListener.OnPropertyUpdates(m_StepDef.X_Id);
            }
        });
    }
    
    /*
     * Notify if anything is selected
     */
    @Override
    public void OnNodeSelected(int iNodeId)
    {
        // m_StepDef is replaced even on a null lookup, so a later commit cannot notify for the
        // previously selected node, and the editor is hidden instead of showing stale values.
        WoeStepDefinition def = m_Engine.GetStep(iNodeId);
        m_StepDef = def;
        
        if (m_StepDef != null)
        {
            m_StepProperties.setVisible(true);
            m_StepProperties.SetProperties(m_StepDef);
        }
        else
        {
            m_StepProperties.setVisible(false);
        }
    }
    
    /*
     * Set the engine
     */
    public void SetEngine(WoeEngine engine)
    {
        m_Engine = engine;
    }

    /*
     * Set the property listener
     */
    public void SetPropertyListener(IPropertyListener listener)
    {
        // Called after each commit of the step's properties.
        m_PropertyListener = listener;
    }
}
