package com.milaren.core.complete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The messages of a completer run, under a name.
 */
public class MessageHolder {

	private final String name;
	private final List<MessageObject> messages = new ArrayList<MessageObject>();

	public MessageHolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void add(MessageObject message) {
		messages.add(message);
	}

	public Collection<MessageObject> getMessages() {
		return messages;
	}

	/**
	 * @return the highest severity of the messages, or null if there are none
	 */
	public Severity getMaxSeverity() {
		Severity max = null;
		for (MessageObject message : getMessages()) {
			Severity s = message.getSeverity();
			if (s != null && (max == null || s.compareTo(max) > 0))
				max = s;
		}
		return max;
	}

	@Override
	public String toString() {
		return name + getMessages();
	}
}
