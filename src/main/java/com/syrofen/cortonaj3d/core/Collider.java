package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;

/**
 * Collision detection by sweeping an object from an initial pose to a destination pose. For walking, the avatar is a
 * cylinder whose axis is the local 'up' direction; for flying it is a sphere.
 */
public class Collider extends GeometryTraversalState {
	private static final float MIN_SUBTRACT_EPSILON = 0.001f;

	private static final int SPHERE = 0;
	private static final int CYLINDER = 1;
	private static final int DISK = 2;
	private static final int FIXED_SPHERE = 3;

	private final float[] vec1 = new float[3];
	private final float[] vec2 = new float[3];
	private final float[] vec3 = new float[3];
	private final float[] vec4 = new float[3];
	private final float[] vec5 = new float[3];
	private final float[] vec6 = new float[3];
	private final float[] vec7 = new float[3];
	private final float[] vec9 = new float[3];
	private final float[] vec11 = new float[3];
	private final float[] vec12 = new float[3];
	private final float[] vec13 = new float[3];
	private final float[] vec14 = new float[3];
	private final float[] vec20 = new float[3];
	private final float[] vec21 = new float[3];
	private final float[] vec22 = new float[3];
	private final float[] vec23 = new float[3];
	private final float[] vec24 = new float[3];
	private final float[] vec25 = new float[3];
	private final float[] vec26 = new float[3];
	private final float[] vec27 = new float[3];
	private final float[] vec28 = new float[3];
	private final float[] edge1 = new float[3];
	private final float[] edge2 = new float[3];
	private final float[] edge6 = new float[3];
	private final float[] edge7 = new float[3];
	private final float[] edge8 = new float[3];
	private final float[] edge9 = new float[3];
	private final float[] orig1 = new float[3];
	private final float[] dir1 = new float[3];
	private final float[] norm1 = new float[3];
	private final float[] push1 = new float[3];
	private final float[] push2 = new float[3];
	private final float[] push3 = new float[3];

	private final float[] m_center1 = new float[3];
	private final float[] m_movement = new float[3];
	private final float[] m_axis = new float[3];
	private final float[] m_push = new float[3];
	private final float[] m_bsCenter = new float[3];

	private int m_type;
	private float m_min; // min movement or distance to the object
    private Layer3D  m_layer;
	private float[] m_avatarSize = new float[]{ 0.25f, 1.6f, 0.75f };  // radius, height, stepHeight
	private float m_bsRadius;
	private float m_viewpointCollisionRadius;

	public Collider(Scene scene) {
		super(2);
        m_layer = scene.getLayer();
	}

	/*
	walk: iterate twice to get step projection (if the ray doesn't pierce the slope
	from the top, then repeat moving up)
	 */
	public void walk(float[] pos1, float[] pos2, float[] up, float[] dst) {
		m_avatarSize = m_layer.getAvatarSize();

		Vec3f.copy(pos1, vec27);
		Vec3f.copy(pos2, vec28);
		// The axis runs from the eye against up, with the avatar height as its length. The
		// cylinder end at m_center1 is the eye and the far end is the feet.
		Vec3f.multiply(up, -m_avatarSize[1] / Vec3f.length(up), m_axis); // maximum ray
		Vec3f.subtract(pos2, pos1, m_movement);
		Vec3f.copy(pos1, m_center1);
		m_type = CYLINDER;

		float movementLength = Vec3f.length(m_movement);

		// Ratio of the full height to the height above the step
		float mmm = m_avatarSize[1] / (m_avatarSize[1] - m_avatarSize[2]);

		// Get projection onto the whole height
		collideSceneWithMovingObject(movementLength);
		// No hit leaves Float.MAX_VALUE, which this turns into the full move.
		if (m_min > 1) {
			m_min = 1;
		}
		float fullHeightDist = m_min;

		// Get projection onto the height above the step
		Vec3f.multiply(m_axis, 1 / mmm);
		// The axis is now h − s long (1.6 − 0.75 = 0.85 with defaults, mmm ≈ 1.882), so it covers
		// only the part above step height. An m_min beyond fullHeightDist means the blocker is no
		// taller than a step.
		collideSceneWithMovingObject(movementLength);
		if (m_min > 1) {
			m_min = 1;
		}

		if (m_min > fullHeightDist) { // the step (as a projection) is smaller than the whole height
			// Limit the step size by the avatar radius
			float a = fullHeightDist + m_avatarSize[0] / movementLength;
			// Both terms are fractions of the move, so stepping over may advance at most one
			// avatar radius past the full-height stop. A 0.5 move with radius 0.25 allows
			// fullHeightDist + 0.5.
			if (m_min > a) {
				m_min = a;
			}
			// And try to raise the avatar until collision
			Vec3f.multiply(m_movement, m_min);
			Vec3f.add(pos1, m_movement, m_center1); // commit movement
			Vec3f.multiply(m_axis, -1, m_movement);
			m_type = DISK;
			collideSceneWithMovingObject(m_avatarSize[1]); // raise the up pole
			// Headroom above the eye, in units of the shortened axis (0.85 with defaults). The cap
			// keeps an open sky from leaving Float.MAX_VALUE here.
			if (m_min > 9) {
				m_min = 9;
			}
			a = m_min;
			Vec3f.add(m_center1, m_axis, m_center1); // commit movement
			Vec3f.copy(m_axis, m_movement);
			collideSceneWithMovingObject(m_avatarSize[1]); // sink to the bottom
			// Total vertical gap in axis units: room above the eye, the axis itself and the room
			// below the disk start. The avatar fits when this reaches mmm, e.g. 1 + 0.3 + 0.7 =
			// 2.0 ≥ 1.882.
			a = 1 + a + m_min;
			if (a >= mmm) {
				float jump = (a + mmm) / 2 - m_min - 1; // half of the projection
				a = 2 * mmm - 2 - m_min; // (mmm - 1) + (mmm - 1 - m_min)
				if (jump > a) { // top collision
					jump = a;
				}
				Vec3f.subtract(pos2, pos1, m_movement);
				Vec3f.multiply(m_movement, fullHeightDist);
				Vec3f.add(pos1, m_movement, m_center1); // commit movement
				Vec3f.multiply(m_axis, -1, m_movement);
				collideSceneWithMovingObject(m_avatarSize[1]);
				// The raise happens only if there is room for the whole jump above the position at
				// fullHeightDist. Start and target rise together, leaving the movement vector
				// unchanged.
				if (m_min >= jump) {
					Vec3f.multiply(m_movement, jump);
					Vec3f.add(m_center1, m_movement, vec27); // commit movement
					Vec3f.add(pos2, m_movement, vec28);
				}
			}
		}

		// Restore the full-height axis, so the move sweeps the whole avatar from the possibly
		// raised start and target.
		Vec3f.multiply(m_axis, mmm);
		moveAndGlide(vec27, vec28, dst, CYLINDER);

		/* check if the step is applicable */
		Vec3f.multiply(m_axis, 1 / mmm);
		Vec3f.add(dst, m_axis, m_center1); // commit movement
		Vec3f.copy(m_axis, m_movement);
		m_type = DISK;
		collideSceneWithMovingObject(m_avatarSize[1]);
		if (m_min < Float.MAX_VALUE) {
			// The disk starts at step height above the feet and moves down by h − s, so the feet
			// lie mmm − 1 = s / (h − s) of the way down. Ground found at m_min 0.5 is 0.425 below
			// the disk, so the avatar rises by (0.882 − 0.5) · 0.85 ≈ 0.325. A larger m_min lowers
			// it. Disk results are not capped at 1, so the drop can exceed one span.
			Vec3f.multiply(m_movement, m_min - m_avatarSize[2] / (m_avatarSize[1] - m_avatarSize[2]));
			Vec3f.add(dst, m_movement, dst);
		}

		/* copy orientation */
		System.arraycopy(pos2, 3, dst, 3, 9);
	}

