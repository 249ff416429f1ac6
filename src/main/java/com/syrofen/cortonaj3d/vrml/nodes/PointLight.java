/*
 * Copies a point light's fields onto a render-side light and registers that light with the render
 * layer during scene graph validation. Each completeChanges call pushes all seven field values and
 * requests a redraw. whenSceneGraphChanged adds the light to the layer's light list, building it
 * first if needed. A renderer switch drops the render light, so the next completeChanges or graph
 * pass creates one from the new render workshop.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.renderer.api.RobPointLight;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class PointLight extends Node{
	public final SFFloat ambientIntensity = new SFFloat(0x3);
	public final SFVec3f attenuation = new SFVec3f(0x3, 1.0f, 0.0f, 0.0f);
	public final SFColor color = new SFColor(0x3, 1.0f, 1.0f, 1.0f);
	public final SFFloat intensity = new SFFloat(0x3, 1.0f);
	public final SFVec3f location = new SFVec3f(0x3);
	public final SFBool on = new SFBool(0x3, true);
	public final SFFloat radius = new SFFloat(0x3, 100.0f);
	private RobPointLight m_rob;
	private static NodeTypeInfo _ti;

	@Override
	public void initFixedTypeInfo(){
		_ti = new NodeTypeInfo(this);
	}
	
	@Override
	public NodeTypeInfo getTypeInfo(){
		return _ti;
	}
	
	public PointLight(Context context){
		super(context);
		m_rob = context.getRenderWorkshop().newPointLight();
	}
	
	@Override
	protected void completeChanges(){
		// Recreates the light after whenRendererChanged; every value is then pushed, not just the
		// changed one.
		if (m_rob == null){
			m_rob = getRenderWorkshop().newPointLight();
		}
		m_rob.setAmbientIntensity(ambientIntensity.value());
		m_rob.setAttenuation(attenuation.value());
		m_rob.setColor(color.value());
		m_rob.setIntensity(intensity.value());
		m_rob.setLocation(location.value());
		m_rob.enable(on.value());
		m_rob.setRadius(radius.value());
		setNeedRedraw();
	}

	@Override
	protected void whenSceneGraphChanged(final GraphValidatorState state){
		if (m_rob == null){
			completeChanges();
		}
		// completeChanges guarantees a non-null light here.
		state.robLayer.addLight(m_rob);
	}
	
	@Override
	public void whenRendererChanged(){
		m_rob = null;
	}
  
	/**
	 * Switches on name length, then confirms the full name through the shared check at the end.
	 */
	@Override
  public Field field(final String name){
		Field f = null;
		String fieldName = null;
		switch (name.length()){
						case 2:
							// The two-letter name is matched by its characters directly; fieldName
							// stays null, so the final check is skipped.
							if (name.charAt(0) == 'o' && name.charAt(1) == 'n'){
								f = on;
								break;
							}
							break;
							
						case 5:
							fieldName = "color";
							f = color;
							break;
							
						case 6:
							fieldName = "radius";
							f = radius;
							break;
							
						case 8:
							fieldName = "location";
							f = location;
							break;
							
						case 9:
							fieldName = "intensity";
							f = intensity;
							break;
							
						case 11:
							fieldName = "attenuation";
							f = attenuation;
							break;
							
						case 16:
							fieldName = "ambientIntensity";
							f = ambientIntensity;
							break;
		}
		if (fieldName != null && fieldName != name && !fieldName.equals(name)){
			f = null;
		}
		return f;
	}
}
