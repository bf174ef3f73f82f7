/*
 * For each important pointer variable present in the student's scenario, compares the node it
 * points to with the one in the ideal solution. isRelevant records which pointers to check and
 * clears the scenario's earlier failures. isSatisfied fills badPointers, and feedback builds a
 * singular or plural message from them, so the three must run in that order.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.misc.Util;
import ilist.model.GNode;
import ilist.model.LinkedListModel;
import ilist.model.StateSpace;

import java.util.Vector;

class GCPointer extends GMultiListConstraint {
    
    public GCPointer() {
        pointers = new Vector<>();
        badPointers = new Vector<>();
        
        // One slot per scenario is preallocated, so scenario indices must stay below
        // MAX_SCENARIOS.
        for (int i=0; i< MAX_SCENARIOS; i++) {
            pointers.add(new Vector<String>());
            badPointers.add(new Vector<String>());
        }
    }
    
    @Override
    public boolean isRelevant(LinkedListModel model, int scenario) {
        if (!model.isFinal())
            return false;
        
        boolean result = false;

        pointers.elementAt(scenario).clear();
        badPointers.elementAt(scenario).clear();

        for (String pointer : model.getProblem().getIdealSolution().getImportantPointers()) {
            if (model.getStateSpaces().elementAt(scenario).findVariable(pointer) != null) {
                result = true;
                pointers.elementAt(scenario).add(pointer);
            }
        }
        
        return result;
    }
    
    @Override
    public boolean isSatisfied(LinkedListModel model, int scenario) {
        boolean result = true;

        StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
        StateSpace idealSpace = model.getProblem().getIdealSolution().getStateSpaces().elementAt(scenario);

        for (String pointer : pointers.elementAt(scenario)) {
            GNode n1 = studentSpace.findNext(studentSpace.findVariable(pointer));
            GNode n2 = idealSpace.findNext(idealSpace.findVariable(pointer));

            // A mismatch is one side null or the two nodes unequal; both null counts as a match.
            if ((n1 == null && n2 != null) || (n1 != null && n2 == null) || (n1 != null && n2 != null && !n1.equals(n2))) {
                result = false;
                badPointers.elementAt(scenario).add(pointer);
            }
        }

        return result;
    }
    
    @Override
    public String feedback(int scenario) {
        int count = badPointers.elementAt(scenario).size();

        // No mismatches gives null, which the parent's feedback skips; e.g. bad [p, q] yields
        // "Variables " plus Util.englishList of them plus " point to something wrong."
        if (count == 0)
            return null;
        if (count == 1)
            return "Variable " + badPointers.elementAt(scenario).firstElement() + " points to something wrong.";
        return "Variables " + Util.englishList(badPointers.elementAt(scenario)) + " point to something wrong.";
    }
    
    /**
     * Per-scenario lists indexed by scenario number: the pointers to check and those that failed.
     */
    private Vector<Vector<String>> pointers;
    private Vector<Vector<String>> badPointers;
}
