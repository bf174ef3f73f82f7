package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.problem.Problem;

import java.util.Vector;

/**
 * Evaluator is a Singleton class that manages one or more lists of constraints and can enforce those
 * constraints against the user's solution.
 * @see Constraint
 */
public class Evaluator
{
	/**
	 * Return the singleton instance of this object.
	 */
	public static Evaluator getInstance()
	{
		// Lazy creation without synchronization; two threads calling this at the same time could
		// each build an instance.
		if(instance == null)
			instance = new Evaluator();
		return instance;
	}

	/**
	 * Evaluate a solution model against the enforced constraints.
	 * @return true if all the constraints were met, false otherwise
	 */
	public boolean evaluate(BinarySearchTreeModel model)
	{
		// The empty problem passes at once and leaves the result lists from the previous
		// evaluation untouched, so feedback() then reports that earlier run.
		if(model.getProblem() == Problem.EMPTY)
			return true;

		// The result lists are shared instance state, so each evaluation overwrites the previous
		// results.
		relevant.clear();
		satisfied.clear();
		unsatisfied.clear();
		
		for(Constraint c : constraints)
		{
			boolean r = c.isRelevant(model);
			if(r)
			{
				relevant.add(c);
				// Satisfaction is only tested on relevant constraints, because subclasses fill
				// per-scenario state in isRelevant that isSatisfied depends on.
				boolean s = c.isSatisfied(model);
				if(s)
				{
					satisfied.add(c);
				}
				else
				{
					unsatisfied.add(c);
				}
			}
		}
		
		// With no relevant constraint, unsatisfied stays empty and the solution counts as correct.
		return unsatisfied.isEmpty();
	}

	/**
	 * Return feedback on the evaluated constraints
	 */
	public Vector<String> feedback()
	{
		Vector<String> v = new Vector<String>();
		// Feedback reflects only the last evaluate call; an entry may be null when a constraint
		// has no message.
		for(Constraint c : unsatisfied)
		{
			v.add(c.feedback());
		}

		return v;
	}
	
	/**
	 * Control who gets to instantiate this class.
	 */
	private Evaluator()
	{
		// Order sets the order of feedback messages, with value and ordering checks before
		// structural ones.
		constraints.add(new GCBSTValues()); 
		constraints.add(new GCValues()); 
		constraints.add(new GCLoop()); 
		constraints.add(new GCUndefined()); 
		constraints.add(new GCGarbage()); 
		constraints.add(new GCDeleted()); 
		constraints.add(new GCLost()); 
		constraints.add(new GCPointer()); 
	}
	
	private static Evaluator instance;
	
	private Vector<Constraint> constraints = new Vector<Constraint>();
	private Vector<Constraint> relevant = new Vector<Constraint>();
	private Vector<Constraint> satisfied = new Vector<Constraint>();
	private Vector<Constraint> unsatisfied = new Vector<Constraint>();
}
