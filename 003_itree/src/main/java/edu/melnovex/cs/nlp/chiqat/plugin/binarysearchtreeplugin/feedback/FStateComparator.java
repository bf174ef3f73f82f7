package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.feedback;

import itree.model.StateSpace;

/**
 * Splits the F-relations of two states into only-in-s1, only-in-s2 and both. Entity-type relations
 * from either state skip the comparison and go into one shared set, so an equal pair appears there
 * once.
 */
public class FStateComparator {
	private FRelationSet set1 = new FRelationSet(); // F's of  s1  not in  s2
	private FRelationSet set2 = new FRelationSet(); // F's of  s2  not in  s1
	private FRelationSet common = new FRelationSet(); // F's of both  s1  and  s2
	private FRelationSet types = new FRelationSet(); // F's of  s1, s2 of type "entity-type"

	// Split the f-relationships among the sets.
	public FStateComparator(StateSpace s1, StateSpace s2) {
		FRelationSet rel1 = s1.fRelations();
		FRelationSet rel2 = s2.fRelations();
		for (FRelation f1: rel1) {
			// collect entity type statistics
			if(FRelation.ENTITY_TYPE.equals(f1.getName())) {
				types.add(f1);
			} else {
				if (rel2.contains(f1)) {
					common.add(f1);
				} else {
					set1.add(f1);
				}
			}
		}
		// Common relations were already collected in the first pass, so this pass only fills set2.
		for (FRelation f2: rel2) {
			// collect entity type statistics
			if(FRelation.ENTITY_TYPE.equals(f2.getName())) {
				types.add(f2);
			} else {
				if (!rel1.contains(f2)) {
					set2.add(f2);
				}
			}
		}
	}

	public FRelationSet getSet1() {
		return set1;
	}

	public FRelationSet getSet2() {
		return set2;
	}

	public FRelationSet getCommon() {
		return common;
	}

	public FRelationSet getEntityTypes() {
		return types;
	}
}
