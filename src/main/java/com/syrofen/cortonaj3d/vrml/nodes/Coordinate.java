package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;

/**
 * VRML node "Coordinate". Specifies a set of coordinates to be used in the coord field of the
 * vertex-based shape nodes.
 */
public final class Coordinate extends Node {
	/**
	 * The list of (x,y,z) triplets of vertex coordinates.
	 */
	public final MFVec3f point = new MFVec3f(3);

	private RobCoordSet m_rob;
	private int m_lastModified = 0;

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#initFixedTypeInfo()
	 */
	public void initFixedTypeInfo() {
		_ti = new NodeTypeInfo(this);
	}

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#getTypeInfo()
	 */
	public NodeTypeInfo getTypeInfo() {
		return _ti;
	}

	private static NodeTypeInfo _ti;

	/**
	 * Constructor.
	 * 
	 * @param context -
	 *            execution context
	 */
	public Coordinate(Context context) {
		super(context);
		// The render object may be dropped by whenRendererChanged; completeChanges and getRobThing
		// recreate it lazily.
		m_rob = context.getRenderWorkshop().newCoordSet3D();
	}

	/** @see com.syrofen.cortonaj3d.core.Node#completeChanges */
	protected void completeChanges() {
		if (m_rob == null) {
			m_rob = getRenderWorkshop().newCoordSet3D();
		}
		FloatArray coords = point.value();
		m_rob.setCoords(coords.data(), coords.size() / 3);
		// Records the frame of the last change, so users of these coordinates can compare frame
		// numbers to detect updates.
		m_lastModified = getCurrentFrameNumber();
		setNeedRedraw();
	}

	/** @see com.syrofen.cortonaj3d.core.Node#whenRendererChanged */
	public void whenRendererChanged() {
		m_rob = null;
	}

	/**
	 * Returns last modification frame number.
	 * 
	 * @return frame number
	 */
	public final int getLastModified() {
		return m_lastModified;
	}

	/**
	 * @return graphics API-specific object
	 */
	public final RobCoordSet getRobThing() {
		// Rebuilds the render object after a renderer change, which also refreshes m_lastModified.
		if (m_rob == null) completeChanges();
		return m_rob;
	}

	/** @see com.syrofen.cortonaj3d.core.Node#field */
	public Field field(String name) {
		return "point".equals(name) ? point : null; //$NON-NLS-1$
	}
}
