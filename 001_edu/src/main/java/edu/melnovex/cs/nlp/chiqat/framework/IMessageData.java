/*
 * Marker interface for typed payloads carried in Message.m_Data.
 */
package edu.melnovex.cs.nlp.chiqat.framework;

	public interface IMessageData
	{
	}
