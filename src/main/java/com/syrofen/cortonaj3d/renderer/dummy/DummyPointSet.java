/*
 * Links a point set to its coordinate and color sets by storing both references for the getters.
 * reset does not clear them, so they stay until another setter call replaces them.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobPointSet;

class DummyPointSet implements RobPointSet {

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

	@Override
	public void reset() {

	}

	private RobCoordSet coordSet_;
	private RobColorSet colorSet_;
}
