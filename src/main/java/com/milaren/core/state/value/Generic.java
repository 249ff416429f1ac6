package com.milaren.core.state.value;

import com.milaren.core.api.StateValue;

/**
 * A plain state value: an id, a display name and the selectable type of the value
 * (1 proto, 2 string, 3 integer, 4 float, 5 float vector, 6 boolean, 7 interval, 8 other).
 */
public class Generic implements StateValue {

	private final String id;
	private final String name;
	private final int selectableType;

	public Generic(String id, String name, int selectableType) {
		this.id = id;
		this.name = name == null ? id : name;
		this.selectableType = selectableType;
	}

	public Generic(String id, int selectableType) {
		this(id, id, selectableType);
	}

	public int getSelectableType() {
		return selectableType;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Generic))
			return false;
		Generic other = (Generic) o;
		return selectableType == other.selectableType && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + selectableType;
	}

	@Override
	public String toString() {
		return id;
	}
}
