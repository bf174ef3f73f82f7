/*
 * Builds a window that edits either a workflow step or a workflow definition, shown as label and
 * text-field rows. A SetProperties overload must be called first. It picks which definition is
 * edited, clears the grid and the key-to-control map, and adds one row per field. Pressing OK runs
 * UpdateProperties, which reads the controls back by their row labels into the chosen definition,
 * and then closes the window.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;

import java.util.HashMap;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class StepPropertiesDlg extends Stage {
	protected BorderPane		m_Root 				= null;
	protected Scene				m_Scene 			= null;
	protected GridPane			m_PropertyGrid	= null;
	protected Button		m_OkBtn			= null;
	protected WoeStepDefinition  	m_StepDefinition 	= null;
	protected WoeDefinition	m_WoeDefinition   	= null;
	/**
	 * Maps each row label to its value control. UpdateProperties looks fields up by these labels,
	 * so a label must match the key used when its row was added.
	 */
	protected HashMap<String, Node>        m_ValueCtrls 	= null;	
    
    public StepPropertiesDlg() {
    	setTitle("Properties");
		m_Root = new BorderPane();
		m_Scene = new Scene(m_Root, 800, 600, Color.WHITE);
		setScene( m_Scene );
		
		m_ValueCtrls = new HashMap<String, Node>();
		
    	m_PropertyGrid = new GridPane();
		m_Root.setCenter( m_PropertyGrid );
		// Two equal columns put the labels on the left and the values on the right.
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(50.0);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth( 50.0 );
		m_PropertyGrid.getColumnConstraints().addAll( col1, col2 );
		
		m_OkBtn = new Button( "OK" );
		m_Root.setBottom( m_OkBtn );
		m_OkBtn.setOnAction( new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent evt) {
				// Values are written back before the window closes. If parseInt throws on a
				// non-numeric Start Step ID, close is not reached.
				UpdateProperties();
				close();
			}});	
    }
    
    /**
     * The SetProperties overloads keep only one of the two targets non-null. For a step, only the
     * name is copied back.
     */
    protected void UpdateProperties() {
    	if( m_StepDefinition != null ) {
    		m_StepDefinition.X_Name = GetTextField("Name");    		
    	} else if( m_WoeDefinition != null ) {
    		m_WoeDefinition.X_Name = GetTextField("Name");
    		m_WoeDefinition.X_RootStep = GetIntField("Start Step ID");
    	}
    }
    
    /**
     * The cast means the key must have been added through an AddTextField overload.
     */
    private String GetTextField(String refName) {
    	return ((TextField)this.m_ValueCtrls.get(refName)).getText();
    }
    
    private int GetIntField(String refName) {
    	return Integer.parseInt( ((TextField)this.m_ValueCtrls.get(refName)).getText() );
    }
    
    public void SetProperties(WoeStepDefinition wsd) {
    	// Clearing the other target makes UpdateProperties write only to this step.
    	m_WoeDefinition = null;
    	m_StepDefinition = wsd;
	    this.ClearFields();
	    m_ValueCtrls.clear();
	
	    AddTextField("Name", wsd.X_Name);
	
	    for( int i = 0; i < wsd.X_Actions.size(); ++i ) {
		    ActionDefinition actionDef = wsd.X_Actions.get(i);
		    // Action rows are numbered from 1, so the third action gives the labels "Action Type
		    // 3" and "Name3".
		    AddTextField("Action Type " + (i+1), actionDef.X_ActionType.toString());
		    AddTextField("Name" + (i + 1), actionDef.X_DataStr );
	    }
    }

    public void SetProperties(WoeDefinition woe) {
    	m_WoeDefinition = woe;
    	m_StepDefinition = null;
    	this.ClearFields();
    	m_ValueCtrls.clear();
    	
    	AddTextField( "Name", woe.X_Name );
    	AddTextField( "Start Step ID", woe.X_RootStep );
    }
    
    private void ClearFields() {
        m_PropertyGrid.getChildren().clear();
    }
    
    private void AddTextField(String key, int iVal) {
    	Text    keyCtrl = new Text(key);
        TextField valCtrl = new TextField( iVal+"" );
        
        // Each row is added below the existing ones, so the fields list downwards.
        m_PropertyGrid.addRow(m_PropertyGrid.getChildren().size() / 2, keyCtrl, valCtrl);
        
        m_ValueCtrls.put(key, valCtrl);
    }
    
    private void AddTextField(String key, String val) {
    	Text    keyCtrl = new Text(key);
        TextField valCtrl = new TextField( val );
        
        // The grid holds two children per row. With 4 children (2 rows), the new row goes at index
        // 2.
        m_PropertyGrid.addRow(m_PropertyGrid.getChildren().size() / 2, keyCtrl, valCtrl);
        
        m_ValueCtrls.put(key, valCtrl);   	
    }
}
