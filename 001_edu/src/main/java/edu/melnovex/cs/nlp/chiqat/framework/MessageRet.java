/*
 * Class with no fields or methods.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

public class MessageRet
{
}
