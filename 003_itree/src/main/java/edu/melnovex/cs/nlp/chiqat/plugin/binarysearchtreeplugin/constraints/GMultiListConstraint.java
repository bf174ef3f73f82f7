package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;

/**
 * GMultiListConstraint is the base class for constraints
 *	that are checked separately in each scenario.
 */
abstract class GMultiListConstraint extends Constraint
{
	/**
	 * Same as below but in a single scenario
	 */
	public abstract boolean isRelevant(BinarySearchTreeModel model, int scenario);
	
	/**
	 * Same as below but in a single scenario
	 */
	public abstract boolean isSatisfied(BinarySearchTreeModel model, int scenario);
	
	/**
	 * Same as below but in a single scenario
	 */
	public abstract String feedback(int scenario);

	/**
	 * Run the same test in each scenario.
	 * Do not override this function, as only the singular scenario tests should be defined differently by derived classes.
	 */
	public boolean isRelevant(BinarySearchTreeModel model)
	{
	
		if(!model.isFinal())
			return false;

        // Scenario count comes from the model, and the per-scenario lists only hold MAX_SCENARIOS
        // entries.
        numScenarios = model.getStateSpaces().size(); 
		
		boolean y = true;
		for(int i = 0; i < numScenarios; i++)
			y = isRelevant(model, i) && y;
		return y;
	}
	
	/**
	 * Run the same test in each scenario.
	 * Do not override this function, as only the singular scenario tests should be defined differently by derived classes.
	 */
	public boolean isSatisfied(BinarySearchTreeModel model)
	{
		boolean y = true;
		for(int i = 0; i < numScenarios; i++)
			y = isSatisfied(model, i) && y;
		return y;
	}

	/**
	 * Return a single block of feedback text that contains all scenarios.
	 * Do not override this function, as only the singular scenario tests should be defined differently by derived classes.
	 */
	public String feedback()
	{
			StringBuilder sb = new StringBuilder();

			for(int i=0; i<numScenarios; i++)
			{
				String sFeedback = feedback(i);
				if(sFeedback != null)
				{
					// Scenario numbers are shown 1-based and only when there is more than one
					// scenario.
					if(numScenarios > 1)
						sb.append("In scenario #" + (i+1) + ", ");
					sb.append(sFeedback + "\n");
				}
			}
		
			if(sb.length() > 0)
			{
				sb.setLength(sb.length() - 1);	// remove trailing newline
				return sb.toString();
			}
			else
			{
				return null;
			}
	}
}
