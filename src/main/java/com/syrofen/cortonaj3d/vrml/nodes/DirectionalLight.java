package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class DirectionalLight extends Node
{

	//---------------- FIELDS ----------------

	/** FIELD "ambientIntensity" (inputOutput) */
	public final SFFloat ambientIntensity = new SFFloat(3);

	/** FIELD "color" (inputOutput) */
	public final SFColor color = new SFColor(3, 1, 1, 1);

	/** FIELD "direction" (inputOutput) */
	public final SFVec3f direction = new SFVec3f(3, 0, 0, -1);

	/** FIELD "intensity" (inputOutput) */
	public final SFFloat intensity = new SFFloat(3, 1);

	/** FIELD "on" (inputOutput) */
	public final SFBool on = new SFBool(3, true);

	//---------------- ATTRIBUTES ----------------

	private RobDirectionalLight m_rob;

	private static NodeTypeInfo _ti;

	//---------------- JAVACLASS METHODS ----------------

	public void initFixedTypeInfo()
	{
		_ti = new NodeTypeInfo(this);
	}

	public NodeTypeInfo getTypeInfo()
	{
		return _ti;
	}

	/**
	 * Standart constructor. Creates <code>DirectionalLight</code> node.
	 *
	 * @param context backreference to the context
	 */
	public DirectionalLight(Context context)
	{
		super(context);
		// The renderer object is made eagerly here and made again lazily after whenRendererChanged
		// clears it.
		m_rob = context.getRenderWorkshop().newDirectionalLight();
	}

	/**
	 * Called by event engine, when fired whatever value to any of
	 * input fields.
	 *
	 * Transfer value of fileds to renderer.
	 */
	protected void completeChanges()
	{
		// Recreates the renderer object when the renderer has changed since the last update.
		if (m_rob == null) m_rob = getRenderWorkshop().newDirectionalLight();

		m_rob.setAmbientIntensity(ambientIntensity.value());
		m_rob.setColor(color.value());
		m_rob.setDirection(direction.value());
		m_rob.setIntensity(intensity.value());
		m_rob.enable(on.value());
		// A redraw is requested on every change, including a switch to off.
		setNeedRedraw();
	}

	/**
	 * Called by parent grouping node when running update traversal.
	 * Collect lights for current scope.
	 */
	protected void whenSceneGraphChanged(GraphValidatorState state)
	{
		// completeChanges both creates the renderer object and loads the current field values into
		// it before it is added.
		if (m_rob == null) completeChanges();
		// The light is added to the light collection of the layer being validated during this
		// traversal.
		state.robLayer.addLight(m_rob);
	}

	/**
	 * Fired when the renderer changes; drops the renderer object.
	 */
	public void whenRendererChanged()
	{
		// Dropped here and rebuilt on next use, so the object is never handed to another renderer.
		m_rob = null;
	}

	//---------------- AUXILIARY SECTION ----------------

	public Field field(String name) {
		Field f = null;
		String X = null;
		switch(name.length()) {
			default:
				break;
			case  2:
		// The two characters are compared directly, with no full string comparison afterwards.
		if (name.charAt(0) == 'o' && name.charAt(1) == 'n') return on;
				break;
			case  5:
				X = "color";
				f = color;
				break;
			case  9: {
				int c = name.charAt(0);
				if (c == 'd') {
					X = "direction";
					f = direction;
				} else if (c == 'i') {
					X = "intensity";
					f = intensity;
				}
			}	break;
			case 16:
				X = "ambientIntensity";
				f = ambientIntensity;
				break;
		}
		// Names of matching length but different text map to null.
		if (X != null && X != name && !X.equals(name))
		  f = null;
		return f;
	};
}
