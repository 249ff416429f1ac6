/*
 * Collects messages in insertion order. The report joins them with newline separators, and filter
 * builds a new collection, leaving this one unchanged.
 */
package com.milaren.core.messagesystem;

import java.util.ArrayList;
import java.util.List;

/**
 * A MessageReport that messages are added to while a run goes on.
 */
public class StdMessageCollection implements MessageReport {

	private final List<String> messages = new ArrayList<>();

	public void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * Returns the live list, so changes made through it show up in the report.
	 */
	public List<String> getMessages() {
		return messages;
	}

	@Override
	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	@Override
	public String getReport() {
		return String.join("\n", messages);
	}

	@Override
	public MessageReport filter(String prefix) {
		StdMessageCollection result = new StdMessageCollection();
		for (String m : messages) {
			if (!m.startsWith(prefix))
				result.addMessage(m);
		}
		return result;
	}
}
