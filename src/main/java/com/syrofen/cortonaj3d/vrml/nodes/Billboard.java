/*
 * Grouping node that turns its children to face the viewer. Each scene graph pass records, per
 * occurrence, the global transform and a new renderer transform, registers the node as
 * position-aware under that occurrence index, and places the children under that transform. update
 * recomputes the orientation for one occurrence from the camera and writes it only when it
 * changes, while geometry traversal computes the same orientation on the fly. getPosition builds
 * the rotated basis either freely, when the axis is zero, or about axisOfRotation.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.behaviours.Positionable;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * 3D Graphics Node: Billboard
 */
public final class Billboard extends GroupingNode
                             implements Positionable, PositionAware
{
	public final SFVec3f axisOfRotation = new SFVec3f(3, 0, 1, 0);
	public final SFVec3f bboxCenter = new SFVec3f(0);
	public final SFVec3f bboxSize = new SFVec3f(0, -1, -1, -1);

    /**
     * Graph version seen last; a new one restarts both per-occurrence lists.
     */
    private int m_graphVersion = 0;
private final ArrayT<GlobalTransform> m_globalTransforms = new ArrayT<GlobalTransform>();
    private final ArrayT<RobTransform> m_robs = new ArrayT<RobTransform>();

    private static NodeTypeInfo _ti;
    public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
    public NodeTypeInfo getTypeInfo() { return _ti; }


    public Billboard(final Context context) { super(context); }

protected void whenTraversingGeometry(final GeometryTraversalState st) {
// 12 floats: an origin in slots 0–2 and three axes in slots 3–5, 6–8 and 9–11, as getPosition uses
// them.
float[] pos = new float[12];

Pos.posToBas(st.getViewPosI(), st.getCurrentPos(), pos);

float[] npos = new float[12];

getPosition(pos, npos);

st.pushPositionableNode(this, npos);

children.traverseGeometry(st);

st.popPositionableNode();

}

protected void whenSceneGraphChanged(final GraphValidatorState st) {
// The first visit in a new graph version flushes; later visits append, so two parents sharing this
// node get occurrences 0 and 1.
if (m_graphVersion != st.graphVersion){

m_graphVersion = st.graphVersion;

m_globalTransforms.flush();

m_robs.flush();

}

final int occurrence = m_globalTransforms.size();

m_globalTransforms.add(st.getGlobalTransform());

// The index lets update find the matching global transform and renderer transform.
st.collectPositionAware(this, occurrence);

final RobTransform trans = getRenderWorkshop().newTransform();

m_robs.add(trans);

st.pushPositionable(this); // set Positionable for all childs

// Children built in super are placed under this transform; the pops run in the reverse order of
// the pushes.
st.robLayer.pushTransform(trans);

super.whenSceneGraphChanged(st);

st.robLayer.popTransform();

st.popPositionable();
}

public void whenRendererChanged() {
super.whenRendererChanged();
// Renderer transforms are dropped while the recorded global transforms are kept.
m_robs.clear();
}

public void getPosition(final float[] viewPos, final float[] pos) {
Pos.copy(viewPos, pos);
// Normalizing the three axes removes any scale from the copied basis.
Vec3f.normalize(pos, 3);
Vec3f.normalize(pos, 6);
Vec3f.normalize(pos, 9);

float[] tmp;
// A zero axis means free rotation: Z is pointed back at the origin and the other axes are rebuilt
// around it.
if (axisOfRotation.is0())
        {
tmp = new float[12];
            Vec3f.copy(pos, tmp);
            // Z becomes the negated position, the direction from the basis origin back to the
            // viewer's origin.
            tmp[9] = -tmp[0];
            tmp[10] = -tmp[1];
            tmp[11] = -tmp[2];
                        // copy direction, new Z := OldDirection
            Vec3f.normalize(tmp, 9);

            // (0, z2, −z1) has a zero dot product with Z, which gives a starting perpendicular;
            // two cross products then make X and Y orthonormal.
            tmp[6] = 0;
            tmp[7] = tmp[11];
            tmp[8] = -tmp[10];
            Vec3f.normalize(tmp, 6);
            Vec3f.cross(tmp, 6, tmp, 9, tmp, 3);
            Vec3f.normalize(tmp, 3);
            Vec3f.cross(tmp, 9, tmp, 3, tmp, 6);
            Vec3f.normalize(tmp, 6);
        }
        else
        {
tmp = pos.clone();

// Cloned so that vecToBas does not change the field's stored value.
float[] rotax = axisOfRotation.value().clone();
Pos.vecToBas(tmp, rotax);
Vec3f.normalize(rotax);

// eyeax is the negated position with its part along the axis removed; it is zero when the viewer
// lies on the axis, and then no rotation is applied.
float f = Vec3f.dot(tmp, rotax);
float[] eyeax = { f * rotax[0] - tmp[0],
    f * rotax[1] - tmp[1],
    f * rotax[2] - tmp[2] };

if ( eyeax[0] != 0 ||  eyeax[1] != 0 ||  eyeax[2] != 0 )
            {
Vec3f.normalize(eyeax);
float[] plnax = Vec3f.cross(eyeax, rotax);
// ze and zp are Z's components in the plane normal to the axis; scaling them by 1/√(ze²+zp²) gives
// the sine and cosine of the turn. Example: Z along eyeax gives ze=1, zp=0, si=0, co=1, so there
// is no turn.
float ze = Vec3f.dot(tmp, 9, eyeax, 0);
float zp = Vec3f.dot(tmp, 9, plnax, 0);
float zm = ze*ze + zp*zp;
                // When Z is almost parallel to the axis the length is near zero, and the rotation
                // is skipped instead of dividing by it.
                if (Math.abs(zm) > 1e-6)
                {
                    zm = 1/(float)Math.sqrt(zm);

float si = zp*zm;
                    float co = ze*zm;

Pos.rotate(tmp, rotax, si, co);
                }
            }
        }
Pos.posToObj(pos, tmp, pos);

}

public boolean isViewPositionDependent() { return true; }

public void update(final Frustum frustum, final float[] cameraI, final int occurrence) {

float[] pos = new float[12];

getPosition(m_globalTransforms.getAt(occurrence).getViewPosition(cameraI), pos);

final RobTransform t = m_robs.getAt(occurrence);
        // The transform is written, and a redraw requested, only when the computed pose differs
        // from the current one.
        if (!Pos.equal(t.transform(), pos)){
            t.setTransform(pos);
setNeedRedraw();
        }
    }


// picks a candidate by name length (and first char), then checks the exact name
/* override */ public Field field(final String name) {
int h=name.length();Field result=null;String n=null;switch(h){
case 8:h=name.charAt(0);if(h==98){n="bboxSize";result=bboxSize;}else if(h==99){n="children";result=children;}break;
case 10:n="bboxCenter";result=bboxCenter;break;
case 11:n="addChildren";result=addChildren;break;
// Length 14 is shared by "axisOfRotation" and "removeChildren", and the first character code
// chooses between them.
case 14:h=name.charAt(0);if(h==97){n="axisOfRotation";result=axisOfRotation;}else if(h==114){n="removeChildren";result=removeChildren;}break;
}
if (n!=null && n!=name &&!n.equals(name))result=null;return result;
    }
}
