package edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.editor;

import edu.melnovex.cs.nlp.chiqat.plugin.woeplugin.engine.WoeEngine;

import javafx.scene.layout.BorderPane;

/**
 * Hosts the WoeGraphCtrl and passes engine, refresh, selection and property-update calls straight
 * to it.
 */
public class FlowGraphPane extends BorderPane implements IPropertyListener
{

    public WoeGraphCtrl m_GraphCtrl = null;
    
    /**
     * Constructor
     */
    public FlowGraphPane(String dataDir)
    {
        // This should be a graph control
        m_GraphCtrl = new WoeGraphCtrl();
        // The graph control is initialised with the data directory before it is added to the pane.
        m_GraphCtrl.Init(dataDir);
        
        // Attach it to the center of the BorderPane
        this.setCenter(m_GraphCtrl);
    }

    /*
     * Set the engine
     */
    public void SetEngine(WoeEngine engine)
    {
        m_GraphCtrl.SetWoeEngine(engine);
    }
    
    /*
     * Refresh the graph
     */
    public void RefreshGraph()
    {
        m_GraphCtrl.RefreshGraph();
    }
    
    /*
     * Set the listener notified when anything is selected
     */
    public void SetSelectorListener(PropertiesPane pane)
    {
        m_GraphCtrl.SetSelectorListener(pane);
    }
    
    /*
     * Properties updated
     */
    @Override
    public void OnPropertyUpdates(int iNodeId)
    {
        // Only the edited node is redrawn, not the whole graph.
        m_GraphCtrl.RefreshNode(iNodeId);
    }
}
