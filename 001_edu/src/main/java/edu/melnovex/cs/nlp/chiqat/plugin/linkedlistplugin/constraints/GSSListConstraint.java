/*
 * Shared base for constraints that check the student's important head lists per scenario.
 * isRelevant keeps the ideal solution's important heads that exist as variables in the student's
 * scenario, storing them in heads. Subclasses' isSatisfied add failing names to badHeads, and
 * feedback(singular, plural, scenario) turns those into one sentence.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.misc.Util;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import java.util.Vector;

abstract class GSSListConstraint extends GMultiListConstraint {
    
    public GSSListConstraint() {
        heads = new Vector<>();
        badHeads = new Vector<>();
        
        for (int i=0; i<MAX_SCENARIOS; i++) {
            heads.add(new Vector<String>());
            badHeads.add(new Vector<String>());
        }
    }

    @Override
    public boolean isRelevant(LinkedListModel model, int scenario) {
        // Cleared before the isFinal test, so a non-final model leaves no stale heads or failures
        // from an earlier evaluation.
        heads.elementAt(scenario).clear();
        badHeads.elementAt(scenario).clear();

        if (!model.isFinal())
            return false;

        boolean result = false;
        StateSpace studentSolutionSpace = model.getStateSpaces().elementAt(scenario);

        for (String head : model.getProblem().getIdealSolution().getImportantHeads()) {
            if (studentSolutionSpace.findVariable(head) != null) {
                result = true;
                heads.elementAt(scenario).add(head);
            }
        }

        return result;
    }

    protected String feedback(String singularEnd, String pluralEnd, int scenario) {
        int count = badHeads.elementAt(scenario).size();

        if (count == 0)
            return null;
        if (count == 1)
            return "The list " + badHeads.elementAt(scenario).firstElement() + " " + singularEnd;
        // E.g. badHeads [a] with singular ending "has a loop." gives "The list a has a loop."; two
        // or more names go through Util.englishList with the plural ending.
        return "The lists " + Util.englishList(badHeads.elementAt(scenario)) + " " + pluralEnd;
    }
    
    protected Vector<Vector<String>> heads;
    protected Vector<Vector<String>> badHeads;
}
