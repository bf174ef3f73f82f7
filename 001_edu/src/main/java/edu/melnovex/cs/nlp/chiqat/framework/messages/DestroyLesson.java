/*
 * Adds no fields; its type alone distinguishes it from other Message subclasses.
 */
package edu.melnovex.cs.nlp.chiqat.framework.messages;

import edu.melnovex.cs.nlp.chiqat.framework.Message;

public class DestroyLesson extends Message
{
}
