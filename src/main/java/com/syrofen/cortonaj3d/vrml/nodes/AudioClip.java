/*
 * Time-dependent sound node that declares its description, loop, pitch and url fields and a
 * duration_changed output. animate has an empty body, so time updates change nothing here. field()
 * resolves names to these fields and to the inherited isActive, startTime and stopTime fields by
 * name length, with the first character separating names of equal length, followed by an exact
 * match.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TimeDependentNode;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;

/**
 * 3D Graphics Node: AudioClip
 */
public class AudioClip extends TimeDependentNode
{
		public final SFString description = new SFString(3);
		public final SFBool loop = new SFBool(3,false);
		public final SFFloat pitch = new SFFloat(3,1.0F);
		public final MFString url = new MFString(3);
		
		public final SFTime duration_changed = new SFTime(2);

	    private static NodeTypeInfo _ti;
	    public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
	    public NodeTypeInfo getTypeInfo() { return _ti; }

	    
	    public AudioClip(final Context context) { super(context); }

		/**
		 * Empty body: no field is updated as time advances.
		 */
		public void animate(double time) {
			
			
		}
		
		    // picks a candidate by name length (and first char), then checks the exact name
		    /* override */ public Field field(final String name) {
		int h=name.length();Field result=null;String n=null;switch(h){
		case 3:n="url";result=url;break;
		case 4:n="loop";result=loop;break;
		case 5:n="pitch";result=pitch;break;
		// "isActive" and "stopTime" both have length 8, so the first character code chooses
		// between them.
		case 8:h=name.charAt(0);if(h==105){n="isActive";result=isActive;}else if(h==115){n="stopTime";result=stopTime;}break;
		case 9:n="startTime";result=startTime;break;
		case 11:n="description";result=description;break;
		case 16:n="duration_changed";result=duration_changed;break;
		}
		// A candidate that is not exactly the requested name is replaced by null, so unknown names
		// of a known length return null.
		if (n!=null && n!=name &&!n.equals(name))result=null;return result;
		    }
	
}
