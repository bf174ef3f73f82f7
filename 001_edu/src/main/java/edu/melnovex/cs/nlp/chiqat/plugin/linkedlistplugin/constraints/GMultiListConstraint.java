/*
 * Adapts the per-model Constraint contract to per-scenario checks: each per-model method loops
 * over every scenario and combines the results. isRelevant sets numScenarios, which isSatisfied
 * and feedback then reuse, so it must be called first.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.LinkedListModel;

abstract class GMultiListConstraint extends Constraint {
    
    public abstract boolean isRelevant(LinkedListModel linkedListModel, int scenario);
    public abstract boolean isSatisfied(LinkedListModel linkedListModel, int scenario);
    public abstract String feedback(int scenario);

    @Override
    public boolean isRelevant(LinkedListModel linkedListModel) {
        if (!linkedListModel.isFinal())
            return false;

        numScenarios = linkedListModel.getStateSpaces().size();
        boolean result = true;

        for (int i=0; i<numScenarios; i++)
            result = isRelevant(linkedListModel, i) && result;

        return result;
    }
    
    @Override
    public boolean isSatisfied(LinkedListModel linkedListModel) {
        boolean result = true;

        // Again the call comes first, so every scenario records its failures rather than stopping
        // at the first.
        for (int i=0; i<numScenarios; i++)
            result = isSatisfied(linkedListModel, i) && result;

        return result;
    }
    
    @Override
    public String feedback() {
        StringBuilder sb = new StringBuilder();
        
        for (int i=0; i<numScenarios; i++) {
            String sFeedback = feedback(i);
            if (sFeedback != null) {
                // Scenario numbers are shown 1-based and only when there are several, e.g. "In
                // scenario #2, The list a has a loop."
                if (numScenarios > 1)
                    sb.append("In scenario #").append(i+1).append(", ");
                sb.append(sFeedback).append("\n");
            }
        }

        if (sb.length() > 0) {
            // Drops the trailing newline; null means no scenario produced a message.
            sb.setLength(sb.length() - 1);
            return sb.toString();
        }

        return null;
    }
}
