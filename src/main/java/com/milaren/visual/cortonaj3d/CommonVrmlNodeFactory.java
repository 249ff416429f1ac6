/*
 * Base class for VRML node factories that builds VRML text snippets for directional lights and
 * Transform nodes. Each optional field is written only when its argument is non-null, and vectors
 * are written as components separated by spaces.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.CommonVisualNodeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonVrmlNodeFactory extends CommonVisualNodeFactory
{
	final static Logger logger = LoggerFactory.getLogger("com.milaren.visual.cortonaj3d.VrmlNodeFactory");
	protected final static String SPC = " ";

///////// Help functions

	protected String makeLight()
	{
		// Lists no fields, so the VRML defaults for a DirectionalLight apply.
		return "DirectionalLight{}";
	}

	protected String makeLight(float intensity, Vector3f color, Vector3f direction)
	{
		StringBuilder buf = new StringBuilder();
		buf.append("DirectionalLight {");
		// Intensity is always written; for example, makeLight(0.5f, null, null) yields
		// "DirectionalLight {intensity 0.5}".
		buf.append("intensity ").append(intensity);

		if (color != null)
			buf.append(" color ").append(n2str(color));

		if (direction != null)
			buf.append(" direction ").append(n2str(direction));

		buf.append("}");

		return buf.toString();
	}

	protected String n2str(Vector3f l)
	{
		// Pads both sides with spaces, so (1, 2, 3) becomes " 1.0 2.0 3.0 ".
		return SPC + l.x + SPC + l.y + SPC + l.z + SPC;
	}

	/**
	 * @return a Transform node string
	 */
	protected String makeTransform(Vector3f pos, Vector3f center, Rotation rotation)
	{
		StringBuilder sb = new StringBuilder("Transform {");

		if (pos != null)
			sb.append("translation ").append(pos.x).append(" ").append(pos.y).append(" ").append(pos.z);

		if (center != null)
			sb.append(" center ").append(center.x).append(" ").append(center.y).append(" ").append(center.z);

		if (rotation != null)  // VRML uses radian by default
			sb.append(" rotation ").append(rotation.x).append(" ").append(rotation.y).append(" ").append(rotation.z).append(" ").append(rotation.angle);

		sb.append("}");

		return sb.toString();
	}

/////////
}
