package com.milaren.core.proto;

/**
 * A zone of a component type: a control is made for each zone the component has.
 */
public class ZoneData extends Proto {

	public ZoneData(ProtoId protoId) {
		super(protoId, TYPE_ZONE);
	}
}
