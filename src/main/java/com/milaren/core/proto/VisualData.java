package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A visual of the model: its scene code (for a direct visual) and the handles declared on it.
 */
public class VisualData extends Proto {

	private VisualDataType visualType = VisualDataType.DIRECT;
	private String vrmlCode;
	private String sensorID;
	private final Map<String, HandleData> handles = new LinkedHashMap<String, HandleData>();

	/**
	 * A visual made by the program rather than read from the model.
	 */
	public VisualData() {
		super(TYPE_VISUAL);
	}

	public VisualData(ProtoId protoId) {
		super(protoId, TYPE_VISUAL);
	}

	public VisualDataType getVisualType() {
		return visualType;
	}

	public void setVisualType(VisualDataType visualType) {
		this.visualType = visualType;
	}

	public String getVrmlCode() {
		return vrmlCode;
	}

	public void setVrmlCode(String vrmlCode) {
		this.vrmlCode = vrmlCode;
	}

	/**
	 * @return the id of the handle that senses picks, "auto", "none" or null (auto)
	 */
	public String getSensorID() {
		return sensorID;
	}

	public void setSensorID(String sensorID) {
		this.sensorID = sensorID;
	}

	public void addHandle(HandleData handle) {
		handles.put(handle.getID(), handle);
	}

	public HandleData getHandle(String id) {
		return handles.get(id);
	}

	/**
	 * @return the handles made together with the visual
	 */
	public List<HandleData> getAutoHandles() {
		List<HandleData> result = new ArrayList<HandleData>();
		for (HandleData h : handles.values()) {
			if (h.isAutoCreate()) {
				result.add(h);
			}
		}
		return result;
	}
}
