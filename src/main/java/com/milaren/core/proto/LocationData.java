package com.milaren.core.proto;

/**
 * Where a product model is meant for: location, language and country.
 */
public class LocationData {

	private final String location;
	private final String language;
	private final String country;

	public LocationData(String location, String language, String country) {
		this.location = location;
		this.language = language;
		this.country = country;
	}

	public String getLocation() {
		return location;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}
}
