/*
 * Splits the relations of two states into entity-type relations from either state, non-type
 * relations present in both, those only in the first, and those only in the second. All four sets
 * are filled once in the constructor, and the getters return them as they are.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.feedback;

import ilist.model.StateSpace;

public class FStateComparator {

	private FRelationSet set1;
	private FRelationSet set2;
	private FRelationSet common;
	private FRelationSet types;
	
	/**
	 * Compare s2 wrt s1
	 */
	public FStateComparator(StateSpace s1, StateSpace s2) {
		this.set1 = new FRelationSet();
		this.set2 = new FRelationSet();
		this.common = new FRelationSet();
		this.types = new FRelationSet();
		
		FRelationSet rel1 = s1.fRelations();
		FRelationSet rel2 = s2.fRelations();
		// Membership is tested with the set's contains, so the split follows how FRelation defines
		// equality.
		for(FRelation f1 : rel1) {
			if (FRelation.ENTITY_TYPE.equals(f1.getName())) {
				types.add(f1);
			} else if (rel2.contains(f1)) {
				common.add(f1);
			} else {
				set1.add(f1);
			}
		}
		for(FRelation f2 : rel2) {
			if (FRelation.ENTITY_TYPE.equals(f2.getName())) {
				types.add(f2);
			} else if (!rel1.contains(f2)) {
				set2.add(f2);
			}
		}
	}

	public FRelationSet getSet1() {
		return this.set1;
	}
	
	public FRelationSet getSet2() {
		return this.set2;
	}
	
	public FRelationSet getCommon() {
		return this.common;
	}
	public FRelationSet getEntityTypes() {
		return this.types;
	}
	
}
