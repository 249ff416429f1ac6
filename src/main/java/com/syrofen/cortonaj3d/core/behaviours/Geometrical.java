package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.renderer.api.RobGeometry;

/**
 * This behaviour provides shortcut access to the geometry properties of the
 * node which especially usefull for additional node processing
 * (trianglulation, normals generation, etc).
 * */
public interface Geometrical {
	/**
	 * Renderer-side geometry object that is built from this node's fields.
	 */
	public RobGeometry getRobThing();

	/**
	 * Update geomerty contents which dependsf rom any other field or child
	 * node.@return true if object was modified
	 */
	public boolean composeGeometry();
}
