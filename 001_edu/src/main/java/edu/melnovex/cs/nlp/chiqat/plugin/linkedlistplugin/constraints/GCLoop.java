/*
 * Reports each important head list whose chain of next nodes in the student's scenario graph
 * passes through any vertex that lies on a cycle.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultEdge;

class GCLoop extends GSSListConstraint {

    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        boolean result = true;

        StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
        CycleDetector<GNode, DefaultEdge> detector = new CycleDetector<>(studentSpace.getGraph());

        for (String head : heads.elementAt(scenario)) {
            for (GNode node = studentSpace.findVariable(head); node != null; node = studentSpace.findNext(node))
                if (detector.detectCyclesContainingVertex(node)) {
                    result = false;
                    badHeads.elementAt(scenario).add(head);
                    break;
                }
        }

        return result;
    }

    @Override
    public String feedback(int scenario) {
        return feedback("has a loop.", "have a loop.", scenario);
    }
}
