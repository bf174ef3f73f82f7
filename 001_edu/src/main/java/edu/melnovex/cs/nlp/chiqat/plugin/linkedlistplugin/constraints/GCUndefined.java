/*
 * Flags each important head list from which the undefined-pointer node StateSpace.nUndefined can
 * be reached in the student's scenario graph, and records those head names for feedback.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.graph.DefaultEdge;

class GCUndefined extends GSSListConstraint {

    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        boolean result = true;

        StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
        ConnectivityInspector<GNode, DefaultEdge> inspector = new ConnectivityInspector<>(studentSpace.getGraph());

        for (String head : heads.elementAt(scenario)) {
            GNode node = studentSpace.findVariable(head);

            // badHeads was cleared in isRelevant for this scenario, so calling isSatisfied again
            // without isRelevant would add the same name twice.
            if (inspector.pathExists(node, StateSpace.nUndefined)) {
                result = false;
                badHeads.elementAt(scenario).add(head);
            }
        }
        
        return result;
    }
    
    @Override
    public String feedback(int scenario) {
        return feedback("terminates with an undefined pointer.", "terminate with an undefined pointer.", scenario);
    }
}
