package com.milaren.clientgui.eventsystem;

import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.util.debug.DebugEvent;
import com.milaren.util.debug.DebugListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles the status events.
 */
public class StatusHandler implements DebugListener
{
	/**
	 * Copy-on-write lets listeners be added while a status change is being delivered without
	 * breaking the loop.
	 */
	private List<StatusListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Adds a new listener
	 * @param listener the new listener
	 * @param infoErrorNow if there is a current error, informs the new listener about it
	 * 		without having to wait for a new event.
	 */
	public void addListener(StatusListener listener, boolean infoErrorNow)
	{
		listeners.add(listener);

		// Reports ERROR straight away, whatever the current status is, since the caller decides
		// whether an error is pending.
		if (infoErrorNow) {
			listener.statusChanged(StatusIndicatorData.StatusType.ERROR);
		}
	}

	@Override
	public void onDispatchMessage(DebugEvent event)
	{
		// Only error messages change the status; any other debug message is dropped.
		if (event.isError() == false)
			return;

		statusChanged(StatusIndicatorData.StatusType.ERROR);
	}

	public void statusChanged(StatusIndicatorData.StatusType status)
	{
		for(StatusListener l: listeners)
			l.statusChanged(status);
	}
}