	public void fly(float[] pos1, float[] pos2, float[] dst) {
		m_avatarSize = m_layer.getAvatarSize();

		moveAndGlide(pos1, pos2, dst, SPHERE);

		/* copy orientation */
		System.arraycopy(pos2, 3, dst, 3, 9);
	}

	public void checkViewpointCollision(float[] pos) {
		m_avatarSize = m_layer.getAvatarSize();
		// The contact radius grows with avatar size: 0.25 + (0.25 + 1.6) · 0.03 ≈ 0.306 with
		// defaults.
		m_viewpointCollisionRadius = m_avatarSize[0] + (m_avatarSize[0] + m_avatarSize[1]) * 0.03f;
		m_type = FIXED_SPHERE;
		Vec3f.copy(pos, m_center1);
		Vec3f.set(0, 0, 0, m_movement);
		// With zero movement each hit returns 0 and stays 0 after the backoff. m_min ends as 0 on
		// contact or Float.MAX_VALUE without one.
		collideSceneWithMovingObject(0.0f);
	}

	// Override GeometryTraversalState

	@Override protected boolean isSkippedNode(Node node) {
		return false;
	}

	@Override protected void pushTransform(float[] pos) {
	}

	@Override protected void popTransform() {
	}

	@Override public void processGeometry(Geometry geometry) {
		float d = collideShapeWithMovingObject(geometry, m_center1, m_avatarSize[0], m_axis, m_movement, push2);
		// Strict comparison: an equal distance from a later geometry does not replace the recorded
		// winner.
		if (m_min > d) {
			m_min = d;
			Vec3f.copy(push2, m_push);
			storeCollisionWinners();
		}
	}

	// Movement

	private void moveAndGlide(float[] center1, float[] center2, float[] dst, int type) {
		m_type = type;
		Vec3f.copy(center1, m_center1);
		Vec3f.subtract(center2, center1, m_movement);
		collideSceneWithMovingObject(Vec3f.length(m_movement));

		if (m_min > 1) {
			m_min = 1;
		}

		Vec3f.interpolate(center1, center2, m_min, dst);
		if (m_min < 1) { // glide
			float a = Vec3f.lengthSq(m_push);
			// A zero push leaves the avatar at the contact point with no glide.
			if (a > 0) {
				// Remaining move along the push normal
				Vec3f.subtract(dst, center2, vec14);
				// The target is projected onto the plane through dst orthogonal to push. Sign and
				// length of push cancel here, so only its line matters.
				Vec3f.multiply(m_push, Vec3f.dot(m_push, vec14) / a, vec14);
				Vec3f.add(center2, vec14, vec14);

				// Move along the push normal
				Vec3f.copy(dst, m_center1); // update new position after previous collision
				Vec3f.subtract(vec14, m_center1, m_movement);
				float b = Vec3f.length(m_movement);
				if (b > 0) {
					// The next scene collision overwrites m_push, so the first contact normal is
					// kept for forming the crease.
					Vec3f.copy(m_push, push3);
					collideSceneWithMovingObject(b);
					if (m_min > 1) {
						m_min = 1;
					}
					Vec3f.interpolate(m_center1, vec14, m_min, dst);
					if (m_min < 1) { // second glide
						a = Vec3f.lengthSq(m_push);
						if (a > 0) {
							// The cross of both contact normals is the crease line, and moving
							// along it slides along both surfaces. Parallel normals give zero
							// length and the avatar stays at dst.
							Vec3f.cross(m_push, push3, push1);
							a = Vec3f.lengthSq(push1);
							if (a > 0) {
								// Project the remaining movement
								Vec3f.subtract(center2, dst, vec14);
								Vec3f.multiply(push1, Vec3f.dot(push1, vec14) / a, m_movement);

								// Move along crease axis
								b = Vec3f.length(m_movement);
								if (b > 0) {
									Vec3f.copy(dst, m_center1); // update new position after previous collision
									collideSceneWithMovingObject(b);
									if (m_min > 1) {
										m_min = 1;
									}
									Vec3f.multiply(m_movement, m_min);
									Vec3f.add(m_center1, m_movement, dst);
								}
							}
						}
					}
				}
			}
		}
	}

