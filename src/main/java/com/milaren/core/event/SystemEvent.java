package com.milaren.core.event;

/**
 * A change in the life cycle of the manager.
 */
public class SystemEvent {

	public final static int TYPE_NONE = 0;
	/** the manager is ready for use */
	public final static int TYPE_READY = 1;
	public final static int TYPE_CLOSE = 2;
	/** the configuration was reset */
	public final static int TYPE_RESET = 3;
	/** the manager started */
	public final static int TYPE_START = 4;
	/** the model file was read */
	public final static int TYPE_MODELLOAD = 6;
	/** a configuration was loaded */
	public final static int TYPE_CONFIGURATIONLOAD = 7;
	/** the manager shut down */
	public final static int TYPE_SHUTDOWN = 8;

	private final int type;

	public SystemEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SystemEvent(" + type + ")";
	}
}
