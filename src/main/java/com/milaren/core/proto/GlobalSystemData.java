package com.milaren.core.proto;

/**
 * The global settings of the system part: the language and the file extension of saved
 * configurations.
 */
public class GlobalSystemData extends SystemData.SystemSubData {

	private String language;
	private String configExtension;

	/**
	 * Settings with no language and no extension.
	 */
	public GlobalSystemData() {
		this(null, null);
	}

	public GlobalSystemData(String language, String configExtension) {
		super("global", "global", TYPE_SYSTEM);
		this.language = language;
		this.configExtension = configExtension;
	}

	public String getLanguage() {
		return language;
	}

	public String getConfigExtension() {
		return configExtension;
	}
}
