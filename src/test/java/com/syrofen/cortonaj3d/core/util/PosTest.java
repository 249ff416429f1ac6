/*
 * Checks the Pos position math against javax.vecmath reference matrices, using fixed Transform
 * fields with a non-uniform scale, a scale orientation and a center. A position is a 12-float
 * array, which the last test shows as the origin followed by the three axis vectors. One test
 * composes fields into a position and maps a point, then decomposes and rebuilds. Another inverts
 * and checks products and point, vector and normal mapping. The last checks that rotations
 * round-trip and that rotate turns the axes.
 */
package com.syrofen.cortonaj3d.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

/**
 * The position math that Transform, Viewpoint, the navigator and the picker compute with.
 */
class PosTest {
    /**
     * The tolerance covers float results compared against double-precision references.
     */
    private static final float EPS = 1e-4f;

    private static final float[] T = {1, -2, 3};
    /**
     * The axis (1, 2, 2) has length 3, not 1, and the angle is 2.5 radians.
     */
    private static final float[] R = {1, 2, 2, 2.5f};
    private static final float[] S = {2, 0.5f, 3};
    private static final float[] SR = {0, 1, 1, 0.7f};
    private static final float[] C = {0.5f, 1, -1};

    /**
     * k is 1 or -1, so the same helper gives a translation or its inverse.
     */
    private static Matrix4d translation(float[] v, double k) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(k * v[0], k * v[1], k * v[2]));
        return m;
    }

    /**
     * A negative k negates the angle, which gives the inverse rotation.
     */
    private static Matrix4d rotation(float[] r, double k) {
        Matrix4d m = new Matrix4d();
        m.set(new AxisAngle4d(r[0], r[1], r[2], k * r[3]));
        return m;
    }

    /**
     * Reference of the VRML97 Transform: T * C * R * SR * S * -SR * -C.
     */
    private static Matrix4d vrmlTransform() {
        Matrix4d s = new Matrix4d();
        s.setIdentity();
        s.m00 = S[0];
        s.m11 = S[1];
        s.m22 = S[2];
        // Matrix4d.mul multiplies on the right, so a point meets these factors last to first: -C
        // first, T last.
        Matrix4d m = translation(T, 1);
        m.mul(translation(C, 1));
        m.mul(rotation(R, 1));
        m.mul(rotation(SR, 1));
        m.mul(s);
        m.mul(rotation(SR, -1));
        m.mul(translation(C, -1));
        return m;
    }

    @Test
    void transformFieldsComposeAndDecomposeAsVrml() {
        float[] pos = new float[12];
        // Composes the five fields into the 12-float position.
        Pos.transformToPos(T, R, S, SR, C, pos);

        Matrix4d ref = vrmlTransform();
        float[] p = {0.3f, -1.2f, 2.5f};
        Point3d q = new Point3d(p[0], p[1], p[2]);
        ref.transform(q);
        // pntToBas maps the point into the parent space, as the comparison with the reference
        // matrix shows.
        Pos.pntToBas(pos, p);
        assertArrayEquals(new float[] {(float) q.x, (float) q.y, (float) q.z}, p, EPS);

        // decomposing (with no center) gives fields that build the same matrix again
        float[] translation = new float[3];
        float[] rotation = new float[4];
        float[] scale = new float[3];
        float[] scaleOrientation = new float[4];
        // The center is dropped here: its effect is folded into the returned translation, and the
        // call must report success.
        assertTrue(Pos.posToTransform(pos, translation, rotation, scale, scaleOrientation));
        float[] again = new float[12];
        // Vec3f.zero is used as the center because the decomposed translation already includes it.
        Pos.transformToPos(translation, rotation, scale, scaleOrientation, Vec3f.zero, again);
        assertArrayEquals(pos, again, EPS);
    }

    @Test
    void inverseUndoesPositionPointsAndNormals() {
        float[] pos = new float[12];
        Pos.transformToPos(T, R, S, SR, C, pos);
        float[] inv = Pos.invert(pos);

        float[] product = new float[12];
        // Composing the position with its inverse must give Pos.identity.
        Pos.posToBas(pos, inv, product);
        assertArrayEquals(Pos.identity, product, EPS);

        float[] p = {4, 5, -6};
        float[] q = p.clone();
        Pos.pntToBas(pos, q);
        // pntToObj undoes pntToBas, bringing the point back to (4, 5, -6).
        Pos.pntToObj(pos, q);
        assertArrayEquals(p, q, EPS);

        // a normal stays perpendicular to a surface tangent under the non-uniform scale
        float[] tangent = {1, 1, 0};
        float[] normal = {1, -1, 0};
        // The tangent maps as a direction, and the normal maps by its own rule, which must keep it
        // perpendicular and of unit length.
        Pos.vecToBas(pos, tangent);
        Pos.norToBas(pos, normal);
        assertEquals(0, Vec3f.dot(tangent, normal), EPS);
        assertEquals(1, Vec3f.length(normal), EPS);
    }

    @Test
    void rotationRoundTripsThroughPosition() {
        float[] rot = {2, -1, 2, 2.8f};
        float[] pos = Pos.rotToPos(rot);
        float[] back = new float[4];
        Pos.posToRot(pos, back);
        // The axis (2, -1, 2) has length 3 and comes back normalized, while the angle 2.8 comes
        // back unchanged.
        assertArrayEquals(new float[] {2 / 3f, -1 / 3f, 2 / 3f, 2.8f}, back, EPS);

        // turning the axes of a position about Z by a quarter keeps its origin
        float[] turned = {1, 2, 3, 1, 0, 0, 0, 1, 0, 0, 0, 1};
        // The expected result maps the X axis to (0, 1, 0) and Y to (-1, 0, 0), leaves Z alone and
        // keeps the origin (1, 2, 3).
        Pos.rotate(turned, Vec3f.ortz, 1, 0);
        assertArrayEquals(new float[] {1, 2, 3, 0, 1, 0, -1, 0, 0, 0, 0, 1}, turned, EPS);
    }
}