	private void collideSceneWithMovingObject(float movementLength) {
		m_min = Float.MAX_VALUE;

		switch (m_type) {
			case SPHERE:
				Vec3f.multiply(m_movement, 0.5f, m_bsCenter);
				Vec3f.add(m_bsCenter, m_center1, m_bsCenter);
				m_bsRadius = m_avatarSize[0] + movementLength / 2;

				break;
			case CYLINDER:
				Vec3f.multiply(m_movement, 0.5f, m_bsCenter);
				Vec3f.add(m_bsCenter, m_center1, m_bsCenter);
				Vec3f.multiply(m_axis, 0.5f, vec9);
				Vec3f.add(m_bsCenter, vec9, m_bsCenter);
				float a = m_avatarSize[0] + movementLength / 2;
				// This sphere bounds the whole sweep: its center is mid-move, shifted by half the
				// axis. With r 0.25, move 0.5 and axis 1.6 the radius is sqrt(0.5² + 0.8²) ≈
				// 0.943. DISK sets no sphere, because rejectBBoxDisk reads neither field.
				m_bsRadius = (float) Math.sqrt(a * a + Vec3f.lengthSq(m_axis) / 4);

				break;
			case FIXED_SPHERE:
				Vec3f.copy(m_center1, m_bsCenter);
				m_bsRadius = m_viewpointCollisionRadius;

				break;
		}

		willTraverse();
        m_layer.traverseLayerGeometry(this);
		didTraverse();

		if (m_min < Float.MAX_VALUE) {
			// Backs the stop off by a fixed world distance of 0.001 times (radius + height),
			// turned into a fraction of this movement. With radius 0.25, height 1.6 and a 0.5 long
			// move that is 0.00185 / 0.5 = 0.0037. When movementLength is 0, as in
			// checkViewpointCollision, the term is infinite, so any hit clamps to 0.
			m_min -= MIN_SUBTRACT_EPSILON * (m_avatarSize[0] + m_avatarSize[1]) / movementLength;
			if (m_min < 0) {
				m_min = 0;
			}
		}
	}

	// Geometries

