package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.tutormodel;

/**
 * Holds no state or behaviour yet.
 */
public class rgTutorModel {

	// NOTHING HERE YET
	
}
