package com.milaren.core.proto;

import com.milaren.core.geometry.GeometryData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A component type of the model: its class, its visuals (by name; the main one is "visual"), its
 * states and rules, whether it is a cluster or a typical, and the types of actor (toa) it counts
 * as.
 */
public class ComponentType extends GenericComponentData {

	private ComponentClassType classType = ComponentClassType.STANDARD;
	private final Map<String, VisualData> visuals = new LinkedHashMap<String, VisualData>();
	private StateSetData stateData;
	private boolean cluster = false;
	private boolean typical = false;
	private final Set<String> toas = new LinkedHashSet<String>();
	private GeometryData geometry = new GeometryData(null);

	public ComponentType(ProtoId protoId) {
		super(protoId, TYPE_COMPONENTTYPE);
	}

	public ComponentClassType getClassType() {
		return classType;
	}

	public void setClassType(ComponentClassType classType) {
		this.classType = classType;
	}

	public void addVisualData(String name, VisualData visual) {
		visuals.put(name, visual);
	}

	/**
	 * @return the visual of the given name, or null
	 */
	public VisualData getVisualData(String name) {
		return visuals.get(name);
	}

	/**
	 * @return the geometry; its offset is null when none is given
	 */
	public GeometryData getGeometry() {
		return geometry;
	}

	public void setGeometry(GeometryData geometry) {
		this.geometry = geometry;
	}

	public boolean hasState() {
		return stateData != null;
	}

	public StateSetData getStateData() {
		return stateData;
	}

	public void setStateData(StateSetData stateData) {
		this.stateData = stateData;
	}

	public boolean isCluster() {
		return cluster;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public boolean isTypical() {
		return typical;
	}

	public void setTypical(boolean typical) {
		this.typical = typical;
	}

	public void addTypeOfActor(String toa) {
		toas.add(toa);
	}

	public Set<String> getTypesOfActor() {
		return Collections.unmodifiableSet(toas);
	}

	/**
	 * A component type is an actor of its own id and of every toa it is given.
	 */
	public boolean isTypeOfActor(String toa) {
		if (toa == null) {
			return false;
		}
		return toa.equals(getID()) || toas.contains(toa);
	}
}
