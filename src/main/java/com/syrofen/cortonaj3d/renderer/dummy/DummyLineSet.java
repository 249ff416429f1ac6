/*
 * Holds an indexed line set: references to a coordinate set and a color set, two index arrays each
 * with a separate count, and a hints bit field. Arrays and sets are stored by reference and counts
 * as passed, and reset leaves every field untouched.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobLineSet;

class DummyLineSet implements RobLineSet {
	@Override
	public void setCoordSet(RobCoordSet set) {
		coordSet_ = set;
	}

	@Override
	public RobCoordSet coordSet() {
		return coordSet_;
	}

	@Override
	public void setColorSet(RobColorSet set) {
		colorSet_ = set;
	}

	@Override
	public RobColorSet colorSet() {
		return colorSet_;
	}

	/**
	 * The count is stored apart from the array and returned by coordIndexCount as given, even if
	 * it does not match the array's length.
	 */
	@Override
	public void setCoordIndex(int[] indices, int count) {
		coordIndex_ = indices;
		coordCount_ = count;
	}

	@Override
	public int[] coordIndex() {
		return coordIndex_;
	}

	@Override
	public int coordIndexCount() {
		return coordCount_;
	}

	@Override
	public void setColorIndex(int[] indices, int count) {
		colorIndex_ = indices;
		colorCount_ = count;
	}

	@Override
	public int[] colorIndex() {
		return colorIndex_;
	}

	@Override
	public int colorIndexCount() {
		return colorCount_;
	}

	@Override
	public void setHints(int hints) {
		hints_ = hints;
	}

	/**
	 * Only the bits set in mask are taken from hints. For example, mask 1100 with hints 1111 and
	 * hints_ 0001 gives (1111 & 1100) | (0001 & 0011) = 1100 | 0001 = 1101.
	 */
	@Override
	public void setHints(int hints, int mask) {
		hints_ = (hints & mask) | (hints_ & ~mask);
	}

	@Override
	public int hints() {
		return hints_;
	}

	@Override
	public void reset() {

	}

	private RobCoordSet coordSet_;
	private RobColorSet colorSet_;
	private int[] coordIndex_;
	private int coordCount_;
	private int[] colorIndex_;
	private int colorCount_;
	private int hints_;
}
