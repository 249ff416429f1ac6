package com.milaren.core.complete;

/**
 * One message of a completer: the completer it came from, its severity and its text.
 */
public class MessageObject {

	private final String sourceId;
	private final Severity severity;
	private final String message;

	public MessageObject(String sourceId, Severity severity, String message) {
		this.sourceId = sourceId;
		this.severity = severity;
		this.message = message;
	}

	public String getSourceId() {
		return sourceId;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the id, severity and message, in the order of a message table's columns
	 */
	public Object[] toArray() {
		return new Object[] { sourceId, severity, message };
	}

	@Override
	public String toString() {
		return severity + " (" + sourceId + "): " + message;
	}
}