	private float collideShapeWithMovingObject(Geometry geometry, float[] center1, float radius, float[] axis,
			float[] movement, float[] push) {
		FloatArray coordArray = geometry.getCoords();
		if (coordArray == null) {
			return Float.MAX_VALUE;
		}
		float[] coord = coordArray.data();
		int nCoord = coord.length / 3;
		if (nCoord == 0) {
			return Float.MAX_VALUE;
		}

		IntArray coordIndices = geometry.getCoordIndices();
		if (coordIndices == null) {
			return Float.MAX_VALUE;
		}

		int[] ind = coordIndices.data();
		int n = coordIndices.size();
		if (n == 0) {
			return Float.MAX_VALUE;
		}

		float min = Float.MAX_VALUE;
		float[] pos = getCurrentPos();

		// Check bounding box

		float[] bbox = geometry.getBoundingBox();
		if (m_type == DISK) {
			transformBBoxCorner(bbox, 0, 1, 2, pos, vec20);
			transformBBoxCorner(bbox, 0, 1, 5, pos, vec21);
			transformBBoxCorner(bbox, 0, 4, 2, pos, vec22);
			transformBBoxCorner(bbox, 3, 4, 5, pos, vec23);
			Vec3f.interpolate(vec20, vec23, 0.5f, vec23);
			if (rejectBBoxDisk(pos, vec23, vec20, vec21, Vec3f.ortx)) {
				return Float.MAX_VALUE;
			}
			if (rejectBBoxDisk(pos, vec23, vec20, vec21, Vec3f.orty)) {
				return Float.MAX_VALUE;
			}
			if (rejectBBoxDisk(pos, vec23, vec20, vec22, Vec3f.ortz)) {
				return Float.MAX_VALUE;
			}
		} else {
			// bbox holds the minimum x, y, z at 0..2 and the maximum at 3..5. A flat box would
			// make face normals in rejectBBoxSphere zero and skip every test. Thickening it by
			// 1/99 of the summed extents keeps them; a 10 by 0 by 10 floor gets about 0.2. The
			// extension is written into the array returned by getBoundingBox. With all extents
			// zero, no box test runs.
			float size = bbox[3] - bbox[0] + bbox[4] - bbox[1] + bbox[5] - bbox[2];
			if (size > 0) {
				size /= 99;

				// If an axis is degenerate, extend it
				if (bbox[0] == bbox[3]) {
					bbox[3] += size;
				}
				if (bbox[1] == bbox[4]) {
					bbox[4] += size;
				}
				if (bbox[2] == bbox[5]) {
					bbox[5] += size;
				}

				// Get tetrahedron corners
				transformBBoxCorner(bbox, 0, 1, 2, pos, vec21);
				transformBBoxCorner(bbox, 3, 1, 2, pos, vec22);
				transformBBoxCorner(bbox, 0, 4, 2, pos, vec23);
				transformBBoxCorner(bbox, 0, 1, 5, pos, vec24);

				Vec3f.subtract(vec22, vec21, vec22);
				Vec3f.subtract(vec23, vec21, vec23);
				Vec3f.subtract(vec24, vec21, vec24);
				// The minimum corner and its three neighbours become edge vectors from that
				// corner. The sphere center is taken relative to it in vec25, as rejectBBoxSphere
				// expects.
				Vec3f.subtract(m_bsCenter, vec21, vec25);
				if (rejectBBoxSphere(vec22, vec23, vec24)) {
					return Float.MAX_VALUE;
				}
				if (rejectBBoxSphere(vec23, vec24, vec22)) {
					return Float.MAX_VALUE;
				}
				if (rejectBBoxSphere(vec24, vec22, vec23)) {
					return Float.MAX_VALUE;
				}
			}
		}

		// Check that the shape is filled correctly

		for (int i = 0; i < n; i++) {
			// One out-of-range index makes the whole shape non-colliding, not just its polygon.
			if (ind[i] >= nCoord) {
				return Float.MAX_VALUE;
			}
		}

		// Collide each polygon as a fan of vertices, edges and triangles

		for (int i = 0, j; i < n; i = j + 1) {
			for (j = i; j < n; j++) {
				if (ind[j] < 0) {
					break; // a negative index ends a polygon
				}
			}
			int m = j - i;
			if (m > 2) {
				// v1 is the first point of the polygon
				Vec3f.copy(coord, ind[i] * 3, vec11, 0);
				Pos.pntToBas(pos, vec11);

				float d = collidePointWithMovingObject(vec11, center1, radius, axis, movement, push1);
				min = checkMin(min, d, push, push1);

				for (int k = 1; k < m; k++) {
					// v2 is the second point of the edge
					Vec3f.copy(coord, ind[i + k] * 3, vec12, 0);
					Pos.pntToBas(pos, vec12);

					d = collidePointWithMovingObject(vec12, center1, radius, axis, movement, push1);
					min = checkMin(min, d, push, push1);

					d = collideEdgeWithMovingObject(vec11, vec12, center1, radius, axis, movement, push1);
					min = checkMin(min, d, push, push1);

					if (k > 1) {
						// v3 is the third point of the triangle
						Vec3f.copy(coord, ind[i + k - 1] * 3, vec13, 0);
						Pos.pntToBas(pos, vec13);

						d = collideEdgeWithMovingObject(vec12, vec13, center1, radius, axis, movement, push1);
						min = checkMin(min, d, push, push1);

						Vec3f.subtract(vec12, vec11, edge6);
						Vec3f.subtract(vec13, vec11, edge7);
						Vec3f.cross(edge6, edge7, norm1);
						float normlen = Vec3f.length(norm1);

						d = collideTriangleWithMovingObject(vec11, vec12, vec13, norm1, normlen, center1, radius,
								axis, movement, push1);
						min = checkMin(min, d, push, push1);
					}
				}
			}
		}

		return min;
	}

	private float checkMin(float min, float d, float[] minPush, float[] newPush) {
		// Within one shape, ties go to the newer candidate.
		if (min < d) {
			return min;
		} else {
			Vec3f.copy(newPush, minPush);
			return d;
		}
	}

	private float collidePointWithMovingObject(float[] point, float[] center1, float radius, float[] axis,
			float[] movement, float[] push) {
		if (m_type == SPHERE) {
			return collidePointWithMovingSphere(point, center1, radius, movement, push);
		} else if (m_type == CYLINDER) {
			return collidePointWithMovingCylinder(point, center1, radius, axis, movement, push);
		} else if (m_type == DISK) {
			return collidePointWithMovingDisk(point, center1, radius, movement);
		}
		return collidePointWithFixedSphere(point, center1);
	}

	private float collideEdgeWithMovingObject(float[] p1, float[] p2, float[] center1, float radius, float[] axis,
			float[] movement, float[] push) {
		if (m_type == SPHERE) {
			return collideEdgeWithMovingSphere(p1, p2, center1, radius, movement, push);
		} else if (m_type == CYLINDER) {
			return collideEdgeWithMovingCylinder(p1, p2, center1, radius, axis, movement, push);
		} else if (m_type == DISK) {
			return collideEdgeWithMovingDisk(p1, p2, center1, radius, movement);
		}
		return collideEdgeWithFixedSphere(p1, p2, center1);
	}

	private float collideTriangleWithMovingObject(float[] p1, float[] p2, float[] p3, float[] norm, float normlen,
			float[] center1, float radius, float[] axis, float[] movement, float[] push) {
		if (m_type == SPHERE) {
			return collideTriangleWithMovingSphere(p1, p2, p3, norm, normlen, center1, radius, movement, push);
		} else if (m_type == CYLINDER) {
			return collideTriangleWithMovingCylinder(p1, p2, p3, norm, normlen, center1, radius, axis,
					movement, push);
		} else if (m_type == DISK) {
			return collideTriangleWithMovingDisk(p1, p2, p3, norm, normlen, center1, radius, movement);
		}
		return collideTriangleWithFixedSphere(p1, p2, p3, norm, normlen, center1);
	}

