package com.milaren.core.messagesystem;

/**
 * The messages of a run (e.g. loading a configuration) for the user.
 */
public interface MessageReport {

	public boolean hasMessages();

	/**
	 * @return the messages, one a line
	 */
	public String getReport();

	/**
	 * @return a report without the messages that start with the given text
	 */
	public MessageReport filter(String prefix);
}
