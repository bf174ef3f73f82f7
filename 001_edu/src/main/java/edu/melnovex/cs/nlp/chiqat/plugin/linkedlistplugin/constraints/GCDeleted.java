/*
 * For one scenario of a final model, checks that the student deleted at least every node the ideal
 * solution deletes there. It is relevant only when the ideal solution deletes something in that
 * scenario.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import java.util.Collection;

class GCDeleted extends GMultiListConstraint {

    @Override
    public boolean isRelevant(LinkedListModel model, int scenario) {
        if (!model.isFinal())
            return false;
        
        if (model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario).getDeletedNodes().size() > 0)
            return true;
        return false;
    }
    
    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        Collection<GNode> studentDeletedNodes = model.getStateSpaces().elementAt(scenario).getDeletedNodes();
        Collection<GNode> idealDeletedNodes = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario).getDeletedNodes();

        // Extra deletions by the student still pass; only a missing ideal deletion fails, e.g.
        // ideal {A} with student {A, B} passes.
        if (studentDeletedNodes.containsAll(idealDeletedNodes))
            return true;
        return false;
    }

    @Override
    public String feedback(int scenario) {
        return "One or more nodes should have been deleted.";
    }
}