	private float intersectRayWithCenteredSphere(float[] orig, float[] dir, float radius) {
		float a = Vec3f.lengthSq(dir);
		if (a == 0) {
			return Float.MAX_VALUE;
		}

		float c = Vec3f.lengthSq(orig) - radius * radius;
		float b = Vec3f.dot(orig, dir);
		float discriminant = b * b - a * c;
		if (discriminant < 0) {
			return Float.MAX_VALUE;
		}

		// Smaller root of |orig + t·dir|² = radius². Using b = orig·dir cancels the usual factors
		// of 2. The root is negative when orig already lies inside the sphere, and callers reject
		// that.
		return (-b - (float) Math.sqrt(discriminant)) / a;
	}

	/**
	 * norm must be (p2 − p1) × (p3 − p1); with the opposite winding every inside point fails.
	 * Points on an edge pass. Each test vector is orthogonal to norm, so vec may lie off the
	 * plane.
	 */
	private boolean checkProjectionInTriangle(float[] p1, float[] p2, float[] p3, float[] norm, float[] vec) {
		// First vertex
		Vec3f.subtract(vec, p1, vec9);
		Vec3f.subtract(p2, p1, edge8);
		Vec3f.cross(edge8, norm, edge9);
		if (Vec3f.dot(vec9, edge9) > 0) {
			return false;
		}

		// Second vertex
		Vec3f.subtract(p3, p1, edge8);
		Vec3f.cross(norm, edge8, edge9);
		if (Vec3f.dot(vec9, edge9) > 0) {
			return false;
		}

		// Third vertex
		Vec3f.subtract(vec, p2, vec9);
		Vec3f.subtract(p3, p2, edge8);
		Vec3f.cross(edge8, norm, edge9);
		if (Vec3f.dot(vec9, edge9) > 0) {
			return false;
		}

		return true;
	}

	private float collidePointWithMovingSphere(float[] point, float[] sph1, float radius, float[] movement,
			float[] push) {
		// Find a plane which the point goes through

		Vec3f.subtract(sph1, point, vec9);
		float a = intersectRayWithCenteredSphere(vec9, movement, radius);

		if ((a < 0) || (a > 1)) {
			return Float.MAX_VALUE;
		}

		Vec3f.multiply(vec9, -1, push);

		return a;
	}

	private float collideEdgeWithMovingSphere(float[] p1, float[] p2, float[] sph1, float radius, float[] movement,
			float[] push) {
		// Project the edge orthogonally on the movement normal

		Vec3f.subtract(p2, p1, edge1);
		float c = Vec3f.length(edge1);
		if (c == 0) {
			return Float.MAX_VALUE;
		}

		Vec3f.multiply(edge1, 1 / c); // normalize
		Vec3f.subtract(sph1, p1, vec5);
		Vec3f.multiply(edge1, Vec3f.dot(edge1, vec5), edge2);
		Vec3f.subtract(edge2, vec5, orig1); // ray upon the normal plane
		Vec3f.multiply(edge1, Vec3f.dot(edge1, movement), edge2);
		Vec3f.subtract(edge2, movement, dir1); // movement upon the normal plane

		// Do the projected sphere collision first

		float a = intersectRayWithCenteredSphere(orig1, dir1, radius);
		if ((a == Float.MAX_VALUE) || (a < 0) || (a > 1)) {
			return Float.MAX_VALUE;
		}

		// Check if the point of projection is in the edge

		Vec3f.multiply(movement, a, vec5);
		Vec3f.add(sph1, vec5, vec6);
		Vec3f.subtract(vec6, p1, vec5);
		float b = Vec3f.dot(vec5, edge1);
		if ((b < 0) || (b > c)) {
			return Float.MAX_VALUE;
		}

		// Find out which point the sphere will touch

		Vec3f.multiply(edge1, b, vec6);
		Vec3f.subtract(vec5, vec6, push);

		return a;
	}

	private float collideTriangleWithMovingSphere(float[] p1, float[] p2, float[] p3, float[] norm, float normlen,
			float[] sph1, float radius, float[] movement, float[] push) {
		// Check that the movement vector is not parallel to the plane

		float b = Vec3f.dot(movement, norm);
		if (b == 0) {
			return Float.MAX_VALUE;
		}

		b /= normlen; // normalize

		// Find the intersection of the moving center with the plane

		Vec3f.subtract(sph1, p1, vec1);
		float c = Vec3f.dot(vec1, norm) / normlen; // normalize
		// This is the time at which the signed center distance c reaches the radius on the
		// approaching side. For c = 1, radius 0.25 and b = −1.5, t = (0.25 − 1) / −1.5 = 0.5. A
		// sphere already closer than radius gives t < 0 and is not blocked.
		float t = ((b < 0 ? radius : -radius) - c) / b; // distance along the movement until intersection with plane

		if ((t < 0) || (t > 1)) {
			return Float.MAX_VALUE;
		}

		// Check if the intersection point is inside the triangle

		Vec3f.multiply(movement, t, vec1);
		Vec3f.add(sph1, vec1, vec2);
		if (!checkProjectionInTriangle(p1, p2, p3, norm, vec2)) {
			return Float.MAX_VALUE;
		}

		Vec3f.multiply(norm, -b, push);

		return t;
	}

