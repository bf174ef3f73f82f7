/*
 * Walks each important head list in the ideal and the student scenario in step. It records heads
 * whose lists differ in length or in type-4 nodes.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

class GCValues extends GSSListConstraint {

    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        boolean result = true;

        StateSpace idealSpace = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario);
        StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);

        for (String head : heads.elementAt(scenario)) {
            GNode n1 = idealSpace.findVariable(head);
            GNode n2 = studentSpace.findVariable(head);

            // walk both lists in step; they must have the same length and matching type-4 nodes
            for (; n1 != null || n2 != null; n1 = idealSpace.findNext(n1), n2 = studentSpace.findNext(n2))
                if (n1 == null || n2 == null || (n1.getType() == 4 && !n1.equals(n2))) {
                    result = false;
                    badHeads.elementAt(scenario).add(head);
                    break;
                }
        }

        return result;
    }

    @Override
    public String feedback(int scenario) {
        return feedback("has incorrect values.", "have incorrect values.", scenario);
    }
}
