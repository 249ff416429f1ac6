/*
 * Turns a backend response into a "true" or "false" clause selection. execute sends the request
 * through an IORemoteAction, then blocks until a matching event reaches the listener. The
 * semaphore starts with no permits, so acquire waits until eventFired stores the event's flag and
 * releases one.
 */
package com.milaren.clientgui.actions.condition;

import com.milaren.clientgui.actions.system.IORemoteAction;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.remote.event.vbis.VBISListener;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a VBIS to the backend, and sets a condition depending on the response
 * 
 */
public class VbisCondition extends ConditionAction implements VBISListener {
	private static final Logger logger = LoggerFactory.getLogger(VbisCondition.class);

	private final IORemoteAction vbisAction = new IORemoteAction();

	private final Semaphore semaphore = new Semaphore(0);

	/**
	 * Volatile because it is written in eventFired, possibly on another thread, and read by the
	 * thread blocked in execute.
	 */
	private volatile boolean condition;

	@Override
	public void init() {
		vbisAction.setData(getData());
		vbisAction.init();
	}

	@Override
	public void execute() {
		// Registered before sending, so a response that arrives quickly is still delivered.
		VBISEventGenerator.addListener(this);
		vbisAction.execute();
		sleep();

		VBISEventGenerator.removeListener(this);
		setClauseSelection(Boolean.toString(condition));
	}

	/**
	 * Blocks the current thread until a response is received from the backend.
	 */
	private void sleep() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			logger.error("unexpected interruption. Forcing condition false", e);
			// Restores the interrupt status that the interrupted acquire cleared.
			Thread.currentThread().interrupt();
			condition = false;
		}
	}

	@Override
	public void eventFired(final int type, final VBISEvent event) {
		switch (type) {
		// Only event type 19 stores the flag and ends the wait; other types are ignored.
		case 19:
			condition = event.getFlag();
			semaphore.release();
			break;
		default:
			break;
		}
	}
}
