/*
 * Immutable record of a user action with a type code, a state code, its sender and its subject.
 * The constructor clamps out-of-range codes so toString can always index the name tables.
 */
package com.milaren.clientgui.eventsystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For passing user action -event to other objects.
 *
 */
public class UserAction
{
	private static final Logger logger = LoggerFactory.getLogger(UserAction.class);

	public final int type;
	public final int state;

	public final Object sender;
	public final Object subject;

	/** States of the action. */
	public static final int STATE_START = 1;
	public static final int STATE_STOP = 2;
	public static final int STATE_INSTANT = 3;

	private static final String[] STATENAMES = new String[] {
		"Not set",
		"Start",
		"Stop",
		"Instant" };

	public static final int TYPE_SET_VALUE = 1;
	public static final int TYPE_INSERTING = 2;
	public static final int TYPE_DELETING = 3;
	public static final int TYPE_NOTDEFINED = 4;

	private static final String[] TYPENAMES = new String[] {
		"Not set",
		"Set value",
		"Insert component",
		"Delete component",
		"Custom"};

	public UserAction(int type, int state, Object sender, Object subject)
	{
		this.sender = sender;
		this.subject = subject;

		// Accepted types are 0 to 4, matching the five TYPENAMES entries; for example, type 7 is
		// logged and stored as TYPE_NOTDEFINED (4), which prints as "Custom".
		if (type < 0 || type > TYPE_NOTDEFINED) {
			logger.error("user action 'type' out of range {}", type);
			type = TYPE_NOTDEFINED;
		}

		// A bad state falls back to 0, printed as "Not set", rather than to one of the real
		// states.
		if (state < 0 || state >= STATENAMES.length) {
			logger.error("user action 'state' out of range {}", state);
			state = 0;
		}

		this.type = type;
		this.state = state;
	}

	@Override
	public String toString()
	{
		return "Useraction[" +
				"CellType=" + TYPENAMES[type] +
				"(" + STATENAMES[state] + ")" +
				" from " + sender +
				", subject=" + subject +
				"]";
	}
}
