/*
 * Declares the contract each list constraint follows: a relevance test, a satisfaction test, a
 * feedback message, and a shared scenario count.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.LinkedListModel;

public abstract class Constraint {
    
    protected static final int MAX_SCENARIOS = 4;
    protected int numScenarios = 0;
    
    public abstract boolean isRelevant(LinkedListModel model);
    public abstract boolean isSatisfied(LinkedListModel model);
    public abstract String feedback();
}
