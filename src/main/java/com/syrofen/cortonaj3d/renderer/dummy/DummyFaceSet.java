/*
 * Holds the data of an indexed face set: references to coordinate, texture-coordinate, normal and
 * color sets, four index arrays each paired with a count, a hints bit field and a crease angle.
 * Every array and set is stored by reference, and every count is stored as passed, without a check
 * against its array. Hints can be replaced whole or updated under a mask, and reset leaves all
 * fields as they were.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;

class DummyFaceSet implements RobFaceSet {

	@Override
	public void setCoordSet(RobCoordSet set) {
		coordSet_ = set;
	}

	@Override
	public RobCoordSet coordSet() {
		return coordSet_;
	}

	@Override
	public void setTexCoordSet(RobTexCoordSet set) {
		texCoordSet_ = set;
	}

	@Override
	public RobTexCoordSet texCoordSet() {
		return texCoordSet_;
	}

	@Override
	public void setNormSet(RobNormSet set) {
		normSet_ = set;
	}

	@Override
	public RobNormSet normSet() {
		return normSet_;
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
	 * coordIndexCount returns this count, not the array's length, so the two can differ when the
	 * caller passes a larger array; the texture-coordinate, normal and color index setters below
	 * work the same way.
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
	public void setTexCoordIndex(int[] indices, int count) {
		texCoordIndex_ = indices;
		texCoordCount_ = count;
	}

	@Override
	public int[] texCoordIndex() {
		return texCoordIndex_;
	}

	@Override
	public int texCoordIndexCount() {
		return texCoordCount_;
	}

	@Override
	public void setNormalIndex(int[] indices, int count) {
		normalIndex_ = indices;
		normalCount_ = count;
	}

	@Override
	public int[] normalIndex() {
		return normalIndex_;
	}

	@Override
	public int normalIndexCount() {
		return normalCount_;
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
	 * Replaces only the bits set in mask and keeps the others: with hints_ 1010, hints 0101 and
	 * mask 0011, the new value is (0101 & 0011) | (1010 & 1100) = 0001 | 1000 = 1001.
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
	public void setCreaseAngle(float value) {
		creaseAngle_ = value;
	}

	@Override
	public float creaseAngle() {
		return creaseAngle_;
	}

	/**
	 * Does not clear any field, so sets, index arrays, counts and hints stay as last set.
	 */
	@Override
	public void reset() {

	}

	private RobCoordSet coordSet_;
	private RobTexCoordSet texCoordSet_;
	private RobNormSet normSet_;
	private RobColorSet colorSet_;
	private int[] coordIndex_;
	private int coordCount_;
	private int[] texCoordIndex_;
	private int texCoordCount_;
	private int[] normalIndex_;
	private int normalCount_;
	private int[] colorIndex_;
	private int colorCount_;
	private int hints_;
	private float creaseAngle_;
}
