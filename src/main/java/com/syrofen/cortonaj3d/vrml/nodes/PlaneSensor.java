/*
 * Drag sensor that moves a point within a plane of constant z, taken from the first hit. mouseDown
 * records the hit and activates the sensor. mouseMove, only while active, intersects each new pick
 * ray with that plane and outputs the offset plus the drag distance, clamped to the min/max range.
 * mouseUp, or leaving while active, ends the drag; with autoOffset set, the last translation
 * becomes the new offset.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class PlaneSensor extends Node
    implements
    MouseSensitive
{
	public final SFBool autoOffset = new SFBool(0x3, true);
	public final SFBool enabled = new SFBool(0x3, true);
	public final SFVec2f maxPosition = new SFVec2f(0x3, -1.0f, -1.0f);
	public final SFVec2f minPosition = new SFVec2f(0x3);
	public final SFVec3f offset = new SFVec3f(0x3);
	public final SFBool isActive = new SFBool(0x2);
	public final SFVec3f trackPoint_changed = new SFVec3f(0x2);
	public final SFVec3f translation_changed = new SFVec3f(0x2);
	/**
	 * Point where the drag started. Its z fixes the drag plane for the whole drag.
	 */
	private final float m_hit[] = new float[3];
	private static NodeTypeInfo _ti;

	@Override
	public void initFixedTypeInfo(){
		_ti = new NodeTypeInfo(this);
	}

	@Override
	public NodeTypeInfo getTypeInfo(){
		return _ti;
	}
	
	public PlaneSensor(Context context){
		super(context);
	}
	
	@Override
	protected void whenSceneGraphChanged(final GraphValidatorState state){
		state.markParentAsMouseSensitiveContainer();
	}

	@Override
	public boolean isEnabled(){
		return enabled.value();
	}

	/**
	 * Moves along the ray until its z equals dist. With origin z 10, direction z -2 and dist 0, s
	 * is 5. A direction with z 0 gives infinite or NaN coordinates under float division.
	 */
	private static float[] rayToPlaneZ(final float dist, final float[] rayOrig, final float[] rayDir){
		float s = (dist - rayOrig[2]) / rayDir[2];
		float cross[] = new float[3];
		cross[0] = rayOrig[0] + s * rayDir[0];
		cross[1] = rayOrig[1] + s * rayDir[1];
		cross[2] = dist;
		return cross;
	}
	
	@Override
	public boolean mouseDown(final PickInfo pi){
		Vec3f.copy(pi.coord, m_hit);
		float cross[] = rayToPlaneZ(m_hit[2], pi.from, pi.dir);
		isActive.setValue(true);
		trackPoint_changed.setValue(cross);
		// A new drag starts by reporting the current offset unchanged.
		translation_changed.setValue(offset.value());
		return true;
	}

	@Override
	public void mouseMove(final PickInfo pi, final boolean over){
		if (!isActive.value()){
			return;
		}
		float cross[] = rayToPlaneZ(m_hit[2], pi.from, pi.dir);
		float shift[] = offset.value().clone();
		Vec3f.add(shift, cross, shift);
		// The result is shift = offset + cross - hit, and z stays at the offset's z because cross
		// z equals hit z. Example: offset (1,0,0), hit (2,2,0) and cross (3,5,0) give (2,3,0).
		Vec3f.subtract(shift, m_hit, shift);
		float maxPos[] = maxPosition.value();
		float minPos[] = minPosition.value();
		// An axis is clamped only when its max is at least its min. With min (0,0) and max (1,1),
		// the example above becomes (1,1,0), while a max below the min leaves that axis unclamped.
		if (maxPos[0] >= minPos[0]){
			shift[0] = Math.min(Math.max(shift[0], minPos[0]), maxPos[0]);
		}
		if (maxPos[1] >= minPos[1]){
			shift[1] = Math.min(Math.max(shift[1], minPos[1]), maxPos[1]);
		}
		translation_changed.setValue(shift);
		trackPoint_changed.setValue(cross);
	}

	@Override
	public void mouseUp(final PickInfo pi){
		// Runs without checking isActive, so a release copies translation_changed into offset even
		// when no drag was active.
		if (autoOffset.value()){
			offset.setValue(translation_changed.value());
		}
		isActive.setValue(false);
	}
	
	@Override
	public void mouseLeave(){
		// Leaving ends only an active drag, using the same offset rule as mouseUp.
		if (isActive.value()){
			if (autoOffset.value()){
				offset.setValue(translation_changed.value());
			}
			isActive.setValue(false);
		}
	}
	
	@Override
	public int getSensorType(){
		return 3;
	}
  
	@Override
  public Field field(final String name){
		// The length chooses the candidate, and the second character separates the two names of
		// length 11. The exact comparison afterwards rejects any other name and returns null.
		Field f = null;
		String fieldName = null;
		switch (name.length()){
						case 6:
							fieldName = "offset";
							f = offset;
							break;
							
						case 7:
							fieldName = "enabled";
							f = enabled;
							break;
							
						case 8:
							fieldName = "isActive";
							f = isActive;
							break;
							
						case 10:
							fieldName = "autoOffset";
							f = autoOffset;
							break;
							
						case 11:{
							int c = (int) name.charAt(1);
							{
								if (c == 97){
									fieldName = "maxPosition";
									f = maxPosition;
								}else if (c == 105){
									fieldName = "minPosition";
									f = minPosition;
								}
							}
							break;}
							
						case 18:
							fieldName = "trackPoint_changed";
							f = trackPoint_changed;
							break;
							
						case 19:
							fieldName = "translation_changed";
							f = translation_changed;
							break;
		}
		if (fieldName != null && fieldName != name && !fieldName.equals(name)){
			f = null;
		}
		return f;
	}
}
