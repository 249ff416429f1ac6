package com.milaren.core.frame.rack;

/**
 * A 1-based (column, row) position in a rack.
 */
public final class Position {

	public final int x;
	public final int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public static Position of(int x, int y) {
		return new Position(x, y);
	}

	/** The coordinate on the axis: x for X, y for Y. */
	public int get(Axis axis) {
		return axis == Axis.X ? x : y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Position))
			return false;
		Position other = (Position) obj;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
