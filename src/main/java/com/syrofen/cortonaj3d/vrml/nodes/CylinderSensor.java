/*
 * Turns mouse drags into a rotation about the local Y axis, emitted as rotation_changed along with
 * the tracked point. mouseDown records the picked point and picks a mode: disk mode when the ray
 * is close to parallel with Y, tracking on the horizontal plane through the hit, or cylinder mode
 * otherwise, tracking on a cylinder around Y through the hit. mouseMove does nothing until
 * mouseDown has set isActive; it turns each new ray into an angle, adds offset and clamps the
 * result. mouseUp or mouseLeave ends the drag and, with autoOffset, keeps the final angle as the
 * next offset.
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
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class CylinderSensor extends Node implements MouseSensitive
{

	//---------------- FIELDS ----------------

	/** FIELD "autoOffset" (inputOutput) */
	public final SFBool autoOffset = new SFBool(3, true);

	/** FIELD "diskAngle" (inputOutput) */
	public final SFFloat diskAngle = new SFFloat(3, 0.262f);

	/** FIELD "enabled" (inputOutput) */
	public final SFBool enabled = new SFBool(3, true);

	/** FIELD "maxAngle" (inputOutput) */
	public final SFFloat maxAngle = new SFFloat(3, -1);

	/** FIELD "minAngle" (inputOutput) */
	public final SFFloat minAngle = new SFFloat(3);

	/** FIELD "offset" (inputOutput) */
	public final SFFloat offset = new SFFloat(3);

	/** FIELD "isActive" (outputOnly) */
	public final SFBool isActive = new SFBool(2);

	/** FIELD "rotation_changed" (outputOnly) */
	public final SFRotation rotation_changed = new SFRotation(2);

	/** FIELD "trackPoint_changed" (outputOnly) */
	public final SFVec3f trackPoint_changed = new SFVec3f(2);

	//---------------- ATTRIBUTES ----------------

	private final float[] m_hit = new float[3];

	/**
	 * Angle summed over every move of the current drag in disk mode; mouseDown resets it to zero.
	 */
	private double m_fullAngle = 0.0;

	/**
	 * Distance of the picked point from the Y axis in cylinder mode; zero in disk mode.
	 */
	private double m_radius = 0.0;

	private boolean m_asDisk = false;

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
	 * Standart constructor. Creates <code>CylinderSensor</code> node.
	 *
	 * @param context backreference to the context
	 */
	public CylinderSensor(Context context)
	{
		super(context);
	}

	/**
	 * Called when the scene graph changes.
	 * Marks the parent as a container of mouse sensitive nodes.
	 */
	protected void whenSceneGraphChanged(GraphValidatorState state)
	{
		state.markParentAsMouseSensitiveContainer();
	}

	/**
	 * Intersects the ray with the plane of points p where dot(p, ort) equals dist, by solving for
	 * the ray parameter s in orig + s*dir.
	 */
	private static float[] rayToPlane(float[] ort, double dist, float[] rayOrig, float[] rayDir) {
		float s = (float) ((dist - Vec3f.dot(rayOrig, ort)) / Vec3f.dot(rayDir, ort));
		return new float[] { rayOrig[0] + s * rayDir[0], rayOrig[1] + s * rayDir[1], rayOrig[2] + s * rayDir[2] };
	}

	/**
	 * Solves x²+z²=radius² for the ray parameter s, treating the cylinder as infinite along Y. On
	 * a negative discriminant it returns false and leaves cross untouched.
	 */
	private static boolean rayToCylinder(float[] cross, float[] rOrig, float[] rDir, double radius) {
		double a = rDir[0] * rDir[0] + rDir[2] * rDir[2];
		double b = 2 * (rOrig[0] * rDir[0] + rOrig[2] * rDir[2]);
		double c = rOrig[0] * rOrig[0] + rOrig[2] * rOrig[2] - radius * radius;
		double d = b * b - 4 * a * c;
		if (d < 0)
			return false;
		double s1 = (-b + Math.sqrt(d)) / (2 * a);
		double s2 = (-b - Math.sqrt(d)) / (2 * a);
		// When both roots lie ahead of the origin, the nearer one is taken. Otherwise the larger
		// is taken, which is the forward hit when the origin is inside the cylinder.
		double s = s1 >= 0 && s2 >= 0 ? Math.min(s1, s2) : Math.max(s1, s2);
		cross[0] = (float) (rOrig[0] + s * rDir[0]);
		cross[1] = (float) (rOrig[1] + s * rDir[1]);
		cross[2] = (float) (rOrig[2] + s * rDir[2]);
		return true;
	}

	/**
	 * Special case of rayToPlane for the plane y = dist; the returned y is set to dist exactly
	 * rather than computed.
	 */
	public static float[] rayToPlaneY(double dist, float[] rayOrig, float[]  rayDir) {
		float s = (float) ((dist - rayOrig[1]) / rayDir[1]);
		return new float[] { rayOrig[0] + s * rayDir[0], (float) dist, rayOrig[2] + s * rayDir[2] };
	}

	//---------------- JAVACLASS PROPERTIES ----------------

	public boolean isEnabled() {
		return enabled.value();
	}

	//---------------- MouseSensitive IMPLEMENTATION ----------------

	public boolean mouseDown(PickInfo pi) {
		Vec3f.copy(pi.coord, m_hit);
		m_fullAngle = 0.0;
		double rayXZ = Math.sqrt(pi.dir[0] * pi.dir[0] + pi.dir[2] * pi.dir[2]);
		// Angle between the ray and the +Y axis, folded into 0..pi/2 so that upward and downward
		// rays are treated alike. A straight-down ray gives atan2(0,-1)=pi, which folds to 0; that
		// is below the default diskAngle of 0.262, so disk mode is chosen.
		double angRayToY = Math.abs(Math.atan2(rayXZ, pi.dir[1]));
		if (angRayToY >= Math.PI / 2)
			angRayToY = Math.PI - angRayToY;

		float[] cross;
		if (angRayToY < diskAngle.value()) {
			m_asDisk = true;
			m_radius = 0;
			cross = rayToPlaneY(m_hit[1], pi.from, pi.dir);
		} else {
			m_asDisk = false;
			m_radius = Math.sqrt(m_hit[0] * m_hit[0] + m_hit[2] * m_hit[2]);
			cross = m_hit;
		}

		isActive.setValue(true);
		trackPoint_changed.setValue(cross);
		// The drag starts with no added rotation, so the first output is just the stored offset.
		rotation_changed.setValue(0, 1, 0, offset.value());
		return true;
	}

	public void mouseMove(PickInfo pi, boolean over) {

		if (!isActive.value())
			return;

		// In disk mode the plane is always hit, so exist starts true. In cylinder mode it records
		// whether the ray meets the cylinder.
		boolean exist = m_asDisk;
		float[] cross;
		if (exist) {
			cross = rayToPlaneY(m_hit[1], pi.from, pi.dir);
		} else {
			cross = new float[3];
			exist = rayToCylinder(cross, pi.from, pi.dir, m_radius);
		}

		double angle;
		if (m_asDisk) {
			angle = Math.atan2(cross[0], cross[2]);
			float[] prev = trackPoint_changed.value();
			double prevAngle = Math.atan2(prev[0], prev[2]);
			double prevAngle2Pi = prevAngle < 0 ? prevAngle + 2*Math.PI : prevAngle;
			double angle2Pi = angle < 0 ? angle + 2*Math.PI : angle;
			// The change is measured both in -pi..pi and in 0..2pi, and the smaller one is kept,
			// so crossing the wrap point adds only a small step. For example, previous 3.1 and new
			// -3.1 give -6.2 raw but 3.183-3.1=0.083 in 0..2pi, so 0.083 is added.
			double delta = Math.abs(angle - prevAngle) < Math.abs(angle2Pi - prevAngle2Pi) ? angle - prevAngle : angle2Pi - prevAngle2Pi;
			m_fullAngle += delta;
			angle = m_fullAngle;
		} else {
			double extraAngle = 0;
			// The ray misses the cylinder. cross becomes the tangent point in XZ as seen from the
			// ray origin. How far the ray passes beyond that point, measured on the vertical plane
			// through it facing the origin, becomes extra angle as arc length divided by radius.
			if (!exist) {
				// нет пересечения с цилиндром. берем самую близкую к нему точку,
				// потом восстанавливаем дополнительный угол
				float[] dir = Vec3f.cross(pi.from, pi.dir);
				double sign = dir[1] < 0 ? 1 : -1;
				double sint = sign * m_radius / Math.sqrt(pi.from[0] * pi.from[0] + pi.from[2] * pi.from[2]);
				double cost = Math.sqrt(1 - sint*sint);
				cross[0] = (float) (pi.from[0] - cost * (pi.from[0] * cost + pi.from[2] * sint));
				cross[2] = (float) (pi.from[2] - cost * (pi.from[2] * cost - pi.from[0] * sint));

				float[] tmp = {pi.from[0], 0, pi.from[2]};
				Vec3f.normalize(tmp);
				double dist = tmp[0] * cross[0] + tmp[2] * cross[2];
				float[] virtCross = rayToPlane(tmp, dist, pi.from, pi.dir);

				double dx = virtCross[0] - cross[0];
				double dz = virtCross[2] - cross[2];
				double len = Math.sqrt(dx * dx + dz * dz);
				extraAngle = -sign * len / m_radius;
			}
			float[] xzCross = {cross[0], 0, cross[2]};
			float[] xzHit = {m_hit[0], 0, m_hit[2]};
			float[] dir = Vec3f.cross(xzHit, xzCross);
			// The sign of the cross product's Y component gives the direction of the turn. atan2
			// of its length and the dot product gives the unsigned angle between the hit and the
			// current point in XZ.
			double sign = dir[1] < 0 ? -1 : 1;
			angle = sign * Math.atan2(Vec3f.length(dir), Vec3f.dot(xzHit, xzCross)) + extraAngle;
		}

		// On a miss, the last real intersection stays as trackPoint_changed.
		if (exist)
			trackPoint_changed.setValue(cross);

		float[] rot = { 0, 1, 0, (float) (angle + offset.value()) };
		// Clamping applies only when maxAngle exceeds minAngle, so a maxAngle at or below minAngle
		// (maxAngle defaults to -1) leaves the rotation unlimited.
		if (maxAngle.value() > minAngle.value()) {
			rot[3] = Math.min(Math.max(rot[3], minAngle.value()), maxAngle.value());
			// Pulls the accumulated angle back to the clamped value, so turning back responds at
			// once instead of first unwinding the overshoot.
			if (m_asDisk)
				m_fullAngle = rot[3] - offset.value();
		}
		rotation_changed.setValue(rot);
	}

	public void mouseUp(PickInfo pi) {

		// With autoOffset, the last emitted angle becomes the offset, so the next drag continues
		// from where this one stopped.
		if (autoOffset.value())
			offset.setValue(rotation_changed.value()[3]);

		isActive.setValue(false);
	}

	public void mouseLeave() {

		// Only an active drag is ended here, so leaving without a press leaves offset unchanged.
		if (isActive.value()) {

			if (autoOffset.value())
				offset.setValue(rotation_changed.value()[3]);

			isActive.setValue(false);
		}
	}

	public int getSensorType() {
		return 4;
	}

	public Field field(String name) {
		Field f = null;
		String X = null;
		// Looks up a field first by name length, then by one character where lengths collide. The
		// final equals check rejects other names of the same length, and unknown lengths return
		// null.
		switch(name.length()) {
			default:
				break;
			case  6:
				X = "offset";
				f = offset;
				break;
			case  7:
				X = "enabled";
				f = enabled;
				break;
			case  8: {
				// The three eight-letter names differ in their second character.
				int c = name.charAt(1);
				if (c == 'a') {
					X = "maxAngle";
					f = maxAngle;
				} else if (c == 'i') {
					X = "minAngle";
					f = minAngle;
				} else if (c == 's') {
					X = "isActive";
					f = isActive;
				}
			}	break;
			case  9:
				X = "diskAngle";
				f = diskAngle;
				break;
			case 10:
				X = "autoOffset";
				f = autoOffset;
				break;
			case 16:
				X = "rotation_changed";
				f = rotation_changed;
				break;
			case 18:
				X = "trackPoint_changed";
				f = trackPoint_changed;
				break;
		}
		if (X != null && X != name && !X.equals(name))
		  f = null;
		return f;
	};
}
