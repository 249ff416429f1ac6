package com.milaren.core.proto;

/**
 * The system part of the model: the global settings and the data of the server the configurator
 * talks to.
 */
public class SystemData extends Proto {

	/**
	 * A part of the system data.
	 */
	public abstract static class SystemSubData extends Proto {
		public SystemSubData(String id, String name, int type) {
			super(id, name, type);
		}
	}

	private GlobalSystemData globalSystemData;
	private SystemSubData serverData;

	public SystemData(ProtoId protoId) {
		super(protoId, TYPE_SYSTEM);
	}

	/**
	 * @return the global settings, or null
	 */
	public GlobalSystemData getGlobalSystemData() {
		return globalSystemData;
	}

	public void setGlobalSystemData(GlobalSystemData globalSystemData) {
		this.globalSystemData = globalSystemData;
	}

	/**
	 * @return the server data, or null
	 */
	public SystemSubData getServerData() {
		return serverData;
	}

	public void setServerData(SystemSubData serverData) {
		this.serverData = serverData;
	}
}
