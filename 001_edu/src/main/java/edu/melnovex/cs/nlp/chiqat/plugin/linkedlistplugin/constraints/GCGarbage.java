/*
 * Flags each important head list from which the garbage node StateSpace.nGarbage can be reached in
 * the student's scenario graph, and records the failing heads for the shared feedback message.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.graph.DefaultEdge;

class GCGarbage extends GSSListConstraint {

    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        boolean result = true;

        StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
        ConnectivityInspector<GNode, DefaultEdge> inspector = new ConnectivityInspector<>(studentSpace.getGraph());

        for (String head : heads.elementAt(scenario)) {
            GNode node = studentSpace.findVariable(head);

            // Any path counts, so a head whose chain reaches garbage after several nodes still
            // fails; for a directed graph ConnectivityInspector tests weak connectivity, ignoring
            // edge direction.
            if (inspector.pathExists(node, StateSpace.nGarbage)) {
                result = false;
                badHeads.elementAt(scenario).add(head);
            }
        }
        
        return result;
    }
    
    @Override
    public String feedback(int scenario) {
        return feedback("ends with garbage.", "end with garbage.", scenario);
    }
}
