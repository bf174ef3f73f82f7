/*
 * Receives the text of the answer the student picked.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

public abstract interface ITutorDialogue
{
	public abstract TutorMessage OnUserResponse(String userResStr);
}
