package com.milaren.core.proto;

/**
 * The version of a product model.
 */
public class VersionData {

	private final String version;

	public VersionData(String version) {
		this.version = version;
	}

	public String getVersionAsString() {
		return version;
	}
}
