package com.milaren.remote.event.vbis;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands the events of the VBIS client to its listeners, on the thread that fires them. The type
 * ids are those named for VBIS in DFGUI.DFGUIEVENT_NAMES.
 */
public final class VBISEventGenerator {

	private static final Logger logger = LoggerFactory.getLogger(VBISEventGenerator.class);

	private static final int MESSAGE = 15;
	private static final int CALCULATION_START = 16;
	private static final int CALCULATION_STOP = 17;
	private static final int GENERAL_START = 18;
	private static final int GENERAL_STOP = 19;
	private static final int SAVE_START = 22;
	private static final int SAVE_STOP = 23;
	private static final int LOAD_START = 24;
	private static final int LOAD_STOP = 25;
	private static final int PING_FAILED = 26;

	/**
	 * Copy on write, so a listener may remove itself while an event is handed out.
	 */
	private static final CopyOnWriteArrayList<VBISListener> listeners = new CopyOnWriteArrayList<VBISListener>();

	private VBISEventGenerator() {
	}

	public static void addListener(VBISListener listener) {
		listeners.addIfAbsent(listener);
	}

	public static void removeListener(VBISListener listener) {
		listeners.remove(listener);
	}

	public static void fireMessage(String message) {
		fire(MESSAGE, message, true);
	}

	public static void fireCalculationStart() {
		fire(CALCULATION_START, "Calculation started.", true);
	}

	/**
	 * The outcome of a calculation is reported by the general stop event fired before this one.
	 */
	public static void fireCalculationStop() {
		fire(CALCULATION_STOP, "Calculation stopped.", true);
	}

	public static void fireGeneralStart(String message) {
		fire(GENERAL_START, message, true);
	}

	public static void fireGeneralStop(String message, boolean status) {
		fire(GENERAL_STOP, message, status);
	}

	public static void fireSaveStart(String message) {
		fire(SAVE_START, message, true);
	}

	public static void fireSaveStop(String message, boolean status) {
		fire(SAVE_STOP, message, status);
	}

	public static void fireLoadStart(String message) {
		fire(LOAD_START, message, true);
	}

	public static void fireLoadStop(String message, boolean status) {
		fire(LOAD_STOP, message, status);
	}

	public static void firePingFailed(String message) {
		fire(PING_FAILED, message, false);
	}

	private static void fire(int type, String message, boolean status) {
		VBISEvent event = new VBISEvent(message, status);
		logger.debug("VBIS event {}: {}", type, event);
		for (VBISListener listener : listeners) {
			listener.eventFired(type, event);
		}
	}
}
