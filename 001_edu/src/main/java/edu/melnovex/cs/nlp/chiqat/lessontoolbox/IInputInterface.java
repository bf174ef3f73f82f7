/*
 * Turns the student's input controls on or off, immediately or after a delay.
 */
package edu.melnovex.cs.nlp.chiqat.lessontoolbox;

public abstract interface IInputInterface
{
	public abstract void EnableInput(boolean bEnable);

	public abstract void EnableInput(boolean bEnable, int iDelayMs);
}
