/*
 * Decides whether a bounding sphere lies outside a view volume and, for spheres it keeps, records
 * which boundary planes the sphere straddles and a depth range, both written into the ClipInfo
 * passed in. The volume is four side planes and two corner-to-corner edge rays from
 * initPerspective or initOrthogonal, plus optional near and far planes added afterwards by setMinZ
 * and setMaxZ. The camera sits at the origin looking down negative z, so depths are negated z
 * values. reject sends 2D infos to a radius-only test and 3D infos to a staged search for the
 * sphere's nearest visible depth. That search shares the scratch vector m_pnt across its helpers,
 * and clipPnt and clipLine reuse the same planes for points and segments.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec2d;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

public class Frustum {
    /**
     * Indices into m_planes; they differ from the clip flag bits 1, 2, 4, 8, 16 and 32 that the
     * planes report.
     */
    public static final int LEFT_PLANE = 0;
    public static final int RIGHT_PLANE = 1;
    public static final int TOP_PLANE = 2;
    public static final int BOTTOM_PLANE = 3;
    public static final int NEAR_PLANE = 4;
    public static final int FAR_PLANE = 5;

    /**
     * Signed distance is positive on the outer side of a plane, so every test below treats
     * positive as outside.
     */
    private abstract static class Plane {

        abstract double distance(final double[] pnt);

        abstract int clipFlag();

        /**
         * A point lying exactly on the plane counts as outside.
         */
        final boolean reject(final double[] pnt) {
            return distance(pnt) >= 0.0;
        }

        /**
         * Fills pnt with the point of the sphere's cut by this plane that has the greatest z,
         * which is the one nearest the camera.
         */
        abstract void pntMinZ(final double[] pnt, final BoundSphere bs);

        abstract boolean reject2D(final ClipInfo clipInfo);

        /**
         * With radius 3, a distance of 5 rejects the sphere, a distance of 1 sets this plane's
         * straddle flag, and a distance of -4 leaves the sphere wholly inside with no flag.
         */
        final boolean reject3D(final ClipInfo clipInfo) {
            double d = distance(clipInfo.center);
            if (d >= clipInfo.radius)
                return true;
            else if (d > -clipInfo.radius)
                clipInfo.flags |= clipFlag();
            return false;
        }
    }

    private abstract static class OrthogonalPlane extends Plane {

        /**
         * Axis-aligned side planes ignore z, so the 2D test is the same distance-against-radius
         * test.
         */
        final boolean reject2D(final ClipInfo clipInfo) {
            return reject3D(clipInfo);
        }
    }

    private abstract static class OrthogonalPlaneX extends OrthogonalPlane {
        double x;

        OrthogonalPlaneX(final double x) {
            this.x = x;
        }

        final void pntMinZ(double[] pnt, final BoundSphere bs) {
            // The cut is a circle of squared radius r² - (cx - x)²; with radius 5, center x 3 and
            // plane x 0, d = 16 and the point lies 4 above the center's z. d is negative only when
            // the sphere misses the plane, which the callers' straddle flag excludes.
            double d = Util.sqr(bs.radius) - Util.sqr(bs.center[0] - x);
            if (d < 0.0)
                throw new ArithmeticException("Should be unreachable");
            pnt[0] = x;
            pnt[1] = bs.center[1];
            pnt[2] = bs.center[2] + Math.sqrt(d);
        }
    }

    private final static class OrthogonalPlaneMinX extends OrthogonalPlaneX {
        OrthogonalPlaneMinX(final double x) {
            super(x);
        }

        /**
         * Positive when the point is left of x; the flag 1 matches LEFT in initOrthogonal.
         */
        double distance(final double[] pnt) {
            return x - pnt[0];
        }

        int clipFlag() {
            return 1;
        }
    }

    private final static class OrthogonalPlaneMaxX extends OrthogonalPlaneX {
        OrthogonalPlaneMaxX(final double x) {
            super(x);
        }

        double distance(final double[] pnt) {
            return pnt[0] - x;
        }

        int clipFlag() {
            return 2;
        }
    }

    private abstract static class OrthogonalPlaneY extends OrthogonalPlane {
        double y;

        OrthogonalPlaneY(final double y) {
            this.y = y;
        }

        final void pntMinZ(double[] pnt, final BoundSphere bs) {
            double d = Util.sqr(bs.radius) - Util.sqr(bs.center[1] - y);
            if (d < 0.0)
                throw new ArithmeticException("Should be unreachable");
            pnt[0] = bs.center[0];
            pnt[1] = y;
            pnt[2] = bs.center[2] + Math.sqrt(d);
        }
    }

    private final static class OrthogonalPlaneMinY extends OrthogonalPlaneY {
        OrthogonalPlaneMinY(final double y) {
            super(y);
        }

        double distance(final double[] pnt) {
            return y - pnt[1];
        }

        /**
         * Bottom uses flag 8 and top uses flag 4, matching the bits the corner rays combine.
         */
        int clipFlag() {
            return 8;
        }
    }

    private final static class OrthogonalPlaneMaxY extends OrthogonalPlaneY {
        OrthogonalPlaneMaxY(final double y) {
            super(y);
        }

        double distance(final double[] pnt) {
            return pnt[1] - y;
        }

        int clipFlag() {
            return 4;
        }
    }

    /**
     * z holds a positive depth from the camera, so the plane lies at z = -z; neither 2D clipping
     * nor pntMinZ is supported for depth planes.
     */
    private abstract static class PlaneZ extends Plane {
        double z;

        PlaneZ(final double z) {
            this.z = z;
        }

        final boolean reject2D(final ClipInfo clipInfo) {
            throw new UnsupportedOperationException("Unexpected clipping plane.");
        }

        final void pntMinZ(double[] pnt, final BoundSphere bs) {
            throw new UnsupportedOperationException("Should be unreachable.");
        }
    }

    private final static class PlaneMinZ extends PlaneZ {
        PlaneMinZ(final double z) {
            super(z);
        }

        double distance(final double[] pnt) {
            // Positive when the point is nearer than the near depth; with z 1, a point at z -0.5
            // gives 0.5 and is rejected.
            return pnt[2] + z;
        }

        int clipFlag() {
            return 16;
        }
    }

    private final static class PlaneMaxZ extends PlaneZ {
        PlaneMaxZ(final double z) {
            super(z);
        }

        double distance(final double[] pnt) {
            // Positive when the point lies beyond the far depth, that is, below z = -z.
            return -(pnt[2] + z);
        }

        int clipFlag() {
            return 32;
        }
    }

    /**
     * Side plane through the camera origin; it has no 2D form, so a 2D test reaching it throws.
     */
    private abstract static class PerspectivePlane extends Plane {
        int flag;

        PerspectivePlane(int flag) {
            this.flag = flag;
        }

        final boolean reject2D(final ClipInfo clipInfo) {
            throw new UnsupportedOperationException("Unexpected clipping plane.");
        }

        final int clipFlag() {
            return flag;
        }
    }

    private final static class PerspectivePlaneX extends PerspectivePlane {
        double nx, nz;

        PerspectivePlaneX(double nx, double nz, int clipFlag) {
            super(clipFlag);
            // Normalizing makes distance a true Euclidean distance, which reject3D compares
            // directly against the sphere radius.
            double k = 1 / Math.sqrt(nx * nx + nz * nz);
            this.nx = k * nx;
            this.nz = k * nz;
        }

        double distance(double[] pnt) {
            return nx * pnt[0] + nz * pnt[2];
        }

        void pntMinZ(double[] pnt, BoundSphere bs) {
            double dx, dz;
            // Picks the unit direction of the plane's line in the xz plane, signed so that dz is
            // never positive and the direction points into the scene.
            if (nx < 0.0) {
                dx = -nz;
                dz = nx;
            } else {
                dx = nz;
                dz = -nx;
            }
            double t = dx * bs.center[0] + dz * bs.center[2];
            // Solves for where the line t·(dx, dz) at the center's height meets the sphere; d
            // equals r² minus the squared plane distance, so it is positive whenever the sphere
            // straddles.
            double d = t * t + bs.radius * bs.radius - bs.center[0] * bs.center[0] - bs.center[2] * bs.center[2];
            if (d < 0.0)
                throw new ArithmeticException("Should be unreachable");
            // The smaller root gives the larger z, because dz ≤ 0, so the kept point is nearest
            // the camera.
            t -= Math.sqrt(d);
            pnt[0] = dx * t;
            pnt[1] = bs.center[1];
            pnt[2] = dz * t;
        }
    }

    private final static class PerspectivePlaneY extends PerspectivePlane {
        double ny, nz;

        PerspectivePlaneY(double ny, double nz, int clipFlag) {
            super(clipFlag);
            double k = 1 / Math.sqrt(ny * ny + nz * nz);
            this.ny = k * ny;
            this.nz = k * nz;
        }

        double distance(double[] pnt) {
            return ny * pnt[1] + nz * pnt[2];
        }

        /**
         * Mirrors PerspectivePlaneX in the yz plane while keeping the center's x.
         */
        void pntMinZ(double[] pnt, BoundSphere bs) {
            double dy, dz;
            if (ny < 0.0) {
                dy = -nz;
                dz = ny;
            } else {
                dy = nz;
                dz = -ny;
            }
            double t = dy * bs.center[1] + dz * bs.center[2];
            double d = t * t + bs.radius * bs.radius - bs.center[1] * bs.center[1] - bs.center[2] * bs.center[2];
            if (d < 0.0)
                throw new ArithmeticException("Should be unreachable");
            t -= Math.sqrt(d);
            pnt[0] = bs.center[0];
            pnt[1] = dy * t;
            pnt[2] = dz * t;
        }
    }

    /**
     * Edge of the view volume through one screen corner; clipFlags holds the two side-plane bits
     * that meet there, such as 0x5 for left and top.
     */
    private abstract static class Ray {
        private int clipFlags;

        Ray(int clipFlags) {
            this.clipFlags = clipFlags;
        }

        abstract boolean pntMinZ(double[] pnt, BoundSphere bs);
    }

    private static final class OrthogonalRay extends Ray {
        private double ox, oy;

        OrthogonalRay(double ox, double oy, int clipFlags) {
            super(clipFlags);
            this.ox = ox;
            this.oy = oy;
        }

        boolean pntMinZ(double[] pnt, BoundSphere bs) {
            // A sphere whose center has z ≥ 0 yields no point.
            if (bs.center[2] >= 0.0)
                return false;
            Vec3d.set(pnt, ox, oy, 0.0);
            Vec3d.sub(pnt, bs.center, pnt);
            double d = bs.radius * bs.radius - Vec3d.modSq(pnt);
            // The point (ox, oy, 0) lies inside the sphere, so no forward entry point exists.
            if (d >= 0.0)
                return false;
            // Adds back the z part to get r² minus the squared distance from the center to the
            // ray's line; a negative value means the ray misses.
            d += bs.center[2] * bs.center[2];
            if (d < 0.0)
                return false;
            // Takes the higher of the two crossings, which is nearer the camera.
            d = bs.center[2] + Math.sqrt(d);
            pnt[0] = ox;
            pnt[1] = oy;
            pnt[2] = d;
            return true;
        }
    }

    private static final class PerspectiveRay extends Ray {
        private double dx, dy, dz;

        PerspectiveRay(double dx, double dy, double dz, int clipFlags) {
            super(clipFlags);
            double k = 1 / Math.sqrt(dx * dx + dy * dy + dz * dz);
            this.dx = k * dx;
            this.dy = k * dy;
            this.dz = k * dz;
        }

        boolean pntMinZ(double[] pnt, BoundSphere bs) {
            Vec3d.set(pnt, dx, dy, dz);
            // t is the center's projection on the ray; a negative value puts the sphere behind the
            // camera along this ray.
            double t = Vec3d.prod(pnt, bs.center);
            if (t < 0.0)
                return false;
            double d = bs.radius * bs.radius - Vec3d.modSq(bs.center);
            // A non-negative value means the camera origin is inside the sphere.
            if (d >= 0.0)
                return false;
            d += t * t;
            if (d < 0.0)
                return false;
            // The near root of the ray-sphere intersection gives the entry point at distance t
            // from the camera.
            t -= Math.sqrt(d);
            Vec3d.mul(pnt, pnt, t);
            return true;
        }
    }

    /**
     * The four side planes must be set by an init call before reject3D runs, since applyPlaneMinZ
     * uses them without a null check.
     */
    private Plane[] m_planes = new Plane[6];
    private Ray[] m_rays = new Ray[4];
    private boolean m_isOrthogonal = false;
    /**
     * Scratch point shared by reject3D, rejectPnt, applyPlaneMinZ and the ray tests; it is
     * overwritten on each call.
     */
    double[] m_pnt = Vec3d.newVec();

    Frustum() {
    }

    final void initPerspective(final View view, final double focus) {
        // Bounds are shifted to be relative to the view origin, so the planes pass through the
        // camera.
        double left = view.left() - view.origX();
        double top = view.top() - view.origY();
        double right = view.right() - view.origX();
        double bottom = view.bottom() - view.origY();

        // Each normal is perpendicular to its screen edge direction; for left, (-focus, -left) ·
        // (left, -focus) = 0.
        m_planes[LEFT_PLANE] = new PerspectivePlaneX(-focus, -left, 1);
        m_planes[RIGHT_PLANE] = new PerspectivePlaneX(focus, right, 2);
        m_planes[TOP_PLANE] = new PerspectivePlaneY(focus, top, 4);
        m_planes[BOTTOM_PLANE] = new PerspectivePlaneY(-focus, -bottom, 8);
        // Near and far planes are cleared, so setMinZ and setMaxZ must be called after
        // initialization.
        m_planes[NEAR_PLANE] = null;
        m_planes[FAR_PLANE] = null;
        // Rays point from the camera through the screen corners at distance focus.
        m_rays[0] = new PerspectiveRay(left, top, -focus, 0x5);
        m_rays[1] = new PerspectiveRay(right, top, -focus, 0x6);
        m_rays[2] = new PerspectiveRay(left, bottom, -focus, 0x9);
        m_rays[3] = new PerspectiveRay(right, bottom, -focus, 0xA);
        m_isOrthogonal = false;
    }

    final void initOrthogonal(final View view) {
        double left = view.left();
        double top = view.top();
        double right = view.right();
        double bottom = view.bottom();

        // For a width of 800 and a height of 400, every bound is doubled, so left -1 becomes -2.
        if (view.width() > view.height()) {
            double aspectRatioI = view.width() / view.height();
            left *= aspectRatioI;
            top *= aspectRatioI;
            right *= aspectRatioI;
            bottom *= aspectRatioI;
        }

        m_planes[LEFT_PLANE] = new OrthogonalPlaneMinX(left);
        m_planes[RIGHT_PLANE] = new OrthogonalPlaneMaxX(right);
        m_planes[TOP_PLANE] = new OrthogonalPlaneMaxY(top);
        m_planes[BOTTOM_PLANE] = new OrthogonalPlaneMinY(bottom);
        m_planes[NEAR_PLANE] = null;
        m_planes[FAR_PLANE] = null;
        m_rays[0] = new OrthogonalRay(left, top, 0x5);
        m_rays[1] = new OrthogonalRay(right, top, 0x6);
        m_rays[2] = new OrthogonalRay(left, bottom, 0x9);
        m_rays[3] = new OrthogonalRay(right, bottom, 0xA);
        m_isOrthogonal = true;
    }

    final void setMinZ(double z) {
        // Replaces any previous near plane, and init calls clear it again.
        m_planes[NEAR_PLANE] = new PlaneMinZ(z);
    }

    final void setMaxZ(double z) {
        m_planes[FAR_PLANE] = new PlaneMaxZ(z);
    }

    final boolean reject(ClipInfo clipInfo) {
        return clipInfo.is2D() ? reject2D(clipInfo) : reject3D(clipInfo);
    }

    /**
     * mask selects the planes to test by their clip flag; mask 0xF tests only the side planes and
     * skips near and far.
     */
    public final int clipPnt(double[] pnt, int mask) {
        int clipped = 0;
        for (int i = 0; i < 6; i++)
            if (m_planes[i] != null) {
                int planeFlag = m_planes[i].clipFlag();
                // Asks the plane for the same flag again instead of using planeFlag.
                if (!checkFlags(mask, m_planes[i].clipFlag(), 0))
                    if (m_planes[i].reject(pnt))
                        clipped |= planeFlag;
            }
        return clipped;
    }

    public final boolean hasPlane(final int plane) {
        return m_planes[plane] != null;
    }

    /**
     * The plane must exist, so check with hasPlane first.
     */
    public final int planeFlag(final int plane) {
        return m_planes[plane].clipFlag();
    }

    /**
     * Returns the fraction along pnt0→pnt1 where the segment crosses the plane; d0 = 2 and d1 = -6
     * give 0.25. Equal distances would divide by zero and give infinity or NaN.
     */
    public final double clipLine(final int plane, double[] pnt0, double[] pnt1) {
        double d0 = m_planes[plane].distance(pnt0);
        double d1 = m_planes[plane].distance(pnt1);
        return d0 / (d0 - d1);
    }

    private boolean reject2D(final ClipInfo clipInfo) {
        // A sphere covering the 2D origin is kept and marked as crossing all four side planes.
        if (Vec2d.modSq(clipInfo.center) < Util.sqr(clipInfo.radius)) {
            clipInfo.flags = 15;
            return false;
        }
        // Only orthogonal side planes support this test; a perspective plane or a depth plane here
        // throws UnsupportedOperationException.
        for (int i = 0; i < 6; i++)
            if (m_planes[i] != null)
                if (m_planes[i].reject2D(clipInfo))
                    return true;
        return false;
    }

    private boolean reject3D(final ClipInfo clipInfo) {
        // Get the nearest z coordinate
        double z = clipInfo.center[2] - clipInfo.radius;
        // Reject shape if its nearest z coordinate is >= 0
        if (z >= 0.0)
            return true;
        // Reset z range
        clipInfo.zr.setMaxZ(-z);
        // Check far clipping plane
        if (m_planes[FAR_PLANE] != null) {
            // setMaxZ is the only writer of this slot, so the cast holds.
            PlaneMaxZ farPlane = (PlaneMaxZ) m_planes[FAR_PLANE];
            if (farPlane.reject3D(clipInfo))
                return true;
            // The sphere crosses the far plane, so the depth range is capped at the far depth.
            if (checkFlags(clipInfo.flags, 32, 32))
                clipInfo.zr.setMaxZ(farPlane.z);
        }
        // Check left, right, top, bottom and near clipping planes
        for (int plane = 0; plane < 5; plane++)
            if (m_planes[plane] != null)
                if (m_planes[plane].reject3D(clipInfo))
                    return true;
        // Get min z clipping plane distance
        if (m_planes[NEAR_PLANE] != null) {
            // Without a near plane, a maximum depth of 500 gives a near depth of 0.5.
            PlaneMinZ nearPlane = (PlaneMinZ) m_planes[NEAR_PLANE];
            z = nearPlane.z;
        } else
            // No near plane: use a fraction of the max z
            z = clipInfo.zr.maxZ() * 0.001;
        // If the shape sphere covers the camera.
        if (Vec3d.modSq(clipInfo.center) < Util.sqr(clipInfo.radius + z)) {
            // Reset z range
            clipInfo.zr.setMinZ(z);
            // Keeping the sphere from depth z: with the center at distance 2, radius 1.5 and z 1,
            // 4 < 6.25 means the sphere reaches within z of the camera.
            return false;
        }
        // Make early check.
        if (checkFlags(clipInfo.flags, 0xF, 0)) {
            // No side plane is straddled, so the sphere's front at z center+radius is visible
            // unless the near plane cuts it.
            if (checkFlags(clipInfo.flags, 16, 0)) {
                // A center at z -10 with radius 3 gives a minimum depth of 7.
                z = clipInfo.center[2] + clipInfo.radius;
                // Reset z range
                clipInfo.zr.setMinZ(-z);
            } else {
                // Update z range
                PlaneMinZ nearPlane = (PlaneMinZ) m_planes[NEAR_PLANE];
                clipInfo.zr.setMinZ(nearPlane.z);
            }
            return false;
        }
        // Test center of the sphere.
        int centerFlags = 0;
        // Records which side and near planes the center itself lies outside.
        for (int plane = 0; plane < 5; plane++)
            if (m_planes[plane] != null)
                if (m_planes[plane].reject(clipInfo.center))
                    centerFlags |= m_planes[plane].clipFlag();

        if (checkFlags(centerFlags, 0xF, 0)) {
            // Test closest point to the camera.
            Vec3d.copy(m_pnt, clipInfo.center);
            // The sphere's point nearest the camera along z shares the center's x and y.
            m_pnt[2] += clipInfo.radius;
            // In orthogonal mode this point always shares the center's screen position, so no side
            // test is needed.
            if (m_isOrthogonal || !rejectPnt(m_pnt, 0xF)) {
                // The front point is nearer than the near plane, so the visible depth starts at
                // the near plane.
                if (m_planes[NEAR_PLANE] != null && m_planes[NEAR_PLANE].reject(m_pnt)) {
                    // Update z range
                    PlaneMinZ nearPlane = (PlaneMinZ) m_planes[NEAR_PLANE];
                    clipInfo.zr.setMinZ(nearPlane.z);
                } else
                    clipInfo.zr.setMinZ(-m_pnt[2]);
                return false;
            }
        }
        // At this stage, intersections of the sphere and clipping planes left, right, top, bottom should be computed
        int applyFlags = 0;
        // Each side the sphere straddles contributes the nearest point of its cut through that
        // plane.
        applyFlags |= applyPlaneMinZ(LEFT_PLANE, clipInfo, centerFlags);
        applyFlags |= applyPlaneMinZ(RIGHT_PLANE, clipInfo, centerFlags);
        applyFlags |= applyPlaneMinZ(TOP_PLANE, clipInfo, centerFlags);
        applyFlags |= applyPlaneMinZ(BOTTOM_PLANE, clipInfo, centerFlags);
        // At least one plane cut gave a depth, so the corner rays are skipped.
        if (applyFlags != 0)
            return false;
        // At this stage, intersections of the sphere and clipping rays (beams from the camera through the corner of the screen) should be computed.
        for (int i = 0; i < 4; i++) {
            int rayFlags = m_rays[i].clipFlags;
            // A ray is tried only when the sphere straddles both planes that meet at that corner.
            if (checkFlags(clipInfo.flags, rayFlags, rayFlags))
                if (m_rays[i].pntMinZ(m_pnt, clipInfo)) {
                    clipInfo.zr.applyMinZ(-m_pnt[2]);
                    applyFlags = 1;
                }
        }
        // Nothing gave a depth, so the near depth chosen earlier, or the fraction of the maximum
        // depth, is used.
        if (applyFlags == 0)
            clipInfo.zr.setMinZ(z);
        return false;
    }

    /**
     * Tests the bits under mask against res; checkFlags(0x5, 0x4, 0x4) is true.
     */
    private static boolean checkFlags(int flags, int mask, int res) {
        return (flags & mask) == res;
    }

    /**
     * Like clipPnt, but it stops at the first selected plane that rejects the point.
     */
    private boolean rejectPnt(final double[] pnt, int mask) {
        for (int i = 0; i < 6; i++)
            if (m_planes[i] != null)
                if (!checkFlags(mask, m_planes[i].clipFlag(), 0))
                    if (m_planes[i].reject(pnt))
                        return true;
        return false;
    }

    /**
     * Returns the plane's flag when it fed a depth to the range, and 0 otherwise.
     */
    private int applyPlaneMinZ(int plane, final ClipInfo clipInfo, int centerFlags) {
        int planeFlag = m_planes[plane].clipFlag();
        int otherFlags = 0xF & ~planeFlag;
        // The plane must be straddled and the center must be inside the other three sides, so the
        // cut lies against this face.
        if (checkFlags(clipInfo.flags, planeFlag, planeFlag) &&
                checkFlags(centerFlags, otherFlags, 0)) {
            // The straddle flag guarantees the sphere reaches this plane, so pntMinZ's
            // negative-discriminant branch is never taken.
            m_planes[plane].pntMinZ(m_pnt, clipInfo);
            // In perspective mode the cut point must still be inside the other side planes to
            // count as visible.
            if (m_isOrthogonal || !rejectPnt(m_pnt, otherFlags)) {
                clipInfo.zr.applyMinZ(-m_pnt[2]);
                return planeFlag;
            }
        }
        return 0;
    }
}
