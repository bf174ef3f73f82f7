package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.constraints;

import itree.model.BinarySearchTreeModel;
import itree.model.GNode;
import itree.model.StateSpace;

/**
 * GCBSTValues checks that each tree is a binary search tree, for both string and integer values.
 */
class GCBSTValues extends GSSListConstraint
{

	@Override
	public boolean isSatisfied(BinarySearchTreeModel model, int scenario)
	{
		boolean y = true;		
		
		StateSpace studentSpace = model.getStateSpaces().elementAt(scenario);
		
		for(String h : heads.elementAt(scenario))
		{	
			// A fresh GCLoop instance is needed because loop detection keeps its own per-scenario
			// state; without this guard, a cyclic tree would make the traversal recurse forever.
			Constraint c = new GCLoop();	
			
			if(c.isRelevant(model) && !c.isSatisfied(model)) {
				//skip values check when loop detected
				continue;
			}
					
			GNode n2 = studentSpace.findVariable(h);	
			
			// Labels come in in-order sequence, so a valid search tree yields a non-decreasing
			// list, for example " 3 5 8".
			String traverseStudent = treeNodeLabels(studentSpace, studentSpace.findNext(n2), "");
			
			//split the in-order labels and check that they are sorted

			String[] labels = traverseStudent.trim().split(" ");
			int N = labels.length;
			
			// A single non-integer label switches the whole tree to case-insensitive string
			// comparison, so "10" sorts before "9".
			boolean isInt = true;
			
			for(int i = 0; i < N; i++) {
				isInt = isInt && isInteger(labels[i]);
			}
			
			boolean ordered = true;
			
			if(isInt) {
				
				// Equal neighbours count as ordered, so duplicate values are allowed.
				for(int i = 0 ; i < N-1 ; i++){
					if(Integer.parseInt(labels[i]) > Integer.parseInt(labels[i+1])){
		                  ordered = false ;
					}
				} 
			}	
			else {
				//string comparison
				
				for(int i = 0; i < N-1 ; i++){
		            
					if(labels[i].compareToIgnoreCase(labels[i+1]) > 0) {
						ordered = false;
					}
				}
			}
			
			if(!ordered) {
				y = false;
				badHeads.elementAt(scenario).add(h);
			}
		}
		
		
		
		return y;
		
	}
	
	/**
	 * Values outside the int range throw here and so fall back to string comparison.
	 */
	private static boolean isInteger( String input ) {  
	   try {  
	      Integer.parseInt( input );  
	      return true;  
	   }  
	   catch( NumberFormatException e ) {  
	      return false;  
	   }  
	}  


	/*
	 * In-order traversal collecting the labels of value nodes, each preceded by a space.
	 */
	private String treeNodeLabels (StateSpace space, GNode n1, String nodeLables) {
		
		if(n1 == null)
			return "";
		
		GNode leftNode = space.findNextLeft(n1);
		GNode rightNode = space.findNextRight(n1);
		
		String pre = treeNodeLabels(space, leftNode, nodeLables); 
		
		String in = "";
		// Only nodes of type 4 contribute labels; other nodes are walked through but add nothing.
		if(n1.getType() == 4) {
			in = " " + n1.getLabel();
		}
		
		String post = treeNodeLabels(space, rightNode, nodeLables);
		
		return(pre + in + post);	
		
	}

	@Override
	public String feedback(int scenario)
	{
		return feedback("is not a binary search tree.", "are not binary search trees.", scenario);
	}
}
