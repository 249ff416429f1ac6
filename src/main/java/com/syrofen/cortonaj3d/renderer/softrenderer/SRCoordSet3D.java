/*
 * Coordinate set whose dim always reports 3.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

final class SRCoordSet3D extends SRCoordSet {

	@Override
	public int dim() {
		return 3;
	}
}
