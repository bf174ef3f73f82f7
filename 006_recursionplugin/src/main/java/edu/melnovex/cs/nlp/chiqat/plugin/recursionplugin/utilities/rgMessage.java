package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities;

/**
 * One line of tutor feedback for the Messages area. The text is kept exactly as given, because
 * rgGraphView compares it with the success text of a validation.
 */
public class rgMessage {

	/**
	 * Starts empty, so getMessage returns "" rather than null until setMessage is called.
	 */
	private String message = "";

	public rgMessage() {
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
