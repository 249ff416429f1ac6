/*
 * Gives each model entry an identity, a ProtoId that can be replaced after construction, and a
 * fixed numeric type, plus a string value used by constants. Each constructor that takes no
 * ProtoId builds one from the id and the optional name, then passes it to the ProtoId constructor.
 * The name and the description fall back along a chain: the description falls back to the name,
 * and the name to the id.
 */
package com.milaren.core.proto;

import com.milaren.core.api.StateValue;

/**
 * Base of every entry of the model data: an identity and a type. A constant is a plain proto
 * holding its value.
 */
public class Proto implements StateValue {

	/** The types of proto; GUI protos use 11, server protos 21, document protos 32. */
	public static final int TYPE_CONSTANT = 1;
	public static final int TYPE_LIST = 2;
	public static final int TYPE_TABLE = 3;
	public static final int TYPE_MULTITABLE = 4;
	public static final int TYPE_DATASET = 5;
	public static final int TYPE_COMPONENTTYPE = 6;
	public static final int TYPE_FEATURE = 7;
	public static final int TYPE_VISUAL = 8;
	public static final int TYPE_STATESET = 9;
	public static final int TYPE_CONSTRAINTSET = 10;
	public static final int TYPE_MODELDESCRIPTION = 12;
	public static final int TYPE_CURSOR = 13;
	public static final int TYPE_ZONE = 14;
	public static final int TYPE_VIEWPOINT = 15;
	public static final int TYPE_TOUCHSENSOR = 16;
	public static final int TYPE_HANDLE = 17;
	public static final int TYPE_STATE = 18;
	public static final int TYPE_CONSTRAINT = 19;
	public static final int TYPE_SYSTEM = 20;
	public static final int TYPE_DOMAIN = 22;

	private ProtoId protoId;
	private final int type;
	private String dataValue;

	public Proto(int type) {
		this(new ProtoId(null), type);
	}

	public Proto(String id, int type) {
		this(new ProtoId(id), type);
	}

	public Proto(String id, String name, int type) {
		this(new ProtoId(id, name, null), type);
	}

	public Proto(ProtoId protoId, int type) {
		this.protoId = protoId;
		this.type = type;
	}

	public String getID() {
		return protoId.getId();
	}

	public String getName() {
		// Falls back to the id when the ProtoId has no name, so a proto built from an id alone
		// still reports a name.
		return protoId.getName() != null ? protoId.getName() : protoId.getId();
	}

	public String getDescription() {
		// Falls back through getName, so with neither a description nor a name the id is returned.
		return protoId.getDescription() != null ? protoId.getDescription() : getName();
	}

	public ProtoId getProtoId() {
		return protoId;
	}

	public void setProtoId(ProtoId protoId) {
		this.protoId = protoId;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the value of a constant
	 */
	public String getConstantValue() {
		return dataValue;
	}

	public void setDataValue(String value) {
		this.dataValue = value;
	}

	@Override
	public String toString() {
		// Gives, for example, Feature(red) for a Feature whose id is red.
		return getClass().getSimpleName() + "(" + getID() + ")";
	}
}
