package com.milaren.core.saveload;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved scene as read back by the {@link SceneParser}.
 */
public class SLScene {

	SLRoot root;
	SLCustomFields customFields;
	SLSceneInfo sceneInfo;
	SLWorld world;
	SLSystem system;
	final List<SLComponent> components = new ArrayList<>();
	final List<SLGroup> groups = new ArrayList<>();
	final List<SLMeasurement> measurements = new ArrayList<>();

	public SLRoot getRoot() {
		return root;
	}

	public SLCustomFields getCustomFields() {
		return customFields;
	}

	public SLSceneInfo getSceneInfo() {
		return sceneInfo;
	}

	public SLWorld getWorld() {
		return world;
	}

	/** The system section, or null when the scene has none. */
	public SLSystem getSystem() {
		return system;
	}

	public List<SLComponent> getComponents() {
		return components;
	}

	public List<SLGroup> getGroups() {
		return groups;
	}

	public List<SLMeasurement> getMeasurements() {
		return measurements;
	}
}