	private float collidePointWithMovingCylinder(float[] point, float[] bottom1, float radius, float[] axis,
			float[] movement, float[] push) {
		// Check that the point is in the cylinder radius

		Vec3f.subtract(point, bottom1, vec1);
		float a = Vec3f.dot(vec1, axis);
		if (a < 0) {
			return Float.MAX_VALUE;
		}

		float b = Vec3f.lengthSq(axis);
		if (a > b) { // equal to axis squared
			return Float.MAX_VALUE;
		}

		Vec3f.cross(movement, axis, vec2);
		// This is the point's distance from the plane spanned by movement and axis. The swept
		// cylinder reaches the point only within ±radius.
		float d = Vec3f.dot(vec2, vec1) / Vec3f.length(vec2);
		if (Math.abs(d) > radius) {
			return Float.MAX_VALUE;
		}

		float e = Vec3f.length(movement);
		float c = Vec3f.dot(vec1, movement) / e; // be careful with negative values
		// Subtracting the half chord sqrt(r² − d²) moves the hit to the circle's leading rim,
		// expressed as a fraction of the movement.
		c = (c - (float) Math.sqrt(radius * radius - d * d)) / e; // intersection of the circle with the plane

		if ((c < 0) || (c > 1)) {
			return Float.MAX_VALUE;
		}

		// Find the collision plane orientation

		Vec3f.multiply(axis, a / b, vec4); // lot on the hit disk
		Vec3f.subtract(vec4, vec1, push); // point on cylinder axis - the first vertex

		return c;
	}

	private float collideEdgeWithMovingCylinder(float[] p1, float[] p2, float[] bottom1, float radius,
			float[] axis, float[] movement, float[] push) {
		// Check for cylinder either
		// * convex region of both vertices or
		// * sphere region of any vertex or
		// * plane region of both vertices
		// * which plane cross the edge
		// * in the plane region

		Vec3f.subtract(p1, bottom1, vec1);
		Vec3f.subtract(p2, bottom1, vec2);
		float a1 = Vec3f.dot(vec1, axis);
		float a2 = Vec3f.dot(vec2, axis);

		if ((a1 < 0) && (a2 < 0)) {
			return Float.MAX_VALUE; // the edge never meets the cylinder bottom
		}

		float b = Vec3f.lengthSq(axis);
		if ((a1 > b) && (a2 > b)) {
			return Float.MAX_VALUE; // the edge never meets the cylinder top
		}

		Vec3f.cross(movement, axis, vec3);
		float c = Vec3f.length(vec3);
		// d1 and d2 are scaled by |movement × axis|, so they are compared with c·radius instead of
		// being normalized.
		float cr = c * radius;
		float d1 = Vec3f.dot(vec1, vec3);
		float d2 = Vec3f.dot(vec2, vec3);

		if (((d1 > cr) && (d2 > cr)) || ((d1 < -cr) && (d2 < -cr))) {
			return Float.MAX_VALUE; // the entire edge is out of the cylinder cover
		}

		// Find orientation parallel to the movement that intersects the edge

		Vec3f.subtract(p2, p1, edge1);
		Vec3f.cross(axis, edge1, vec6); // cross of axis and edge norms creates a plane containing the edge
		float e = Vec3f.length(vec6);
		float g = 0;
		if ((e > 0) && (d1 != d2)) {
			if (Vec3f.dot(edge1, vec3) < 0) {
				e = -e;
			}
			float f = Vec3f.dot(vec6, vec3) / e * radius; // find point on the edge which intersects the sphere
			float k = (f - d1) / (d2 - d1); // should be between 0 and 1
			Vec3f.interpolate(p1, p2, k, vec4);
			Vec3f.subtract(vec4, bottom1, vec5);
			g = Vec3f.dot(vec5, axis);
			if ((g >= 0) && (g <= b) && (k >= 0) && (k <= 1)) { // edge intersects the sphere area
				// Limit the plane normal by radius
				Vec3f.multiply(vec6, radius / e, vec5);
				Vec3f.subtract(vec4, vec5, vec7);
				Vec3f.subtract(vec7, bottom1, vec5);
				float h = Vec3f.dot(vec5, movement);
				if (h < 0) {
					return Float.MAX_VALUE; // the edge is before the player
				}
				h /= Vec3f.lengthSq(movement);
				if (h > 1) {
					return Float.MAX_VALUE; // the edge plane is encountered beyond the movement
				}
				Vec3f.multiply(vec6, -Vec3f.dot(vec6, movement), push); // player point - plane normal
				return h;
			}
		}

		// Check which sphere will hit the edge point

		float m1 = 0;
		float m2 = 0;
		if (d1 == d2) {
			m1 = Vec3f.dot(vec1, movement);
			m2 = Vec3f.dot(vec2, movement);
		}
		if (((d1 == d2) ? (m1 < m2) == (a1 < 0) : g <= 0) && ((a1 < 0) != (a2 < 0))) {
			// This is where the edge crosses the cap plane a = 0; a1 = −0.2 and a2 = 0.6 give
			// 0.25. That point is then tested against a sphere of the avatar radius moving with
			// bottom1.
			Vec3f.interpolate(p1, p2, a1 / (a1 - a2), vec4);
			Vec3f.subtract(bottom1, vec4, vec5);
			float p = intersectRayWithCenteredSphere(vec5, movement, radius);
			if ((p < 0) || (p > 1)) {
				return Float.MAX_VALUE;
			}
			Vec3f.multiply(movement, p, vec2);
			Vec3f.add(bottom1, vec2, vec1);
			Vec3f.subtract(vec4, vec1, push); // player point - plane normal
			return p;
		} else if (((d1 == d2) ? (m1 >= m2) == (a1 < b) : g >= b) && ((a1 < b) != (a2 < b))) {
			Vec3f.interpolate(p1, p2, (b - a1) / (a2 - a1), vec4);
			Vec3f.add(bottom1, axis, vec5);
			Vec3f.subtract(vec5, vec4, vec6);
			float p = intersectRayWithCenteredSphere(vec6, movement, radius);
			if ((p < 0) || (p > 1)) {
				return Float.MAX_VALUE;
			}
			Vec3f.multiply(movement, p, vec2);
			Vec3f.add(vec5, vec2, vec1);
			Vec3f.subtract(vec4, vec1, push); // player point - plane normal
			return p;
		}

		return Float.MAX_VALUE; // no collision
	}

