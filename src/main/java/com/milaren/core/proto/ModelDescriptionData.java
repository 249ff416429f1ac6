package com.milaren.core.proto;

/**
 * The description of the product model (its id, version and location), the proto
 * "modeldescription".
 */
public class ModelDescriptionData extends Proto {

	private final String pmId;
	private final VersionData versionData;
	private final LocationData locationData;

	public ModelDescriptionData(ProtoId protoId, String pmId, VersionData versionData, LocationData locationData) {
		super(protoId, TYPE_MODELDESCRIPTION);
		this.pmId = pmId;
		this.versionData = versionData;
		this.locationData = locationData;
	}

	public String getPmId() {
		return pmId;
	}

	public VersionData getVersionData() {
		return versionData;
	}

	public LocationData getLocationData() {
		return locationData;
	}
}
