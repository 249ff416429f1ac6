package com.milaren.core.saveload;

import com.milaren.core.state.ValueStatus;
import com.milaren.reader.Tag;

/**
 * The saved value of one variable: its id, kind, value type, value and how the value was set.
 */
public class SLVar {
	static final String TAG = "var";

	private final String id;
	private final String varType;
	private final String valueType;
	private final String value;
	private final String setStatus;

	public SLVar(String id, String varType, String valueType, String value, String setStatus) {
		this.id = id;
		this.varType = varType;
		this.valueType = valueType;
		this.value = value;
		this.setStatus = setStatus;
	}

	public String getID() {
		return id;
	}

	public String getVarType() {
		return varType;
	}

	public String getValueType() {
		return valueType;
	}

	public String getValue() {
		return value;
	}

	/** How the value was set, or null if the saved status is unknown. */
	public ValueStatus getSetStatus() {
		try {
			return setStatus == null ? null : ValueStatus.valueOf(setStatus);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		t.setParameter("id", id);
		t.setParameter("vartype", varType);
		t.setParameter("valuetype", valueType);
		t.setParameter("value", value);
		t.setParameter("status", setStatus);
		return t;
	}

	static SLVar fromTag(Tag t) {
		return new SLVar(t.getParameter("id"), t.getParameter("vartype"), t.getParameter("valuetype"),
				t.getParameter("value"), t.getParameter("status"));
	}

	@Override
	public String toString() {
		return id + "=" + value + " (" + setStatus + ")";
	}
}