	private float collideTriangleWithMovingCylinder(float[] p1, float[] p2, float[] p3, float[] norm, float normlen,
			float[] bottom1, float radius, float[] axis, float[] movement, float[] push) {
		// Check that the movement vector is not parallel to the plane

		float a = Vec3f.dot(norm, movement);
		if (a == 0) {
			return Float.MAX_VALUE;
		}

		float b = Vec3f.dot(norm, axis);
		Vec3f.multiply(axis, b / Vec3f.lengthSq(axis), vec1);
		Vec3f.subtract(norm, vec1, vec2);
		float c = Vec3f.length(vec2);
		// vec2 is norm with its axis part removed. Negating c when moving along norm makes vec3
		// the rim point leading toward the plane.
		if (a > 0) {
			c = -c;
		}
		Vec3f.multiply(vec2, radius / c, vec1);
		Vec3f.subtract(bottom1, vec1, vec3);
		// The far end of the axis leads when norm·axis has the same sign as norm·movement.
		if ((b > 0) == (a > 0)) {
			Vec3f.add(vec3, axis, vec3);
		}
		Vec3f.subtract(p1, vec3, vec4);
		float t = Vec3f.dot(norm, vec4) / a;

		if ((t < 0) || (t > 1)) {
			return Float.MAX_VALUE;
		}

		// Check if the intersection point is inside the triangle

		Vec3f.multiply(movement, t, vec2);
		Vec3f.add(vec3, vec2, vec2);
		if (!checkProjectionInTriangle(p1, p2, p3, norm, vec2)) {
			return Float.MAX_VALUE;
		}

		Vec3f.copy(vec1, push);

		return t;
	}

	private float collidePointWithMovingDisk(float[] point, float[] center1, float radius, float[] movement) {
		// Find the point which the moving point hits the disk plane

		Vec3f.subtract(point, center1, vec1);
		float a = Vec3f.dot(vec1, movement);
		if (a < 0) {
			return Float.MAX_VALUE;
		}
		float b = Vec3f.length(movement);
		// This is the fraction at which the disk plane reaches the point. It has no upper bound,
		// and only points ahead (a ≥ 0) count.
		float t = a / b / b;
		Vec3f.multiply(movement, t, vec1);
		Vec3f.subtract(point, vec1, vec2);

		// Check that the point projection is inside the orthogonal circle

		Vec3f.subtract(vec2, center1, vec1);
		if (Vec3f.length(vec1) < radius) {
			return t;
		} else {
			return Float.MAX_VALUE;
		}
	}

	private float collideEdgeWithMovingDisk(float[] p1, float[] p2, float[] center1, float radius, float[] movement) {
		// Find the intersection points of the moving vertices with the disk plane

		float a = Vec3f.length(movement);
		Vec3f.subtract(p1, center1, vec4);
		float b = Vec3f.dot(vec4, movement) / a / a;
		Vec3f.subtract(p2, center1, vec4);
		float c = Vec3f.dot(vec4, movement) / a / a;
		boolean swap = b > c;
		if (swap) {
			float d = b;
			b = c;
			c = d;
		}

		// Now b <= c

		Vec3f.multiply(movement, b, vec4);
		Vec3f.subtract(swap ? p2 : p1, vec4, vec1);
		Vec3f.multiply(movement, c, vec4);
		Vec3f.subtract(swap ? p1 : p2, vec4, vec2);

		// Now vec1 goes first, vec2 last

		// Check if the projected edge crosses the circle

		Vec3f.subtract(vec1, center1, vec4);
		Vec3f.subtract(vec2, vec1, vec3);

		// vec1 and vec2 are the endpoints pushed back onto the disk's start plane, and a fraction
		// along them maps linearly back to t. If the start lies inside the circle, k < 0 and the
		// hit is left to the vertex test.
		float k = intersectRayWithCenteredSphere(vec4, vec3, radius);

		if ((k < 0) || (k > 1)) {
			return Float.MAX_VALUE;
		}

		float t = b * (1 - k) + c * k; // reverse the transformation to movement fraction
		if (t < 0) {
			return Float.MAX_VALUE;
		} else {
			return t;
		}
	}

