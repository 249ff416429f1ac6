package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.BindableNode;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.renderer.api.RobFog;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFString;

public final class Fog extends BindableNode
{

	//---------------- FIELDS ----------------

	/** FIELD "color" (inputOutput) */
	public final SFColor color = new SFColor(3, 1, 1, 1);

	/** FIELD "fogType" (inputOutput) */
	public final SFString fogType = new SFString(3, "LINEAR");

	/** FIELD "visibilityRange" (inputOutput) */
	public final SFFloat visibilityRange = new SFFloat(3);

	//---------------- ATTRIBUTES ----------------

	private RobFog m_rob;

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
	 * Standart constructor. Creates <code>Fog</code> node.
	 *
	 * @param context backreference to the context
	 */
	public Fog(Context context)
	{
		super(context);
	}

	/**
	 * Get sceemed object from renderer.
	 */
	public final RobFog getRobThing()
	{
		// Created on first request and filled with current values at once.
		if (m_rob == null) {
			m_rob = getRenderWorkshop().newFog();
			completeChanges();
		}
		return m_rob;
	}

	/**
	 * Called by event engine, when fired whatever value to any of
	 * input fields.
	 *
	 * Transfer value of fileds to renderer.
	 */
	protected void completeChanges()
	{
		// Field changes before the renderer object exists are not lost; getRobThing loads them
		// when it creates it.
		if (m_rob != null) {
			m_rob.setColor(color.value());
			m_rob.setRange(visibilityRange.value());
			// anything other than "EXPONENTIAL" is treated as linear fog
			m_rob.setType("EXPONENTIAL".equals(fogType.value())? 1: 0);
		}
		setNeedRedraw();
		// The superclass is called after the renderer update, which lets binding see the new
		// values.
		super.completeChanges();
	}

	/**
	 * Fired when the renderer changes; drops the renderer object.
	 */
	public void whenRendererChanged()
	{
		m_rob = null;
	}

	//---------------- OVERRIDABLES ----------------

	/**
	 * Return bindable node type.
	 *
	 * @return the fog bindable type always
	 */
	public int getBindableType()
	{
		return Bindable.Fog;
	}

	//---------------- AUXILIARY SECTION ----------------

	public Field field(String name) {
		Field f = null;
		String X = null;
		switch(name.length()) {
			default:
				break;
			case  5:
				X = "color";
				f = color;
				break;
			case  7: {
				// isBound and set_bind come from BindableNode and share this lookup.
				int c = name.charAt(0);
				if (c == 'f') {
					X = "fogType";
					f = fogType;
				} else if (c == 'i') {
					X = "isBound";
					f = isBound;
				}
			}	break;
			case  8:
				X = "set_bind";
				f = set_bind;
				break;
			case 15:
				X = "visibilityRange";
				f = visibilityRange;
				break;
		}
		// The length and first character only pick a candidate; the full comparison confirms it.
		if (X != null && X != name && !X.equals(name))
		  f = null;
		return f;
	}

}
