package com.milaren.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A thread (or a task handed to an executor) that tells its listeners when doRun has finished,
 * also when it ended by an exception.
 */
public abstract class NotifyingThread extends Thread
{
	private final Set<NotifyingThreadCompleteListener> listeners = new CopyOnWriteArraySet<NotifyingThreadCompleteListener>();

	public final void addListener(NotifyingThreadCompleteListener listener)
	{
		listeners.add(listener);
	}

	public final void removeListener(NotifyingThreadCompleteListener listener)
	{
		listeners.remove(listener);
	}

	private void notifyListeners()
	{
		for (NotifyingThreadCompleteListener listener : listeners)
			listener.notifyOfThreadComplete(this);
	}

	@Override
	public final void run()
	{
		try {
			doRun();
		} finally {
			notifyListeners();
		}
	}

	public abstract void doRun();
}
