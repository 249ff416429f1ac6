/*
 * Reacts to state events by showing an error dialog through the owning GUIController's dialog
 * controller, only for failed constraints. The message lists the component, the control and the
 * cause on separate lines.
 */
package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.GUIController;
import com.milaren.core.event.StateEvent;
import com.milaren.core.event.StateListener;

/**
 * Listens to constraint problems and informs the user when such a
 * problem happens.
 *
 */
public class StateEventReceiver implements StateListener
{
	/**
	 * Platform line separator, so each part of the dialog message starts on its own line.
	 */
	private static final String NL = System.getProperty("line.separator");

	private final GUIController owner;

	public StateEventReceiver(GUIController c)
	{
		this.owner = c;
	}

	@Override
	public void stateChange(StateEvent e)
	{
		// Every other state event type is ignored without output.
		if (e.getEventType() != StateEvent.StateEventType.CONSTRAINT_FAILED)
			return;

		StringBuilder sb = new StringBuilder();
		sb.append("The selection is not possible").append(NL);
		sb.append("Component: ").append(e.getComponent()).append(NL);
		sb.append("  Control: ").append(e.getControl()).append(NL);
		sb.append("    Cause: ").append(e.getMessage()).append(NL);

		owner.getDialogController().showStandardErrorMessage("Contradiction!", sb.toString());
	}
}
