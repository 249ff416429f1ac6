package com.milaren.core;

import com.milaren.core.api.Component;
import com.milaren.core.connection.Connection;
import com.milaren.core.proto.ComponentClassType;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ZoneData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a component knows of its type: the component type of the model, its class and its types
 * of actor, and its zones.
 */
public abstract class ComponentInfo extends GenericComponent implements Component {

	private final ComponentType typeData;
	private final Map<String, Zone> zones = new LinkedHashMap<>();

	public ComponentInfo(ComponentType typeData, int idNumber, String id) {
		super(typeData, idNumber, id);
		this.typeData = typeData;
		for (ZoneData zoneData : typeData.getZones()) {
			zones.put(zoneData.getID(), new Zone(zoneData));
		}
	}

	public final ComponentType getTypeData() {
		return typeData;
	}

	public final ComponentClassType getClassType() {
		return typeData.getClassType();
	}

	/**
	 * @return the class of the component type as the model names it (e.g. "partof")
	 */
	public final String getClassTypeAsString() {
		return getClassType() == null ? ComponentClassType.STANDARD.name().toLowerCase() : getClassType().name().toLowerCase();
	}

	/**
	 * A component of a link class takes part in a chain of links (it is linked to a previous or
	 * next component).
	 */
	public boolean isLinkClass() {
		for (Connection con : getConnections()) {
			if (con.getConnectionType() == Connection.ConnectionType.LINK)
				return true;
		}
		return false;
	}

	@Override
	public boolean isTypeOfActor(String typeID) {
		return typeData.isTypeOfActor(typeID);
	}

	/**
	 * @return the type id followed by the types of actor it is derived from, separated by ','
	 */
	@Override
	public String getFullTypeOfActor() {
		StringBuilder sb = new StringBuilder(getTypeID());
		for (String toa : typeData.getTypesOfActor()) {
			if (!toa.equals(getTypeID()))
				sb.append(',').append(toa);
		}
		return sb.toString();
	}

	/**
	 * @return the zone of the given id, or null
	 */
	public Zone getZone(String id) {
		return zones.get(id);
	}
}
