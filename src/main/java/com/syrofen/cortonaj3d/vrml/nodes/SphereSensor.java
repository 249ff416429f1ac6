/*
 * Turns pointer drags into rotations about the local origin. mouseDown fixes a sphere radius from
 * the picked point, stores where the pick ray meets that sphere in m_hit, and raises isActive.
 * Each later mouseMove computes the rotation that carries m_hit to the ray's current point on the
 * sphere (with an added angle when the ray misses it), passes it and offset through
 * Rotation.rotate and emits it. mouseUp and mouseLeave end the drag and, with autoOffset, copy the
 * last rotation into offset; m_hit and m_radius are only meaningful after a mouseDown.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.MouseSensitive;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * 

<pre>
SphereSensor : X3DPointingDeviceSensorNode {
  SFBool     [in,out] autoOffset          TRUE
  SFBool     [in,out] enabled             TRUE
  SFRotation [in,out] offset              0 1 0 0           (-Inf,Inf)
  SFBool     []       isActive            
  SFRotation []       rotation_changed    
  SFVec3f    []       trackPoint_changed  
}
</pre>
 */
public final class SphereSensor
    extends Node
    implements MouseSensitive
{
  /**
   * {@code
   * exposedField SFBool autoOffset TRUE
   * }
   */
  public final SFBool autoOffset = new SFBool(3,  true);
  /**
   * {@code
   * exposedField SFBool enabled TRUE
   * }
   */
  public final SFBool enabled = new SFBool(3,  true);
  /**
   * {@code
   * exposedField SFRotation offset 0 1 0 0
   * }
   */
  public final SFRotation offset = new SFRotation(3, 0f, 1f, 0f, 0f);
  /**
   * {@code
   * eventOut SFBool isActive
   * }
   */
  public final SFBool isActive = new SFBool(2);
  /**
   * {@code
   * eventOut SFRotation rotation_changed
   * }
   */
  public final SFRotation rotation_changed = new SFRotation(2);
  /**
   * {@code
   * eventOut SFVec3f trackPoint_changed
   * }
   */
  public final SFVec3f trackPoint_changed = new SFVec3f(2);

  /**
   * Anchor point on the sphere from the last mouseDown; every rotation during the drag is measured
   * from it.
   */
  private final float[] m_hit = new float[3];
  /**
   * Distance from the local origin to the picked point, reset on each mouseDown.
   */
  private float m_radius;

  // Fixed Type Information
  public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
  public NodeTypeInfo getTypeInfo() { return _ti; }
  /**
   * Shared by all instances; getTypeInfo returns null until initFixedTypeInfo has run.
   */
  private static NodeTypeInfo _ti;

  public SphereSensor(Context context)
  {
    super(context);
  }


  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state)
  {
    state.markParentAsMouseSensitiveContainer();
  }

  /**
   * Solves |rOrig + s*rDir|^2 = radius^2 as a quadratic in s; e.g. origin (0,0,5), dir (0,0,-1),
   * radius 1 gives a=1, b=-10, c=24, roots 6 and 4, so s=4 and cross=(0,0,1).
   */
  private static boolean rayToSphere(float[] cross, float[] rOrig, float[] rDir, double radius)
  {
    double a = rDir[0]*rDir[0] + rDir[1]*rDir[1] + rDir[2]*rDir[2];
    double b = 2*(rOrig[0]*rDir[0] + rOrig[1]*rDir[1] + rOrig[2]*rDir[2]);
    double c = rOrig[0]*rOrig[0] + rOrig[1]*rOrig[1] + rOrig[2]*rOrig[2] - radius*radius;

    double d = b*b - 4*a*c;
    // No real intersection: cross is left untouched, which mouseMove relies on to detect a miss.
    if ( d < 0 ) {
      return false;
    }
    double s1 = (-b + Math.sqrt(d))/(2*a);
    double s2 = (-b - Math.sqrt(d))/(2*a);

    //// Extract positive value
    double s;
    // s is the nearest non-negative root when both are ahead, else the larger root along rDir.
    if ( s1 >= 0 && s2 >= 0 ) {
      s = Math.min(s1, s2);
    } else {
      s = Math.max(s1, s2);
    }

    cross[0] = (float)(rOrig[0] + s*rDir[0]);
    cross[1] = (float)(rOrig[1] + s*rDir[1]);
    cross[2] = (float)(rOrig[2] + s*rDir[2]);
    return true;
  }

  /**
   * Intersects the ray with the plane of points p where dot(p, ort) equals dist.
   */
  private static void rayToPlane(float[] ort, double dist, float[] rayOrig, float[] rayDir, float[] res)
  {
    float s = (float)((dist - Vec3f.dot(rayOrig, ort))/Vec3f.dot(rayDir, ort));
    res[0] = rayOrig[0] + s*rayDir[0];
    res[1] = rayOrig[1] + s*rayDir[1];
    res[2] = rayOrig[2] + s*rayDir[2];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled()
  {
    return enabled.value();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean mouseDown(PickInfo pi)
  {
    float[] hit = pi.coord;
    // Taking the radius from the hit point makes the sphere pass through the spot the user
    // grabbed.
    m_radius = (float)Math.sqrt(hit[0]*hit[0] + hit[1]*hit[1] + hit[2]*hit[2]);

    rayToSphere(m_hit, pi.from, pi.dir, m_radius);
    isActive.setValue(true);
    // Starting from offset keeps the output from jumping when a drag begins.
    rotation_changed.setValue(offset.value());
    trackPoint_changed.setValue(m_hit);

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseMove(PickInfo pi, boolean over)
  {
    if ( !isActive.value() ) {
      return;
    }
    float[] cross = new float[3];
    double extraAngle = 0;
    // On a miss, sint is radius over the eye distance, so with radius 1 and distance 2, sint=0.5
    // and cost≈0.866; the ray then meets a plane through cross facing the eye, and its distance
    // past cross divided by the radius adds extra radians of turn.
    if ( !rayToSphere(cross, pi.from, pi.dir, m_radius) ) {
      float sint = m_radius/Vec3f.length(pi.from);
      float cost = (float)Math.sqrt(1 - sint * sint);

      float[] tmp = {
          -pi.from[0],
          -pi.from[1],
          -pi.from[2]
      };

      float[] dir = Vec3f.cross(tmp, pi.dir);
      Vec3f.normalize(dir);
      Vec3f.rotate(tmp, dir, sint, cost, tmp);

      cross[0] = pi.from[0] + cost*tmp[0];
      cross[1] = pi.from[1] + cost*tmp[1];
      cross[2] = pi.from[2] + cost*tmp[2];

      Vec3f.normalize(pi.from, 0, tmp, 0);
      double dist = Vec3f.dot(tmp, cross);

      rayToPlane(tmp, dist, pi.from, pi.dir, tmp);

      double len = Vec3f.distance(cross, tmp);
      extraAngle = len/m_radius;
    } else {
      // trackPoint_changed is only sent when the ray actually hits the sphere.
      trackPoint_changed.setValue(cross);
    }
    float[] rot = new float[4];
    Vec3f.cross(m_hit, cross, rot);
    float len = Vec3f.length(rot);
    // Axis is m_hit cross cross and the angle is atan2 of its length over the dot product; m_hit
    // (1,0,0) and cross (0,1,0) give axis (0,0,1) and angle pi/2.
    rot[3] = (float)(Math.atan2(len, Vec3f.dot(m_hit, cross))+extraAngle);
    // Parallel vectors give a zero-length axis, left unnormalised to avoid dividing by zero.
    if ( len > 0 ) {
      rot[0] /= len;
      rot[1] /= len;
      rot[2] /= len;
    }
    Rotation.rotate(rot, offset.value(), rot);
    rotation_changed.setValue(rot);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseUp(PickInfo pi)
  {
    if ( autoOffset.value() ) {
      // Saving the result lets the next drag continue from the current orientation.
      offset.setValue(rotation_changed.value());
    }
    isActive.setValue(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseLeave()
  {
    // Finishes the drag like mouseUp, but only if one is in progress.
    if ( isActive.value() ) {
      if ( autoOffset.value() ) {
        offset.setValue(rotation_changed.value());
      }
      isActive.setValue(false);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getSensorType()
  {
    return 5;
  }


  /**
   * {@inheritDoc}
   */
  public Field field(String name)
  {
    Field f = null;
    String X = null;
    // The name's length picks one candidate; a different name of the same length, or any other
    // length, yields null.
    switch(name.length()) {
      case 6: X = "offset"; f = offset; break;
      case 7: X = "enabled"; f = enabled; break;
      case 8: X = "isActive"; f = isActive; break;
      case 10: X = "autoOffset"; f = autoOffset; break;
      case 16: X = "rotation_changed"; f = rotation_changed; break;
      case 18: X = "trackPoint_changed"; f = trackPoint_changed; break;
      default: break;
    }
    if ( X != null ) {
      // Identity check first, so an interned literal skips the character comparison.
      if ( X != name ) {
        if ( !X.equals(name) ) {
          f = null;
        }
      }
    }
    return f;
  }

}
