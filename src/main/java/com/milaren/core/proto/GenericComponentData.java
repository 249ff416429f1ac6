package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data every component kind shares: its identity, its extra data, its own cursor, its zones
 * and its static measurements.
 */
public class GenericComponentData extends Proto {

	private ProtoDataset extraData;
	private CursorData cursorData;
	private final List<ZoneData> zones = new ArrayList<ZoneData>();
	private final List<StateData> staticMeasurements = new ArrayList<StateData>();

	public GenericComponentData(ProtoId protoId, int type) {
		super(protoId, type);
	}

	public boolean hasExtraData() {
		return extraData != null;
	}

	/**
	 * @return the extra data, or null
	 */
	public ProtoDataset getExtraData() {
		return extraData;
	}

	public void setExtraData(ProtoDataset extraData) {
		this.extraData = extraData;
	}

	/**
	 * @return the component's own cursor, or null
	 */
	public CursorData getCursorData() {
		return cursorData;
	}

	public void setCursorData(CursorData cursorData) {
		this.cursorData = cursorData;
	}

	public void addZone(ZoneData zone) {
		zones.add(zone);
	}

	public List<ZoneData> getZones() {
		return Collections.unmodifiableList(zones);
	}

	public void addStaticMeasurement(StateData definition) {
		staticMeasurements.add(definition);
	}

	/**
	 * @return the definitions of the static measurements, each with the ends of the measurement
	 *         as constants of its supplementary data
	 */
	public List<StateData> getStaticMeasurements() {
		return Collections.unmodifiableList(staticMeasurements);
	}
}
