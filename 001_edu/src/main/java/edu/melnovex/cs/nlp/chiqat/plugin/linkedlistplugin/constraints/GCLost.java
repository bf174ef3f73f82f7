/*
 * Checks that every node in one scenario of the student's model can be reached along directed
 * edges from at least one variable, and reports lost nodes when some cannot.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import org.jgrapht.DirectedGraph;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.DefaultEdge;

class GCLost extends GMultiListConstraint {

    @Override
    public boolean isRelevant(LinkedListModel model, int scenario) {
        if (model.getStateSpaces().elementAt(scenario).getNodes().size() > 0)
            return true;
        return false;
    }
    
    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        StateSpace space = model.getStateSpaces().elementAt(scenario);
        DirectedGraph<GNode, DefaultEdge> graph = space.getGraph();
     
        for (GNode node : space.getNodes()) {
            boolean reached = false;
            
            for (GNode variable : space.getVariables())
                if (DijkstraShortestPath.findPathBetween(graph, variable, node) != null) {
                    reached = true;
                    break;
                }
            
            // A single unreachable node is enough to fail, so the scan returns at once.
            if (!reached)
                return false;
        }
        
        return true;
    }

    @Override
    public String feedback(int scenario) {
        return "You have lost one or more nodes.";
    }
}