	private float collideTriangleWithMovingDisk(float[] p1, float[] p2, float[] p3, float[] norm, float normlen,
			float[] center1, float radius, float[] movement) {
		// Check that the movement and the normal are not orthogonal

		float b = Vec3f.dot(norm, movement);
		if (b == 0) {
			return Float.MAX_VALUE;
		}

		// Find normal ellipse displacement

		float a = Vec3f.length(movement);
		float c = b / a / a;
		Vec3f.multiply(movement, c, vec1); // vec1 is normal part of the movement vector
		Vec3f.subtract(norm, vec1, vec2); // vec2 is orthogonal to movement and lies on the displaced plane

		// If the plane is orthogonal to movement, vec2 is zero and d stays 0, so the center is
		// used; every rim point reaches the plane at once.
		float d = Vec3f.length(vec2);
		float e = Vec3f.dot(vec2, movement) / a;
		if (Math.abs(e) > d / 99) {
			// Check that the movement vector is not in the disk plane
			d = 0;
		}

		if (d > 0) {
			if (b < 0) {
				d = -d;
			}
			d = radius / d;
		}

		Vec3f.multiply(vec2, d, vec1);
		Vec3f.add(center1, vec1, vec3); // shift from center along the normal scaled to the norm projection

		// Check that the final shape shifted by the normal part of the movement is in the plane

		Vec3f.subtract(p1, vec3, vec1);
		float t = Vec3f.dot(norm, vec1) / b;

		if (t < 0) {
			return Float.MAX_VALUE;
		}

		// Check if the displaced disk center is inside the triangle

		Vec3f.multiply(movement, t, vec1);
		Vec3f.add(vec3, vec1, vec4);
		if (checkProjectionInTriangle(p1, p2, p3, norm, vec4)) {
			return t;
		}

		return Float.MAX_VALUE;
	}

	private float collidePointWithFixedSphere(float[] point, float[] center) {
		if (Vec3f.distance(center, point) > m_viewpointCollisionRadius) {
			return Float.MAX_VALUE;
		} else {
			return 0;
		}
	}

	private float collideEdgeWithFixedSphere(float[] p1, float[] p2, float[] center) {
		Vec3f.subtract(p2, p1, edge1);
		float a = Vec3f.lengthSq(edge1);
		if (a == 0) {
			return Float.MAX_VALUE;
		}

		Vec3f.subtract(center, p1, vec5);
		// Foot of the perpendicular as a fraction of the edge. Outside [0, 1] the nearest point is
		// an endpoint, which the vertex test covers.
		float b = Vec3f.dot(vec5, edge1) / a;
		if ((b < 0) || (b > 1)) {
			return Float.MAX_VALUE;
		}

		Vec3f.multiply(edge1, b);
		if (Vec3f.distance(edge1, vec5) > m_viewpointCollisionRadius) {
			return Float.MAX_VALUE;
		}

		return 0;
	}

	private float collideTriangleWithFixedSphere(float[] p1, float[] p2, float[] p3, float[] norm, float normlen,
			float[] center) {
		// A degenerate triangle has no plane; its edges and vertices are tested separately
		if (normlen == 0) {
			return Float.MAX_VALUE;
		}

		// Check that the center is close to the plane

		Vec3f.subtract(center, p1, vec1);
		float c = Vec3f.dot(vec1, norm) / normlen;
		if (Math.abs(c) > m_viewpointCollisionRadius) {
			return Float.MAX_VALUE;
		}

		// Check if the projection point is inside the triangle

		if (!checkProjectionInTriangle(p1, p2, p3, norm, center)) {
			return Float.MAX_VALUE;
		}

		return 0;
	}

	private void transformBBoxCorner(float[] bbox, int ix, int iy, int iz, float[] pos, float[] res) {
		res[0] = bbox[ix];
		res[1] = bbox[iy];
		res[2] = bbox[iz];
		Pos.pntToBas(pos, res);
	}

	private boolean rejectBBoxSphere(float[] ort1, float[] ort2, float[] ort3) {
		// Reject if the bounding sphere lies entirely outside the pair of box faces orthogonal to ort2 x ort3

		Vec3f.cross(ort2, ort3, vec26);
		float a = Vec3f.length(vec26);
		if (a == 0) {
			return false;
		}

		float b = Vec3f.dot(vec25, vec26) / a;
		if (b < -m_bsRadius) { // beyond the origin
			return true;
		}

		float c = Vec3f.dot(ort1, vec26) / a;
		if (b > c + m_bsRadius) {
			return true;
		}

		return false;
	}

	private boolean rejectBBoxDisk(float[] pos, float[] bbCenter, float[] bbCorner1, float[] bbCorner2, float[] ort) {
		// Transform the projecting normal into the world coordinates

		Pos.vecToBas(pos, ort, edge1);

		// Find the normal orthogonal to both the axis and the movement

		Vec3f.cross(edge1, m_movement, vec24);
		float a = Vec3f.length(vec24);
		if (a == 0) {
			return false;
		}

		// Project the center and the corners onto the normal

		Vec3f.multiply(vec24, 1 / a); // normalize
		Vec3f.subtract(m_center1, bbCenter, vec25);
		float b = Vec3f.dot(vec24, vec25);

		Vec3f.subtract(bbCorner1, bbCenter, vec25);
		float c = Vec3f.dot(vec24, vec25); // value along the normal

		Vec3f.subtract(bbCorner2, bbCenter, vec25);
		float d = Vec3f.dot(vec24, vec25); // value along the normal

		// Check that both corners are closer to the box center than the disk edge

		float e = Math.abs(b) - m_avatarSize[0];
		if ((e > Math.abs(c)) && (e > Math.abs(d))) {
			return true;
		}

		return false;
	}
}
