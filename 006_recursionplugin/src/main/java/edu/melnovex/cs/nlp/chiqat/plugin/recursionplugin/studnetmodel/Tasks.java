/*
 * Names the activities; the first five follow the order nextTask steps through.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.studnetmodel;

public enum Tasks{
	Animation, Questions, Tracing, Validating, Constructing, Nothing
}
