/*
 * Runs a fixed set of list constraints against a student's linked-list model through one lazily
 * created instance. evaluate sorts each relevant constraint into the satisfied or unsatisfied
 * list. These lists persist between calls, so feedback reports on the most recent evaluation, and
 * evaluate must run before feedback.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.constraints;

import ilist.model.LinkedListModel;
import ilist.problem.Problem;

import java.util.Vector;

public class Evaluator {

    private static Evaluator instance = null;

    private Vector<Constraint> constraints = new Vector<>();

    private Vector<Constraint> relevant = new Vector<>();
    private Vector<Constraint> satisfied = new Vector<>();
    private Vector<Constraint> unsatisfied = new Vector<>();

    private Evaluator() {
        constraints.add(new GCValues());
        constraints.add(new GCLoop());
        constraints.add(new GCUndefined());
        constraints.add(new GCGarbage());
        constraints.add(new GCDeleted());
        constraints.add(new GCLost());
        constraints.add(new GCPointer());
    }

    public static Evaluator getInstance() {
        if (instance == null)
            instance = new Evaluator();
        return instance;
    }

    public boolean evaluate(LinkedListModel model) {
        // EMPTY problems pass at once without clearing earlier results, so feedback still reflects
        // the last non-empty evaluation.
        if (model.getProblem() == Problem.EMPTY)
            return true;

        relevant.clear();
        satisfied.clear();
        unsatisfied.clear();

        for (Constraint c : constraints)
            if (c.isRelevant(model)) {
                relevant.add(c);
                if (c.isSatisfied(model))
                    satisfied.add(c);
                else
                    unsatisfied.add(c);
            }

        // True when no relevant constraint failed, including when none was relevant at all.
        return unsatisfied.isEmpty();
    }

    public Vector<String> feedback() {
        Vector<String> messages = new Vector<>();

        for (Constraint c : unsatisfied)
            messages.add(c.feedback());

        return messages;
    }
}
