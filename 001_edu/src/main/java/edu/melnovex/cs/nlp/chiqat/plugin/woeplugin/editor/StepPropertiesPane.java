/*
 * Embeddable pane that edits either a workflow step or a workflow definition, laid out as
 * label/control rows in a two-column grid. SetProperties picks the target and rebuilds the rows.
 * For a step, each action gets a type combo box, a data-string field and a delete button, all
 * keyed by the action's X_ActionId. Adding or deleting an action changes the step's action list at
 * once. Other edits reach the definitions only when CommitProperties rebuilds them from the
 * controls.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.ActionDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeDefinition;
import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.definition.WoeStepDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class StepPropertiesPane extends BorderPane {
	protected GridPane			m_PropertyGrid	= null;
	protected Button		m_OkBtn			= null;
	protected WoeStepDefinition  	m_StepDefinition 	= null;
	protected WoeDefinition	m_WoeDefinition   	= null;
	/**
	 * Created as a LinkedHashMap so that CommitProperties walks the controls in the order their
	 * rows were added.
	 */
	protected HashMap<String, Node>        m_ValueCtrls 	= null;		
	protected Button 				m_AddActionBtn		= null;
	/**
	 * Next free grid row. Each added row takes this index and then increments it.
	 */
	protected int   m_iNumRows = 0;
	
    public StepPropertiesPane() {
		m_ValueCtrls = new LinkedHashMap<String, Node>();
		
    	m_PropertyGrid = new GridPane();
		setCenter( m_PropertyGrid );

		m_AddActionBtn = new Button( "Add Action" );
		m_AddActionBtn.setMaxWidth( Double.MAX_VALUE );
		m_AddActionBtn.setOnAction( new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent evt) {
				AddAction();
			}} );
		setBottom( m_AddActionBtn );
		
		
		ColumnConstraints col1 = new ColumnConstraints();
		col1.setPercentWidth(40.0);
		ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth( 60.0 );
		m_PropertyGrid.getColumnConstraints().addAll( col1, col2 );
    }
    
    /**
     * A step must already be set through SetProperties. The new action goes into the model
     * immediately, before any commit.
     */
    protected void AddAction() {
    	ActionDefinition def = m_StepDefinition.CreateActionDefinition();
    	m_StepDefinition.X_Actions.add( def );
    	AddActionFields( def );
    }
    
    protected void CommitProperties() {
    	if( m_StepDefinition != null ) {
    		m_StepDefinition.X_Name = GetTextField("Name");
    		// The list is emptied first, so GetActionDef below finds only actions re-added during
    		// this pass. Every action is recreated as a new ActionDefinition from its controls.
    		m_StepDefinition.X_Actions.clear();
    		
    		Set<String> valSet = m_ValueCtrls.keySet();
    		Iterator<String> keyIt = valSet.iterator();
    		// Controls iterate in insertion order, so the rebuilt X_Actions list keeps the order
    		// shown.
    		while(keyIt.hasNext()) {
				String ctrlKey = keyIt.next();				
				if( ctrlKey.contains("Action Type ") ) {
					// Takes the id that follows the prefix, so "Action Type 7" gives 7. The type
					// key and data-string key of one action share that id and so meet in one
					// ActionDefinition.
					int iId = Integer.parseInt( ctrlKey.substring("Action Type ".length(), ctrlKey.length()) );
					ActionDefinition actionDef = GetActionDef(iId);
					// Whichever of an action's two keys comes first creates the definition; the
					// second key finds it through GetActionDef.
					if( actionDef == null ) {
					  	actionDef = new ActionDefinition();
					  	actionDef.X_ActionId = iId;
					  	m_StepDefinition.X_Actions.add( actionDef );
					}
				    
			    
				    @SuppressWarnings("unchecked")
					ComboBox<String> cb = (ComboBox<String>)m_ValueCtrls.get(ctrlKey);
				    // ActionType.valueOf throws unless the selected name matches one of its
				    // constants.
				    String typeStr = cb.getSelectionModel().getSelectedItem().toString();
				    actionDef.X_ActionType = ActionDefinition.ActionType.valueOf(typeStr);
				} else if( ctrlKey.contains("Data String ") ) {
					int iId = Integer.parseInt( ctrlKey.substring("Data String ".length(), ctrlKey.length()) );
					ActionDefinition actionDef = GetActionDef(iId);
					if( actionDef == null ) {
					  	actionDef = new ActionDefinition();
					  	actionDef.X_ActionId = iId;
					  	m_StepDefinition.X_Actions.add( actionDef );
					}
				    
			    
				    TextField tf = (TextField)m_ValueCtrls.get(ctrlKey);
					actionDef.X_DataStr = tf.getText();
				}
				
			}
    		
    	} else if( m_WoeDefinition != null ) {
    		m_WoeDefinition.X_Name = GetTextField("Name");
    		m_WoeDefinition.X_RootStep = GetIntField("Start Step ID");
    	}
    }
    
    /**
     * Linear search by X_ActionId that returns the first match, or null if there is none.
     */
    protected ActionDefinition GetActionDef(int iId) {
    	for( int i = 0; i < m_StepDefinition.X_Actions.size(); ++i ) {
    		if( m_StepDefinition.X_Actions.get(i).X_ActionId == iId ) return m_StepDefinition.X_Actions.get(i);
    	}
    	return null;
    }
    
    private String GetTextField(String refName) {
    	return ((TextField)this.m_ValueCtrls.get(refName)).getText();
    }
    
    private int GetIntField(String refName) {
    	return Integer.parseInt( ((TextField)this.m_ValueCtrls.get(refName)).getText() );
    }
    
    public void SetProperties(WoeStepDefinition wsd) {
    	m_WoeDefinition = null;
    	m_StepDefinition = wsd;
	    this.ClearFields();
	    m_ValueCtrls.clear();
	
	    AddTextField("Name", wsd.X_Name);
	
	    for( int i = 0; i < wsd.X_Actions.size(); ++i ) {
		    ActionDefinition actionDef = m_StepDefinition.X_Actions.get(i);
		    AddActionFields( actionDef );
	    }
    }
    
    /**
     * Adds three rows per action, all keyed by X_ActionId. The id must therefore be unique within
     * the step for CommitProperties and delete to pair the rows with the right action.
     */
    protected void AddActionFields( ActionDefinition def ) {
	    AddActionTypeField(def.X_ActionId, def.X_ActionType.toString());
	    AddTextField("Data String " + def.X_ActionId, def.X_DataStr );
	    AddButtonField( "Delete Action " + def.X_ActionId );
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
        
        m_PropertyGrid.addRow(m_iNumRows++, keyCtrl, valCtrl);
        
        m_ValueCtrls.put(key, valCtrl);
    }
    
    private void AddTextField(String key, String val) {
    	Text    keyCtrl = new Text(key);
        TextField valCtrl = new TextField( val );
        
        m_PropertyGrid.addRow(m_iNumRows++, keyCtrl, valCtrl);
        
        m_ValueCtrls.put(key, valCtrl);   	
    }
    
    /**
     * The button label doubles as its key, and OnButtonFieldAction parses the action id back out
     * of it. It is not put in m_ValueCtrls, so CommitProperties never sees it.
     */
    private void AddButtonField(String key) {
    	Button    keyCtrl = new Button(key);
    	keyCtrl.setOnAction( new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent evt) {
			    OnButtonFieldAction((Button) evt.getTarget()); 
			}} );
        m_PropertyGrid.addRow(m_iNumRows++, keyCtrl );
    }
    
    protected void OnButtonFieldAction( Button btn ) {
    	if( btn.getText().contains("Delete Action ")) {
    		// The label "Delete Action 4" yields action id 4.
    		int iActionId = Integer.parseInt( btn.getText().substring("Delete Action ".length(), btn.getText().length() ) );
    		DeleteAction( iActionId );
    	}
    }
    
    protected void DeleteAction( int iActionId ) {
    	// After removing the action, SetProperties rebuilds every row from the model's values, so
    	// edits not yet committed are replaced by those values.
    	m_StepDefinition.X_Actions.remove( GetActionDef(iActionId) );
    	SetProperties( m_StepDefinition );
    }
    
    private void AddActionTypeField(int iId, String typeStr) {
    	Text    keyCtrl = new Text("Action Type " + iId);
        ComboBox<String> comboCtrl = new ComboBox<String>();
        comboCtrl.getItems().addAll( "PrintToConsole", "TutorMessage", "ExecuteCommand", "StartNodeHighlight", "StopNodeHighlight",
        		"SetScratchText", "ClearScratch", "SetNumStateSpaces", "HighlightUiComponent", "SetBackgroundImage",
        		"SetSecondaryBackgroundImage" );
        // CommitProperties later turns the selected name back into a type with ActionType.valueOf.
        comboCtrl.getSelectionModel().select( typeStr );
        m_PropertyGrid.addRow(m_iNumRows++, keyCtrl, comboCtrl);
        m_ValueCtrls.put("Action Type " + iId, comboCtrl);
    }

}
