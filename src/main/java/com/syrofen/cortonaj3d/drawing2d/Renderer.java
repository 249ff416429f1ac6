/*
 * Turns a list of 3D meshes into 2D polylines, one output set per line type, and can cut away the
 * parts hidden behind triangles. processRendering runs the whole pipeline. It maps vertices into
 * camera space, projects and clip-flags them, marks back-facing or rejected triangles and contour
 * edges, and builds a screen grid of cells listing contour edges and triangles when hidden removal
 * or auto callouts is on. It then walks chains of connected edges per line type, clipping each
 * edge, splitting it where it crosses other edges or triangles, and appending the visible pieces.
 * The clip planes used by projection are filled only by setViewport and the two projection
 * setters, so those calls come before processRendering.
 */
package com.syrofen.cortonaj3d.drawing2d;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.DoubleArray;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;

import java.util.Arrays;

public final class Renderer {
    /**
     * Lower bound applied to the orthographic scale and the perspective focus, so that neither can
     * be zero or negative when it later divides or scales coordinates.
     */
    static final float FLT_EPSILON = 1.1920929e-07F;
    static final double DBL_EPSILON = 2.220446049250313e-16;

    /**
     * Column i and row j of a grid cell; the find methods read it as the current cell and write
     * the cell they settle on back into it.
     */
    private static class IndexPair {
        int i, j;
    }

    /**
     * A camera-space point plus the CF_* bits of the clip planes it lies outside, used while
     * clipping a triangle plane by plane.
     */
    private static class ClipPoint {
        float[] p = new float[3];
        int flags;
    }

    /**
     * Output of one line type. coords holds the 2D points of all polylines back to back and counts
     * holds one entry per polyline, so polyline k is the next counts[k] points after those of
     * earlier polylines; tangents gets an entry only when addPoint receives one.
     */
    static class PolyPolyline {
        ArrayT<float[]> coords = new ArrayT<float[]>(2);   /* float[2][] */
        ArrayT<float[]> tangents = new ArrayT<float[]>(2); /* float[2][] */
        IntArray counts = new IntArray(1);

        /**
         * Opens a polyline by pushing a zero count; addPoint always increments the last count, so
         * a polyline has to be opened before its first point is added.
         */
        final void newPolyline() {
            counts.add(0);
        }
        final void addPoint(float[] v, float[] tangent) {
            // Only x and y are kept; the depth value of the projected point is dropped from the
            // output.
            coords.add(new float[] { v[0], v[1] });
            // Replaces the last count with itself plus one, e.g. counts [3, 0] becomes [3, 1]
            // after the first point of the second polyline.
            counts.add(counts.popBack() + 1);
            if (tangent != null)
                tangents.add(tangent);
        }
    }
    /**
     * Near plane with normal (0, 0, -1) and distance 0, so its signed distance is -z and any point
     * with z >= 0 is on the outer side; makeProjection flags the same points with CF_NEAR.
     */
    private static float[] m_clipNear = { 0, 0, -1 };

    /**
     * Camera placement and its inverse, always updated together by setCameraPosition.
     */
    private float[] m_camPos = Pos.makeIdentity();

    private float[] m_camPosInv = Pos.makeIdentity();

    /**
     * Viewport bounds in projected screen coordinates; they set the clip planes and clamp
     * out-of-range lookups in findCell.
     */
    private float m_viewportMinX = 0;
    private float m_viewportMaxX = 0;
    private float m_viewportMinY = 0;
    private float m_viewportMaxY = 0;
    /**
     * m_scale applies in orthographic mode and m_focus in perspective mode; both offsets are added
     * to projected x and y.
     */
    private float m_scale = 1;
    private float m_focus = 0;
    private float m_offsetX = 0;
    private float m_offsetY = 0;
    /**
     * Inward clip plane normals with their distances: a camera-space point p is outside a side
     * when dot(p, normal) < distance. makeClipPlanes fills all four pairs.
     */
    private float[] m_clipLeft = new float[3];
    private float m_distLeft;
    private float[] m_clipRight = new float[3];
    private float m_distRight;
    private float[] m_clipBottom = new float[3];
    private float m_distBottom;
    private float[] m_clipTop = new float[3];
    private float m_distTop;
    private boolean m_isRemoveHidden = false;
    private boolean m_isAutoCallouts = false;
    private boolean m_isPerspective = false;
    private boolean m_isGenerateTangents = false;
    private ArrayT<Mesh> m_meshes = new ArrayT<Mesh>();
    /**
     * Cosine of the crease angle, compared in vertexTangent with the dot product of two unit
     * tangents; the initial value comes from 0.1 radians, about 0.995.
     */
    private float m_tangentCreaseCos = (float)Math.cos(0.1f);
    /**
     * One output set per LineType ordinal; constructPolylines pairs entry k with edge checker k,
     * so both arrays are read by the same index.
     */
    private PolyPolyline[] m_polyline = new PolyPolyline[LineType.values().length];
    /**
     * Bit flags naming the clip planes a point lies outside; a value of 0 means the point is
     * inside all five planes.
     */
    static final int CF_NONE = 0;
    static final int CF_NEAR = 1;
    static final int CF_LEFT = 2;
    static final int CF_RIGHT = 4;
    static final int CF_BOTTOM = 8;
    static final int CF_TOP = 16;

    // HLR processing
    private DoubleArray m_intersections = new DoubleArray();

    /**
     * Candidate edges and triangles gathered from every cell a segment passes; their isProcessed
     * flag keeps an item shared by several cells from being listed twice.
     */
    private ArrayT<Cell.EdgeRef> m_intersectEdges = new ArrayT<Cell.EdgeRef>();

    private ArrayT<Cell.TriangleRef> m_intersectTriangles = new ArrayT<Cell.TriangleRef>();

    private Grid m_cellGrid = new Grid();

    /**
     * Target number of projected vertices per grid cell: the grid side is ceil(sqrt(N / 4)), so
     * 400 visible vertices give a 10 x 10 grid.
     */
    static final double POINTS_PER_CELL = 4;
    static final float DEF_TANGENT_CREASE_ANGLE = 0.1f;

    /**
     * Allocates the per-type outputs up front, so the getters never return null.
     */
    public Renderer() {
        for (int i = 0; i < m_polyline.length; i++)
            m_polyline[i] = new PolyPolyline();
    }

    public final void addMesh(Mesh mesh) {
        m_meshes.add(mesh);
    }

    /**
     * These getters return the live internal arrays, which later processRendering calls keep
     * appending to.
     */
    public final IntArray getPolylines(LineType type) {
        return m_polyline[type.ordinal()].counts;
    }

    public final ArrayT<float[]> getPolylineCoords(LineType type) {
        return m_polyline[type.ordinal()].coords;
    }

    public final ArrayT<float[]> getPolylineTangents(LineType type) {
        return m_polyline[type.ordinal()].tangents;
    }

    /**
     * p holds three vertices as x, y, z triples at offsets 0, 3 and 6. Each f is the 2D cross
     * product of one triangle side with the vector to (x, y); dividing by their sum makes the
     * signs agree for either winding, and the point is inside or on a side when all are
     * non-negative. For (0,0), (1,0), (0,1) and point (0.25, 0.25): f = -0.25, -0.5, -0.25, sum
     * -1, so all become positive and the point is inside.
     */
    static boolean isPointInTriangle(float[] p, float x, float y) {
        double f0 = (x - p[0]) * (p[4] - p[1]) - (y - p[1]) * (p[3] - p[0]);
        double f1 = (x - p[3]) * (p[7] - p[4]) - (y - p[4]) * (p[6] - p[3]);
        double f2 = (x - p[6]) * (p[1] - p[7]) - (y - p[7]) * (p[0] - p[6]);
        double k = 1 / (f0 + f1 + f2);
        f0 *= k;
        f1 *= k;
        f2 *= k;
        return f0 >= 0 && f1 >= 0 && f2 >= 0;
    }


    /**
     * Steps from cell p to one of its four neighbours, testing left, right, down and up in that
     * order but only in directions the segment a to b actually moves. The first neighbour that
     * isConcernLine accepts is written back into p and returned; null ends the cell walk in
     * prepareGrid, findFirstCell and addLine.
     */
    private Cell findNextCell(float[] a, float[] b, Renderer.IndexPair p) {
        // search for the next cell that intersects given line
        int i;
        int j;
        i = p.i;
        j = p.j;
        if (b[0] < a[0] && i > 0) {
            i--;
            Cell cell = m_cellGrid.get(i, j);
            if (cell.isConcernLine(a, b)) {
                p.i = i;
                return cell;
            }
        }
        i = p.i;
        if (b[0] > a[0] && i + 1 < m_cellGrid.width()) {
            i++;
            Cell cell = m_cellGrid.get(i, j);
            if (cell.isConcernLine(a, b)) {
                p.i = i;
                return cell;
            }
        }
        i = p.i;
        if (b[1] < a[1] && j > 0) {
            j--;
            Cell cell = m_cellGrid.get(i, j);
            if (cell.isConcernLine(a, b)) {
                p.j = j;
                return cell;
            }
        }
        j = p.j;
        if (b[1] > a[1] && j + 1 < m_cellGrid.height()) {
            j++;
            Cell cell = m_cellGrid.get(i, j);
            if (cell.isConcernLine(a, b)) {
                p.j = j;
                return cell;
            }
        }
        return null;
    }

    /**
     * Find a cell for the given point
     *
     * @param x x-coordinate of the point
     * @param y y-coordinate of the point
     * @param p index in the grid of the cell found
     * @return pointer to a cell for the given point
     */
    private Cell findCell(float x, float y, Renderer.IndexPair p) {
        // An empty grid, as when no projected vertex was inside the viewport, means no cell can be
        // found and callers treat the point as unobstructed.
        if (m_cellGrid.width() == 0 || m_cellGrid.height() == 0)
            return null;
        // Points at or beyond the viewport edge are clamped to the first or last column instead of
        // searched.
        if (x <= m_viewportMinX)
            p.i = 0;
        else if (x >= m_viewportMaxX)
            p.i = m_cellGrid.width() - 1;
        else {
            // Binary search over column bounds read from row 0; this works because prepareGrid
            // gives all cells of a column the same minX and maxX. The row search below does the
            // same with column 0.
            int min = 0;
            int max = m_cellGrid.width() - 1;
            int mid = (min + max) / 2;
            while (min <= max) {
                Cell cell = m_cellGrid.get(mid, 0);
                if (x > cell.maxX)
                    min = mid + 1;
                else if (x < cell.minX)
                    max = mid - 1;
                else
                    break;
                mid = (min + max) / 2;
            }
            p.i = mid;
        }
        if (y <= m_viewportMinY)
            p.j = 0;
        else if (y >= m_viewportMaxY)
            p.j = m_cellGrid.height() - 1;
        else {
            int min = 0;
            int max = m_cellGrid.height() - 1;
            int mid = (min + max) / 2;
            while (min <= max) {
                Cell cell = m_cellGrid.get(0, mid);
                if (y > cell.maxY)
                    min = mid + 1;
                else if (y < cell.minY)
                    max = mid - 1;
                else
                    break;
                mid = (min + max) / 2;
            }
            p.j = mid;
        }
        return m_cellGrid.get(p.i, p.j);
    }

    /**
     * Find the first cell for the given line
     *
     * @param a start point of the line
     * @param b end point of the line
     * @param p index in the grid of the cell found
     * @return pointer to the first cell for the given line
     */
    private Cell findFirstCell(float[] a, float[] b, Renderer.IndexPair p) {
        // find path of cells for given line segment
        float[] v = new float[3];
        Cell cell;
        IndexPair pp = new IndexPair();
        // The lookup fills pp, which then becomes the starting cell of the backward walk.
        if (findCell(a[0], a[1], pp) == null)
            return null;
        // v = 2a - b, the point as far from a as b but on the opposite side, so walking towards v
        // moves backwards along the line.
        Vec3f.subtract(a, b, v);
        Vec3f.add(v, a, v);
        p.i = pp.i;
        p.j = pp.j;
        // Steps back while the neighbouring cell still contains a, so when a lies on a shared cell
        // border the forward walk starts from the earliest such cell and no cell touched by the
        // line is skipped.
        while ((cell = findNextCell(a, v, pp)) != null) {
            if (!cell.isPointIn(a, 0))
                break;
            p.i = pp.i;
            p.j = pp.j;
        }
        return m_cellGrid.get(p.i, p.j);
    }

    private int makeProjection(float[] cam, float[] prj) {
        return makeProjection(cam, prj, 0);
    }

    /**
     * Sets a CF_* bit for each plane the camera-space point lies outside, then projects it. In
     * perspective mode prj[2] = -focus / z, and x and y are scaled by it: focus 2 and cam (1, 0.5,
     * -4) give prj[2] = 0.5, x = 0.5 + offsetX, y = 0.25 + offsetY. Writing prj[2] first and then
     * reading only cam[0] and cam[1] lets cam and prj be the same array, which clipEdge and reject
     * rely on.
     */
    private int makeProjection(float[] cam, float[] prj, int offset) {
        int clip_flags = CF_NONE;
        if (cam[2] >= 0)
            clip_flags |= CF_NEAR;
        if (Vec3f.dot(cam, m_clipLeft) < m_distLeft)
            clip_flags |= CF_LEFT;
        if (Vec3f.dot(cam, m_clipRight) < m_distRight)
            clip_flags |= CF_RIGHT;
        if (Vec3f.dot(cam, m_clipBottom) < m_distBottom)
            clip_flags |= CF_BOTTOM;
        if (Vec3f.dot(cam, m_clipTop) < m_distTop)
            clip_flags |= CF_TOP;
        if (m_isPerspective) {
            prj[2 + offset] = -m_focus / cam[2];
            prj[0 + offset] = cam[0] * prj[2 + offset] + m_offsetX;
            prj[1 + offset] = cam[1] * prj[2 + offset] + m_offsetY;
        } else {
            // Orthographic mode scales cam by m_scale into prj, then shifts x and y by the
            // offsets.
            Vec3f.multiply(cam, 0, m_scale, prj, offset);
            prj[0 + offset] += m_offsetX;
            prj[1 + offset] += m_offsetY;
        }
        return clip_flags;
    }

    /**
     * Gives the screen direction, as a 2D unit vector, of a camera-space vector vec attached at
     * point pnt. In perspective mode it is the derivative of x/z and y/z along vec, rescaled by a
     * positive factor, so only the direction is kept. In orthographic mode it is just vec's x and
     * y.
     */
    private void makeNormProjection(float[] pnt, float[] vec, float[] prj) {
        if (m_isPerspective) {
            prj[0] = pnt[0] * vec[2] - pnt[2] * vec[0];
            prj[1] = pnt[1] * vec[2] - pnt[2] * vec[1];
        } else {
            prj[0] = vec[0];
            prj[1] = vec[1];
        }
        float dd = (float)(1 / Math.sqrt(prj[0] * prj[0] + prj[1] * prj[1]));
        prj[0] *= dd;
        prj[1] *= dd;
    }

    /**
     * Tangents are produced only when they are enabled and one of hidden removal or auto callouts
     * is on; otherwise every tangent argument passed to the output is null.
     */
    private boolean isGenerateTangents() {
        return m_isGenerateTangents && (m_isRemoveHidden || m_isAutoCallouts);
    }

    /**
     * Maps the edge's stored tangent at v into camera space with the mesh's camPos and projects it
     * at that vertex's camera position.
     */
    private void edgeTangentPrj(Mesh m, Mesh.Edge e, Mesh.Vertex v, float[] t) {
        int i = e.bondIndex(v);
        float[] tann = new float[3];

        Pos.vecToBas(m.camPos(), e.bond[i].tan, 0, tann, 0);
        makeNormProjection(e.bond[i].vertex.cam, tann, t);
    }

    /**
     * Same as edgeTangentPrj but for the triangle's normal at vertex v, giving a 2D unit direction
     * on screen.
     */
    private void triangleNormalPrj(Mesh m, Mesh.Triangle t, Mesh.Vertex v, float[] n) {
        int i = t.bondIndex(v);
        float[] nor = new float[3];
        Pos.vecToBas(m.camPos(), t.bond[i].normal, nor);
        makeNormProjection(v.cam, nor, n);
    }

    /**
     * Computes the 2D screen tangent of edge at v and returns the edge the polyline continues on,
     * or null when it should stop at v. is_incoming_edge tells whether the walk arrives at v along
     * edge or leaves v along it, and fixes the sign of the result.
     */
    private Mesh.Edge vertexTangent(Mesh m, Mesh.Vertex v, Mesh.Edge edge, boolean is_incoming_edge, float[] tan) {
        Mesh.Edge e;
        Mesh.Vertex v1;
        Mesh.Edge edge1 = null;
        float[] n = new float[2];
        float[] t0 = new float[2];
        float[] t1 = new float[2];
        // Looks for exactly one other fan edge of the same kind: both contour, or both with a
        // non-zero type. A mesh without triangles skips the search, so its edges always use their
        // own tangent.
        if (m.triangles().isEmpty() == false) {
            for (e = v.edgeFan; e != null; e = e.nextFanEdge(v))
                if (e != edge && (((e.isContour && edge.isContour) || (e.type != 0 && edge.type != 0)))) {
                    // A second match clears edge1 and stops, so a vertex where three or more such
                    // edges meet is treated like an endpoint.
                    if (edge1 != null) {
                        edge1 = null;
                        break;
                    }
                    edge1 = e;
                }
        }
        // With no single continuation, the tangent is the edge's own one, negated when arriving
        // along it, and null ends the polyline here.
        if (edge1 == null) { /* solitary contour edge or edge with more adjacent edges*/
            edgeTangentPrj(m, edge, v, tan);
            if (is_incoming_edge) {
                tan[0] = -tan[0];
                tan[1] = -tan[1];
            }
            return null;
        }
        /* edge corner */
        if (edge.isContour && edge.type == 0 && edge1.isContour && edge1.type == 0) {
            /* look for a fan edge that is not a plain edge or has only one triangle */
            for (e = v.edgeFan; e != null && e.type == 0 && e.triangleNum != 1; e = e.nextFanEdge(v)) {
            }
            // The corner case applies only when the fan holds an edge that is typed or borders
            // exactly one triangle.
            if (e != null) {
                triangleNormalPrj(m, edge1.triangle[0], v, n); /* projection of face normal is a corner indent direction */
                /* check that the corner points to the same direction as the face normal */
                v1 = v == edge.bond[0].vertex ? edge.bond[1].vertex : edge.bond[0].vertex;
                t0[0] = v1.prj[0] - v.prj[0];
                t0[1] = v1.prj[1] - v.prj[1];
                v1 = v == edge1.bond[0].vertex ? edge1.bond[1].vertex : edge1.bond[0].vertex;
                t1[0] = v1.prj[0] - v.prj[0];
                t1[1] = v1.prj[1] - v.prj[1];
                // The two 2D cross products give the side of the normal line on which each
                // neighbour vertex lies; a negative product means they are on opposite sides, and
                // the tangent is then taken perpendicular to the projected normal.
                if ((n[0] * t0[1] - n[1] * t0[0]) * (n[0] * t1[1] - n[1] * t1[0]) < 0.0f) {
                    tan[0] = n[1];
                    tan[1] = -n[0];
                    // Orients the perpendicular so that it points towards edge's far vertex when
                    // leaving v and away from it when arriving, i.e. along the direction of
                    // travel.
                    if (t0[0] * tan[0] + t0[1] * tan[1] < 0.0f) {
                        if (!is_incoming_edge) {
                            tan[0] = -tan[0];
                            tan[1] = -tan[1];
                        }
                    } else {
                        if (is_incoming_edge) {
                            tan[0] = -tan[0];
                            tan[1] = -tan[1];
                        }
                    }
                    return edge1;
                }
            }
        }
        /* choose tangent vector closest to tangent at the current vertex */
        edgeTangentPrj(m, edge, v, t0);
        edgeTangentPrj(m, edge1, v, t1);
        // One of the two tangents is negated so that, on a smooth path through v, both point the
        // same way and their dot product is close to 1.
        if (is_incoming_edge) {
            t0[0] = -t0[0];
            t0[1] = -t0[1];
        } else {
            t1[0] = -t1[0];
            t1[1] = -t1[1];
        }
        // A dot product below the crease cosine is a sharp bend: the edge keeps its own tangent
        // and the polyline ends. With the default cosine of about 0.995, tangents 10 degrees apart
        // (cos about 0.985) count as a crease.
        if ((t0[0] * t1[0] + t0[1] * t1[1]) < m_tangentCreaseCos) { /* rather rare case */
            tan[0] = t0[0];
            tan[1] = t0[1];
            return null;
        }
        // Below the crease threshold the tangent is the normalised sum of the two, the bisector of
        // the edge directions.
        tan[0] = t0[0] + t1[0];
        tan[1] = t0[1] + t1[1];
        float d = (float)(1 / Math.sqrt((double)tan[0] * (double)tan[0] + (double)tan[1] * (double)tan[1]));
        tan[0] *= d;
        tan[1] *= d;
        return edge1;
    };

    /**
     * Decides whether an edge belongs to the polyline set of one line type.
     */
    private interface EdgeChecker {
        public boolean check(Mesh m, Mesh.Edge e);
    }; /* EdgeChecker */

    /**
     * Indexed like m_polyline. The first checker takes contour or type 2 edges when the mesh's
     * contour line type is LT_CONTOUR, the second takes type 1 edges, and the third takes contour
     * edges when that type is LT_EXTERNAL. All of them skip rejected edges, which is how
     * composePolyline keeps an edge from being walked twice.
     */
    private static EdgeChecker[] m_edgeCheckers =
            {
                    new EdgeChecker() {
                        public boolean check(Mesh m, Mesh.Edge e) {
                            return LineType.LT_CONTOUR == m.contourLineType() && !e.isRejected
                                    && (e.isContour || e.type == 2);
                        }
                    }
                    ,
                    new EdgeChecker() {
                        public boolean check(Mesh m, Mesh.Edge e) {
                            return !e.isRejected && e.type == 1;
                        }
                    }
                    ,
                    new EdgeChecker() {
                        public boolean check(Mesh m, Mesh.Edge e) {
                            return LineType.LT_EXTERNAL == m.contourLineType() && !e.isRejected
                                    && e.isContour;
                        }
                    }
            };

    /**
     * Chooses the edge a polyline continues on from v after prev. With tangents on, it is the
     * continuation vertexTangent picks, and only if the checker accepts it; otherwise it is the
     * first accepted fan edge other than prev. The computed tangent is discarded.
     */
    private Mesh.Edge chooseEdge(Mesh m, Mesh.Vertex v, Mesh.Edge prev, EdgeChecker edge_checker) {
        float[] tan = new float[2];
        if (isGenerateTangents()) {
            Mesh.Edge e = vertexTangent(m, v, prev, true, tan);
            return e != null && edge_checker.check(m, e) ? e : null;
        }
        for (Mesh.Edge e = v.edgeFan; e != null; e = e.nextFanEdge(v))
            if (e != prev && edge_checker.check(m, e))
                return e;
        return null;
    };

    /**
     * Signed distances of p0 and p1 from the plane; t = d0 / (d0 - d1) is where the line p0 + t(p1
     * - p0) meets the plane. For d0 = -1 and d1 = 3, t = 0.25.
     */
    private static double clipByPlane(float[]p0, float[]p1, float[]plane, double d) {
        double d0 = Vec3f.dot(p0, plane) - d;
        double d1 = Vec3f.dot(p1, plane) - d;
        double t = d0 / (d0 - d1);
        return t;
    };

    /**
     * For each plane v0 lies outside, finds where v0 to v1 crosses it and keeps the largest
     * parameter, so moving v0 that far towards v1 clears all of its planes. Crossings at 0.2 for
     * the left plane and 0.5 for the near plane give 0.5.
     */
    private double clipEnd(Mesh.Vertex v0, Mesh.Vertex v1) {
        double t;
        double t_max = 0;
        if ((v0.clipFlags & (CF_NEAR)) != 0) {
            t = clipByPlane(v0.cam, v1.cam, m_clipNear, 0);
            if (t_max < t)
                t_max = t;
        }
        if ((v0.clipFlags & (CF_LEFT)) != 0) {
            t = clipByPlane(v0.cam, v1.cam, m_clipLeft, m_distLeft);
            if (t_max < t)
                t_max = t;
        }
        if ((v0.clipFlags & (CF_RIGHT)) != 0) {
            t = clipByPlane(v0.cam, v1.cam, m_clipRight, m_distRight);
            if (t_max < t)
                t_max = t;
        }
        if ((v0.clipFlags & (CF_BOTTOM)) != 0) {
            t = clipByPlane(v0.cam, v1.cam, m_clipBottom, m_distBottom);
            if (t_max < t)
                t_max = t;
        }
        if ((v0.clipFlags & (CF_TOP)) != 0) {
            t = clipByPlane(v0.cam, v1.cam, m_clipTop, m_distTop);
            if (t_max < t)
                t_max = t;
        }
        return t_max;
    };

    /**
     * Writes the projected, possibly shortened edge into dst0 and dst1 and returns bit 1 if the
     * start was cut and bit 2 if the end was cut, or null if nothing of the edge remains. The
     * incoming clipped_ends value is replaced before use.
     */
    private Integer clipEdge(Mesh.Vertex v0, Mesh.Vertex v1, float[] dst0, float[] dst1,
                             int clipped_ends) {
        double t0 = 0;
        double t1 = 0;
        clipped_ends = 0;
        if (v0.clipFlags != 0) {
            t0 = clipEnd(v0, v1);
            clipped_ends |= 1;
        }
        if (v1.clipFlags != 0) {
            t1 = clipEnd(v1, v0);
            clipped_ends |= 2;
        }
        // t1 is measured from v1 back towards v0, so the kept part runs from t0 to 1 - t1 along v0
        // to v1; with t0 = 0.6 and t1 = 0.5 the cuts overlap and the edge is dropped.
        if (clipped_ends == 3 && t0 >= 1 - t1)
            return null;
        // A cut end is rebuilt in camera space as v0 + t0 (v1 - v0) and projected in place; an
        // uncut end reuses the vertex's stored projection.
        if ((clipped_ends & 1) != 0) {
            Vec3f.subtract(v1.cam, v0.cam, dst0);
            Vec3f.multiply(dst0, (float)t0);
            Vec3f.add(dst0, v0.cam, dst0);
            makeProjection(dst0, dst0);
        } else
            Vec3f.copy(v0.prj, dst0);
        if ((clipped_ends & 2) != 0) {
            Vec3f.subtract(v0.cam, v1.cam, dst1);
            Vec3f.multiply(dst1, (float)t1);
            Vec3f.add(dst1, v1.cam, dst1);
            makeProjection(dst1, dst1);
        } else
            Vec3f.copy(v1.prj, dst1);
        return new Integer(clipped_ends);
    };

    /**
     * Clips a closed polygon against one plane: points inside are kept and a new point is inserted
     * wherever a side crosses the plane. It returns the new point count. src must have room for
     * one extra entry because the first point is appended to close the loop.
     */
    private int clipPoly(float[] plane, float d, int flag, ClipPoint[] src, int srcNum, ClipPoint[] dst) {
        if (srcNum == 0)
            return 0;
        int dst_num = 0;

        // The appended copy of the first point makes the side from the last point back to the
        // first be handled like any other side.
        ClipPoint cp1 = src[0];
        // to avoid extra checks for edge
        src[srcNum++] = cp1;
        for (int i = 1; i < srcNum; i++) {
            ClipPoint cp0 = cp1;
            cp1 = src[i];
            if ((cp0.flags & flag) == 0)
                dst[dst_num++] = cp0;
            // A side crosses the plane when exactly one of its two points has this plane's flag
            // set.
            if (((cp0.flags ^ cp1.flags) & flag) != 0) {
                double t = clipByPlane(cp0.p, cp1.p, plane, d);
                dst[dst_num] = new ClipPoint();
                float[] p = dst[dst_num].p;
                Vec3f.subtract(cp1.p, cp0.p, p);
                Vec3f.multiply(p, (float)t);
                Vec3f.add(p, cp0.p, p);
                dst[dst_num].flags = 0;
                /* fall through 'switch' intentionally to avoid duplicate code.
                 It's to set flags of one clip rect after clipping with another clip rect */
                //lint -e{616}
                switch (flag) {
                    // New points get flags only for the planes that come later in the order near,
                    // left, right, bottom, top, which is the order clipTriangle applies them in;
                    // earlier planes have already been handled.
                    case CF_NEAR:
                        if (Vec3f.dot(p, m_clipLeft) < m_distLeft)
                            dst[dst_num].flags |= CF_LEFT;
                        //lint -fallthrough
                    case CF_LEFT:
                        if (Vec3f.dot(p, m_clipRight) < m_distRight)
                            dst[dst_num].flags |= CF_RIGHT;
                        //lint -fallthrough
                    case CF_RIGHT:
                        if (Vec3f.dot(p, m_clipBottom) < m_distBottom)
                            dst[dst_num].flags |= CF_BOTTOM;
                        //lint -fallthrough
                    case CF_BOTTOM:
                        if (Vec3f.dot(p, m_clipTop) < m_distTop)
                            dst[dst_num].flags |= CF_TOP;
                        break;
                    default:
                        break;
                }
                ++dst_num;
            }
        }
        return dst_num;
    };

    /**
     * Projects a triangle clipped to the view volume into dst as x, y, z triples and returns the
     * point count: 3 when no vertex is outside, otherwise up to 8, since each of the five planes
     * can add at most one point. A result of 0 means nothing is visible.
     */
    private int clipTriangle(Mesh.Triangle t, float[] dst) {
        Mesh.Vertex v0 = t.bond[0].vertex;
        Mesh.Vertex v1 = t.bond[1].vertex;
        Mesh.Vertex v2 = t.bond[2].vertex;
        int clipFlags = v0.clipFlags | v1.clipFlags | v2.clipFlags;
        if (clipFlags == 0) {
            System.arraycopy(v0.prj, 0, dst, 0, 3);
            System.arraycopy(v1.prj, 0, dst, 3, 3);
            System.arraycopy(v2.prj, 0, dst, 6, 3);
            return 3;
        }

        ClipPoint[] a = new ClipPoint[8];
        ClipPoint[] b = new ClipPoint[8];
        for (int i = 0; i < 8; i++) {
            a[i] = new ClipPoint();
            b[i] = new ClipPoint();
        }
        Vec3f.copy(v0.cam, a[0].p);
        Vec3f.copy(v1.cam, a[1].p);
        Vec3f.copy(v2.cam, a[2].p);
        a[0].flags = v0.clipFlags;
        a[1].flags = v1.clipFlags;
        a[2].flags = v2.clipFlags;
        int n = 3;
        // Each pass clips a into b and then swaps them, so a always holds the current polygon;
        // only planes some vertex lies outside are applied.
        if ((clipFlags & CF_NEAR) != 0) {
            n = clipPoly(m_clipNear, 0, CF_NEAR, a, n, b);
            ClipPoint[] tmp = a;
            a = b;
            b = tmp;
        }
        if ((clipFlags & CF_LEFT) != 0) {
            n = clipPoly(m_clipLeft, m_distLeft, CF_LEFT, a, n, b);
            ClipPoint[] tmp = a;
            a = b;
            b = tmp;
        }
        if ((clipFlags & CF_RIGHT) != 0) {
            n = clipPoly(m_clipRight, m_distRight, CF_RIGHT, a, n, b);
            ClipPoint[] tmp = a;
            a = b;
            b = tmp;
        }
        if ((clipFlags & CF_BOTTOM) != 0) {
            n = clipPoly(m_clipBottom, m_distBottom, CF_BOTTOM, a, n, b);
            ClipPoint[] tmp = a;
            a = b;
            b = tmp;
        }
        if ((clipFlags & CF_TOP) != 0) {
            n = clipPoly(m_clipTop, m_distTop, CF_TOP, a, n, b);
            // array b is not used below
            a = b;
        }
        for (int i = 0; i < n; i++)
            makeProjection(a[i].p, dst, i * 3);
        return n;
    };

    /**
     * Builds a square grid over the viewport and fills it for the visibility tests. Row and column
     * bounds come from the sorted projected vertex coordinates, so each row and column holds about
     * the same number of vertices. Each visible contour edge is then listed in every cell its
     * clipped projection crosses, and each clipped triangle piece in every cell it touches.
     */
    private void prepareGrid(FloatArray x_coords, FloatArray y_coords) {
        float[] p = new float[24]; // clipped triangle: up to 8 points of 3 coordinates
        // prepare backbone for the grid
        Arrays.sort(x_coords.data(), 0, x_coords.size());
        Arrays.sort(y_coords.data(), 0, y_coords.size());
        // Grid side from the vertex count, capped at 2500; for example 400 vertices give sqrt(100)
        // = 10 rows and columns.
        double d0 = Math.ceil(Math.sqrt((double)x_coords.size() / POINTS_PER_CELL));
        if (d0 > 2500.0f)
            d0 = 2500.0f;
        int i = (int)d0;
        m_cellGrid.resize(i, i); // to make it fit quad
        // No visible vertices give an empty grid, which findCell and isVisible treat as nothing to
        // test against.
        if (i == 0)
            return;

        double coord_min, coord_max;
        int coord_min_idx, coord_max_idx;
        // Number of sorted coordinates per row or column, e.g. 400 / 10 = 40.
        int coords_num = (int)Math.floor((double)x_coords.size() / (double)i);
        coord_max_idx = 0;
        // form y-backbone
        coord_max = y_coords.getAt(0);
        int j;
        for (j = 0; j < m_cellGrid.height(); j++) {
            // The first row starts at the viewport minimum and each later row starts where the
            // previous one ended, so rows tile the viewport without gaps.
            coord_min = j != 0 ? coord_max : m_viewportMinY;
            coord_min_idx = j != 0 ? coord_max_idx : 0;
            coord_max_idx = coord_min_idx + coords_num;
            //lint -e{661}
            while (coord_max_idx < y_coords.size() - 1) { // find non-duplicate value
                d0 = y_coords.getAt(coord_max_idx);
                double d1 = y_coords.getAt(coord_max_idx + 1);
                if (d1 > d0) {
                    coord_max = (d0 + d1) / 2.0f;
                    break;
                }
                ++coord_max_idx;
            }
            // The last row, or any row reached after the values run out, extends to the viewport
            // maximum; rows after an early run-out start and end there and stay empty.
            if (coord_max_idx >= y_coords.size() - 1 || j + 1 == m_cellGrid.height()) {
                // last cell of each row/column fits to viewport
                coord_max_idx = y_coords.size() - 1;
                coord_max = m_viewportMaxY;
            }
            // repeat y-backbone for all columns
            for (i = 0; i < m_cellGrid.width(); i++) {
                Cell c = m_cellGrid.get(i, j);
                // Cells are cleared only here, in the row pass, before the column pass sets their
                // x bounds.
                c.flush();
                c.minY = (float)coord_min;
                c.maxY = (float)coord_max;
            }
        }
        // form x-backbone
        coord_max = x_coords.getAt(0);
        for (i = 0; i < m_cellGrid.width(); i++) {
            coord_min = i != 0 ? coord_max : m_viewportMinX;
            coord_min_idx = i != 0 ? coord_max_idx : 0;
            coord_max_idx = coord_min_idx + coords_num;
            //lint -e{661}
            while (coord_max_idx < x_coords.size() - 1) { // find non-duplicate value
                d0 = x_coords.getAt(coord_max_idx);
                double d1 = x_coords.getAt(coord_max_idx + 1);
                if (d1 > d0) {
                    coord_max = (d0 + d1) / 2.0f;
                    break;
                }
                ++coord_max_idx;
            }
            if (coord_max_idx >= x_coords.size() - 1 || i + 1 == m_cellGrid.width()) {
                // last cell of each row/column fits to viewport
                coord_max_idx = x_coords.size() - 1;
                coord_max = m_viewportMaxX;
            }
            // repeat x-backbone for all rows
            for (j = 0; j < m_cellGrid.height(); j++) {
                Cell c = m_cellGrid.get(i, j);
                c.minX = (float)coord_min;
                c.maxX = (float)coord_max;
            }
        }
        IndexPair ip = new IndexPair();
        ip.i = i;
        ip.j = j;
        for (int ii = 0; ii < m_meshes.size(); ii++) {
            Mesh m = m_meshes.getAt(ii);
            if (m.isRejected())
                continue;
            // process contour edges
            for (int jj = 0; jj < m.edges().size(); jj++) {
                Mesh.Edge e = m.edges().getAt(jj);
                if (e.isRejected || (!e.isContour && e.type != 2))
                    continue;
                Cell.EdgeRef ce = new Cell.EdgeRef(e);
                // clipEdge stores the clipped projected ends in the reference, so edges wholly
                // outside the view volume are never listed.
                if (clipEdge(e.bond[0].vertex, e.bond[1].vertex, ce.p0, ce.p1, 0) != null) {
                    // find starting cell for line
                    Cell c = findFirstCell(ce.p0, ce.p1, ip);
                    // store contour edge for each cell
                    while (c != null) {
                        c.contourEdges.add(ce);
                        c = findNextCell(ce.p0, ce.p1, ip);
                    }
                }
            }
            // process triangles
            for (int jj = 0; jj < m.triangles().size(); jj++) {
                Mesh.Triangle t = m.triangles().getAt(jj);
                if (t.isRejected)
                    continue;
                int n = clipTriangle(t, p);
                // The clipped polygon is split into a fan (0, k-1, k); a 5-point result gives
                // (0,1,2), (0,2,3) and (0,3,4).
                for (int k = 2; k < n; k++) {
                    Cell.TriangleRef ct = new Cell.TriangleRef(m, t);
                    ct.setPoints(p, 0, k - 1, k);
                    // The cells of the three vertices bound a rectangle of cells; each cell in it
                    // is added only if isConcernTriangle accepts the triangle.
                    findCell(ct.x(0), ct.y(0), ip);
                    int i_min = ip.i;
                    int i_max = ip.i;
                    int j_min = ip.j;
                    int j_max = ip.j;
                    findCell(ct.x(1), ct.y(1), ip); // share cells with the first two vertices
                    if (i_min > ip.i)
                        i_min = ip.i;
                    if (i_max < ip.i)
                        i_max = ip.i;
                    if (j_min > ip.j)
                        j_min = ip.j;
                    if (j_max < ip.j)
                        j_max = ip.j;
                    findCell(ct.x(2), ct.y(2), ip);
                    if (i_min > ip.i)
                        i_min = ip.i;
                    if (i_max < ip.i)
                        i_max = ip.i;
                    if (j_min > ip.j)
                        j_min = ip.j;
                    if (j_max < ip.j)
                        j_max = ip.j;
                    for (j = j_min; j <= j_max; j++)
                        for (i = i_min; i <= i_max; i++) {
                            Cell c = m_cellGrid.get(i, j);
                            if (c.isConcernTriangle(ct.points())) {
                                c.triangles.add(ct);
                            }
                        }
                }
            }
        }
    }

    /**
     * Tests whether two 2D segments meet. It first rejects on non-overlapping x and then y
     * extents, then checks that both intersection parameters, as numerators d and e over the
     * common denominator f, lie between 0 and f for either sign of f. The comparisons are
     * inclusive, so segments that only touch at an end count as intersecting.
     */
    private boolean SegmentsIntersect(float[] v1b, float[] v1e, float[] v2b, float[] v2e) {
        float x1 = v1b[0];
        float y1 = v1b[1];
        float x2 = v1e[0];
        float y2 = v1e[1];
        float x3 = v2b[0];
        float y3 = v2b[1];
        float x4 = v2e[0];
        float y4 = v2e[1];
        float Ax = x2 - x1, Bx = x3 - x4;
        float x1lo, x1hi;
        if (Ax < 0) {
            x1lo = x2;
            x1hi = x1;
        } else {
            x1hi = x2;
            x1lo = x1;
        }
        if (Bx > 0) {
            if (x1hi < x4 || x3 < x1lo)
                return false;
        } else {
            if (x1hi < x3 || x4 < x1lo)
                return false;
        }
        float Ay = y2 - y1, By = y3 - y4;
        float y1lo, y1hi;
        if (Ay < 0) {
            y1lo = y2;
            y1hi = y1;
        } else {
            y1hi = y2;
            y1lo = y1;
        }
        if (By > 0) {
            if (y1hi < y4 || y3 < y1lo)
                return false;
        } else {
            if (y1hi < y3 || y4 < y1lo)
                return false;
        }
        float Cx = x1 - x3, Cy = y1 - y3;
        float d = By * Cx - Bx * Cy;
        float f = Ay * Bx - Ax * By;
        if (f > 0) {
            if (d < 0 || d > f)
                return false;
        } else {
            if (d > 0 || d < f)
                return false;
        }
        float e = Ax * Cy - Ay * Cx;
        if (f > 0) {
            if (e < 0 || e > f)
                return false;
        } else {
            if (e > 0 || e < f)
                return false;
        }
        return true;
    }

    /**
     * After confirming that the segments cross, finds the crossing parameter on p from the
     * distances of p0 and p1 to the line through q: tp = |pd0| / (|pd0| + |pd1|), so pd0 = 1 and
     * pd1 = -3 give 0.25. If both distances are zero the segments are collinear and nothing is
     * recorded.
     */
    private void intersectEdgeWithEdge(float[] p0, float[] p1, float[] q0, float[] q1) {
        if (!SegmentsIntersect(p0, p1, q0, q1))
            return;
        float nx = q1[1] - q0[1];
        float ny = q0[0] - q1[0];
        float pd0 = (p0[0] - q0[0]) * nx + (p0[1] - q0[1]) * ny;
        float pd1 = (p1[0] - q0[0]) * nx + (p1[1] - q0[1]) * ny;
        float tp;

        pd0 = Math.abs(pd0);
        pd1 = Math.abs(pd1) + pd0;
        if (pd1 == 0)
            return;
        tp = pd0 / pd1;
        m_intersections.add(tp);
    }

    /**
     * Decides whether projected point p, with depth in p[2], lies behind any triangle listed in
     * its grid cell. A larger depth value means nearer the viewer in both projection modes, so a
     * triangle whose maxZ is below p[2] cannot cover it.
     */
    private boolean isVisible(float[] p, Mesh.Edge edge) {
        //lint -esym(818, edge)

        IndexPair ip = new IndexPair();

        Cell cell = findCell(p[0], p[1], ip);
        if (cell == null)
            return true;
				/* check whether the polyline point is located above the triangle */
        for (int i = 0; i < cell.triangles.size(); i++) {
            Cell.TriangleRef ct = cell.triangles.getAt(i);
            // The case 2 branch falls through to case 1, so an edge with two triangles skips both
            // of them and an edge with one skips only that one; a null edge skips none.
            switch (edge != null ? edge.triangleNum : 0) {
                case 2:
                    if (edge.triangle[1] == ct.triangle)
                        continue;
                case 1:
                    if (edge.triangle[0] == ct.triangle)
                        continue;
                default:
                    break;
            }
            if (ct.maxZ() < p[2])
                continue;
            float[] points = ct.points();
            if (isPointInTriangle(points, p[0], p[1])) {
                // check if the point is below the triangle, i.e., below halfspace
                float[] v0;
                float[] v1;
                float[] n;
                v0 = new float[3];
                v1 = new float[3];
                n = new float[3];
                Vec3f.subtract(points, 3, points, 0, v0, 0);
                Vec3f.subtract(points, 6, points, 0, v1, 0);
                Vec3f.cross(v0, v1, n);
                // The normal is turned so its z component is not positive, i.e. away from the
                // viewer. A point is hidden when it lies on that side of the plane with a cosine
                // above 0.001, which keeps points lying on the triangle from hiding themselves.
                if (n[2] > 0)
                    Vec3f.multiply(n, -1);
                Vec3f.subtract(p, points, v0);
                if (Vec3f.dot(n, v0) > 1e-3 * Vec3f.length(n) * Vec3f.length(v0))
                    return false;
            }
        }
        return true;
    }

    /**
     * Records where the projected segment p0 to p1 passes into or out of a triangle in
     * screen-and-depth space, which is where its visibility can change.
     */
    private void intersectEdgeWithTriangle(float[] p0, float[] p1, Cell.TriangleRef ct) {
        /*
         * Let the segment be P(t) = p0 + t(p1-p0) where t is in [0,1]. Denote v1 =
         * p1-p0 and let Q(u,v) = t0 + u(t1-t0) + v(t2-t0) be the equation of the
         * triangle. Intersect P(t) with Q(u,v). The intersection test computes t and
         * (u,v) simultaneously.
         */
        double[] uvw = new double[3];

        float[] a = new float[3], b = new float[3], n = new float[3], p10 = new float[3];
        double d0, d1, tp;
        int i, j, k;
        // Cheap rejection: a segment entirely below or above the triangle's depth range cannot
        // pass through it.
        if (Math.max(p0[2], p1[2]) <= ct.minZ())
            return;
        if (Math.min(p0[2], p1[2]) >= ct.maxZ())
            return;

		/* Test if the segment intersects the plane of the triangle */
        float[] points = ct.points();
        Vec3f.subtract(points, 3, points, 0, a, 0);
        Vec3f.subtract(points, 6, points, 0, b, 0);
        Vec3f.cross(a, b, n);
        Vec3f.subtract(p0, 0, points, 0, a, 0);
        Vec3f.subtract(p1, 0, points, 0, b, 0);
        d0 = Vec3f.dot(a, n);
        d1 = Vec3f.dot(b, n);
        // The ends must lie strictly on opposite sides of the triangle's plane; touching or
        // staying on one side records nothing.
        if ((d0 <= 0 && d1 <= 0) || (d0 >= 0 && d1 >= 0))
            return;

		/* Test if the segment-intersecting point is inside the triangle */
        Vec3f.subtract(p1, p0, p10);
        for (i = 0; i < 3; i++) {
            // j and k are the other two vertices in cyclic order: (1,2), (2,0), (0,1)
            j = 3 & (1 << i);
            k = 3 & ~(i | j);
            Vec3f.subtract(points, j * 3, p0, 0, a, 0);
            Vec3f.subtract(points, k * 3, p0, 0, b, 0);
            Vec3f.cross(a, b, n);
            Vec3f.copy(n, a);
            // uvw[i] is the triple product of the segment direction with the vectors from p0 to
            // vertices j and k; the segment passes inside the triangle only if all three have the
            // same sign.
            uvw[i] = Vec3f.dot(p10, a);
            // compare to 0. to avoid intersection in case of facet side is parallel to ray
            if (i > 0
                    && ((uvw[i - 1] < 0 && uvw[i] > 0) || (uvw[i - 1] > 0 && uvw[i] < 0)))
                return;
        }
				/* can get tp = d0/(d0+d1) instead of t */
        d0 = Math.abs(d0);
        d1 = Math.abs(d1);
        tp = d0 / (d0 + d1);
        m_intersections.add(tp);
    }

    /**
     * Appends the projected segment p0 to p1 to ppl and returns whether the next segment must
     * start a new polyline. Without hidden removal or callouts the segment is appended as is;
     * otherwise it is split at its crossings with nearby edges and triangles and only the visible
     * pieces are kept.
     */
    private boolean addLine(Renderer.PolyPolyline ppl, Mesh.Edge edge, float[] p0, float[] p1,
                            float[] t0, float[] t1, boolean new_polyline) {
        if (m_isRemoveHidden || m_isAutoCallouts) {
            float[] p0c = p0, p1c = p1;
            Cell c;
            IndexPair ip = new IndexPair();

            // find first cell for the given line
            c = findFirstCell(p0c, p1c, ip);
            while (c != null) { // while line intersects current cell
                int i = 0;
                // check intersections of the line with the contour edges
                for (i = 0; i < c.contourEdges.size(); i++) {
                    Cell.EdgeRef ce = c.contourEdges.getAt(i);
                    // The edge itself and edges for which isAdjacentEdge holds are skipped.
                    if (ce.isProcessed || ce.edge == edge || ce.edge.isAdjacentEdge(edge))
                        continue;
                    ce.isProcessed = true;
                    m_intersectEdges.add(ce);
                }
                // check intersections of the line with the triangles
                for (i = 0; i < c.triangles.size(); i++) {
                    Cell.TriangleRef ct = c.triangles.getAt(i);
                    // Triangles for which edge.isAdjacentTriangle holds are skipped, as are ones
                    // already listed from another cell.
                    if (ct.isProcessed || edge.isAdjacentTriangle(ct.triangle))
                        continue;
                    ct.isProcessed = true;
                    m_intersectTriangles.add(ct);
                }
                c = findNextCell(p0c, p1c, ip);
            }
            for (int i = 0; i < m_intersectEdges.size(); i++) {
                Cell.EdgeRef ce = m_intersectEdges.getAt(i);
                intersectEdgeWithEdge(p0c, p1c, ce.p0, ce.p1);
                // isProcessed is reset straight after use so that the next segment can list the
                // same edge again.
                ce.isProcessed = false;
            }
            m_intersectEdges.flush();
            for (int i = 0; i < m_intersectTriangles.size(); i++) {
                Cell.TriangleRef ct = m_intersectTriangles.getAt(i);
                intersectEdgeWithTriangle(p0c, p1c, ct);
                ct.isProcessed = false;
            }
            m_intersectTriangles.flush();
            // Sorting makes the parameters run from p0 towards p1, which checkLineVisibility needs
            // to walk the pieces in order.
            Arrays.sort(m_intersections.data(), 0, m_intersections.size());
            new_polyline = checkLineVisibility(ppl, edge, p0c, p1c, t0, t1, new_polyline);
            m_intersections.flush();
        } else {
            // When continuing an open polyline, p0 is already its last point, so only p1 is
            // appended.
            if (new_polyline) {
                ppl.newPolyline();
                ppl.addPoint(p0, isGenerateTangents() ? t0 : null);
            }
            ppl.addPoint(p1, isGenerateTangents() ? t1 : null);
            new_polyline = false;
        }
        return new_polyline;
    }

    /**
     * Splits p0 to p1 at the sorted parameters and at t = 1 and tests each piece at its midpoint.
     * Consecutive visible pieces are merged by holding the piece's end in last_pnt and writing it
     * only when the polyline breaks or at the end. A hidden piece makes the next visible piece
     * open a new polyline. Interior split points get tz, a zero tangent, while the segment's own
     * ends get t0 and t1.
     */
    private boolean checkLineVisibility(Renderer.PolyPolyline ppl, Mesh.Edge edge, float[] p0, float[] p1,
                                        float[] t0, float[] t1, boolean new_polyline) {
        double t_prev = 0;
        float[] tz = new float[2];
        float[] last_tan = null;
        int i;
        double t;
        float[] ts = null;
        boolean has_last_pnt = false;
        float[] p01 = new float[3];
        float[] ve = new float[3];
        float[] vs = new float[3];
        float[] last_pnt = new float[3];

        Vec3f.copy(p0, ve);
        Vec3f.subtract(p1, p0, p01);
        for (i = 0; i <= m_intersections.size(); i++) {
            Vec3f.copy(ve, vs); /* the previous point in case this section is visible */
            if (i < m_intersections.size()) {
                t = m_intersections.getAt(i);
                // Pieces shorter than 1e-4 in parameter are skipped, so near-duplicate crossings
                // such as 0.3 and 0.30005 give one split.
                if (t - t_prev < 1e-4)
                    continue;
                t_prev = t;
                Vec3f.multiply(p01, (float)t, ve);
                Vec3f.add(ve, p0, ve);
            } else { /* t == 1 */
                if (1.0f - t_prev < 1e-4)
                    continue;
                Vec3f.copy(p1, ve);
            }
            if (isGenerateTangents())
                ts = i != 0 ? tz : t0;
            float[] vm = new float[3]; /* intermediate point */
            Vec3f.add(vs, ve, vm);
            Vec3f.multiply(vm, 0.5f);
            if (isVisible(vm, edge))
                if (!new_polyline) {
                    Vec3f.copy(ve, last_pnt);
                    if (isGenerateTangents()) {
                        last_tan = i < m_intersections.size() ? tz : t1;
                    }
                    has_last_pnt = true;
                } else {
                    // Any end still pending belongs to the previous polyline and is written before
                    // the new one is opened.
                    if (has_last_pnt) {
                        ppl.addPoint(last_pnt, last_tan);
                        has_last_pnt = false;
                    }
                    ppl.newPolyline();
                    ppl.addPoint(vs, ts);
                    Vec3f.copy(ve, last_pnt);
                    if (isGenerateTangents()) {
                        last_tan = i < m_intersections.size() ? tz : t1;
                    }
                    has_last_pnt = true;
                    new_polyline = false;
                }
            else {
                new_polyline = true;
            }
        }
        if (has_last_pnt) {
            ppl.addPoint(last_pnt, last_tan);
        }
        return new_polyline;
    }

    /**
     * Builds the four side clip planes from the viewport, offsets and projection. In perspective
     * mode they pass through the camera origin with unit inward normals; for the left side, focus
     * x + (minX - offsetX) z >= 0 is the same as the projected x being at least minX. In
     * orthographic mode they are axis planes whose distances are the viewport edges mapped back
     * into camera units: scale 2, offset 0 and minX -100 give distLeft -50.
     */
    private void makeClipPlanes() {
        if (m_isPerspective) {
            Vec3f.set(m_focus, 0, m_viewportMinX - m_offsetX, m_clipLeft);
            Vec3f.set(-m_focus, 0, m_offsetX - m_viewportMaxX, m_clipRight);
            Vec3f.set(0, m_focus, m_viewportMinY - m_offsetY, m_clipBottom);
            Vec3f.set(0, -m_focus, m_offsetY - m_viewportMaxY, m_clipTop);
            Vec3f.normalize(m_clipLeft);
            Vec3f.normalize(m_clipRight);
            Vec3f.normalize(m_clipBottom);
            Vec3f.normalize(m_clipTop);
            m_distTop = 0;
            m_distBottom = 0;
            m_distRight = 0;
            m_distLeft = 0;
        } else {
            Vec3f.set(1, 0, 0, m_clipLeft);
            Vec3f.set(-1, 0, 0, m_clipRight);
            Vec3f.set(0, 1, 0, m_clipBottom);
            Vec3f.set(0, -1, 0, m_clipTop);
            double k = 1.0 / m_scale;
            m_distLeft = (float)(k * (m_viewportMinX - m_offsetX));
            m_distRight = (float)(k * (m_offsetX - m_viewportMaxX));
            m_distBottom = (float)(k * (m_viewportMinY - m_offsetY));
            m_distTop = (float)(k * (m_offsetY - m_viewportMaxY));
        }
    }

    private void clearOutput() {
    }

    public void setHiddenRemoval(boolean on) {
        m_isRemoveHidden = on;
    }

    public void enableAutoCallouts(boolean on) {
        m_isAutoCallouts = on;
    }

    public void enableTangents(boolean on) {
        m_isGenerateTangents = on;
    }

    /**
     * Stores the camera placement and its inverse.
     */
    public void setCameraPosition(float[] pos) {
        Pos.copy(pos, m_camPos);

        Pos.invert(m_camPos, m_camPosInv);
    }

    final float[] camPos() {
        return m_camPos;
    }

    final float[] camPosInv() {
        return m_camPosInv;
    }

    /**
     * Clip planes depend on the viewport, so they are rebuilt here.
     */
    public void setViewport(float x_min, float y_min, float x_max, float y_max) {
        m_viewportMinX = x_min;
        m_viewportMinY = y_min;
        m_viewportMaxX = x_max;
        m_viewportMaxY = y_max;
        makeClipPlanes();
    }

    /**
     * Any scale below FLT_EPSILON, including negative ones, is raised to it; the clip planes are
     * rebuilt for the new mode.
     */
    public void setOrtogonalProjection(float scale, float x_offset, float y_offset) {
        /* clamp the scale to avoid division by zero */
        if (scale < FLT_EPSILON)
            scale = FLT_EPSILON;
        m_isPerspective = false;
        m_scale = scale;
        m_offsetX = x_offset;
        m_offsetY = y_offset;
        makeClipPlanes();
    }

    /**
     * Same clamp and rebuild as the orthographic setter, applied to the focus.
     */
    public void setPerspectiveProjection(float focus, float x_offset, float y_offset) {
        /* clamp the focus to avoid division by zero */
        if (focus < FLT_EPSILON)
            focus = FLT_EPSILON;
        m_isPerspective = true;
        m_focus = focus;
        m_offsetX = x_offset;
        m_offsetY = y_offset;
        makeClipPlanes();
    }

    /**
     * The angle is in radians because Math.cos is used; 0.2 gives a threshold of about 0.980.
     */
    public void setTangentCreaseAngle(float crease_angle) {
        m_tangentCreaseCos = (float)Math.cos(crease_angle);
    }

    /**
     * Runs the whole pipeline over every mesh added and always returns true. Projection, clip
     * flags and rejection must all be done for every mesh before the grid is built, because the
     * grid covers all meshes together.
     */
    public boolean processRendering() {
        clearOutput();
        FloatArray x_coords = new FloatArray();
        FloatArray y_coords = new FloatArray();
        int i, k;
        for (int ii = 0; ii < m_meshes.size(); ii++) {
            Mesh m = m_meshes.getAt(ii);
            if (m.reject(this))
                continue;
            // Normals are generated only when tangents are needed and the mesh has neither
            // external nor internal normals.
            if (isGenerateTangents() && (m.isExternalNormals() || m.isInternalNormals()) == false)
                m.generateNormals();
            for (i = 0; i < m.vertices().size(); i++) {
                Mesh.Vertex v = m.vertices().getAt(i);
                Pos.pntToBas(m.camPos(), v.pnt, 0, v.cam, 0);
                v.clipFlags = makeProjection(v.cam, v.prj);
                // Only vertices inside all clip planes feed the grid layout, and only when the
                // grid will be used.
                if (v.clipFlags == 0 && (m_isRemoveHidden || m_isAutoCallouts)) {
                    x_coords.add(v.prj[0]);
                    y_coords.add(v.prj[1]);
                }
            }

            /* reject/accept edges */
            for (k = 0; k < m.edges().size(); ++k)
                m.edges().getAt(k).reject();

            /* reject trianges and contour edge candidates */
            calculateTrianglesFlags(m);
            calculateEdgesFlags(m);
        }

        if (m_isRemoveHidden || m_isAutoCallouts) {
            // The grid is built after every mesh has been projected, so it spans all meshes
            // together.
            prepareGrid(x_coords, y_coords);
            x_coords.clear();
            y_coords.clear();
        }
        constructPolylines();
        return true;
    }

    /**
     * Marks a triangle rejected when all three of its edges are, and sets isBack when its normal
     * points along the viewing direction (dot product >= 0). In perspective mode that direction
     * runs from the camera position, mapped into mesh space, to the triangle's first vertex; in
     * orthographic mode it is one fixed vector from camPos elements 9 to 11, negated and mapped
     * into mesh space. Back triangles of solid meshes are rejected too.
     */
    private void calculateTrianglesFlags(Mesh m) {
        float[] view_org = new float[3];
        float[] fwd_dir = new float[3];
        int i;
        if (m_isPerspective) {
            Pos.pntToBas(m.posInv(), m_camPos, 0, view_org, 0);
        } else {
            fwd_dir[0] = -m_camPos[9];
            fwd_dir[1] = -m_camPos[10];
            fwd_dir[2] = -m_camPos[11];
            Pos.vecToBas(m.posInv(), fwd_dir);
        }
        for (i = 0; i < m.triangles().size(); i++) {
            Mesh.Triangle t = m.triangles().getAt(i);
            t.isRejected = t.edge[0].isRejected && t.edge[1].isRejected
                    && t.edge[2].isRejected;
            if (t.isRejected)
                continue;
            /* determine visibility of the triangle */
            if (m_isPerspective)
                Vec3f.subtract(t.bond[0].vertex.pnt, view_org, fwd_dir);
            t.isBack = Vec3f.dot(t.normal, fwd_dir) >= 0;
            /* reject back triangles of a solid mesh */
            if (t.isBack && m.isSolid())
                t.isRejected = true;
        }
    }

    /**
     * Classifies edges by their triangle count. A free edge is a contour only in a mesh with no
     * triangles. A one-triangle edge is a contour unless its triangle is rejected. A two-triangle
     * edge is rejected when both triangles are, and is a contour when one faces the viewer and the
     * other faces away. Other counts keep their flags.
     */
    private void calculateEdgesFlags(Mesh m) {
        for (int i = 0; i < m.edges().size(); i++) {
            Mesh.Edge e = m.edges().getAt(i);
            if (e.isRejected)
                continue;
            switch (e.triangleNum) {
                case 0: /* contour */
                    if (m.triangles().isEmpty())
                        e.isContour = true;
                    break;
                case 1: /* plane-solid contour, external for shell */
                    if (e.triangle[0].isRejected)
                        e.isRejected = true;
                    else
                        e.isContour = true;
                    break;
                case 2: /* 'real' contour */
                    if (e.triangle[0].isRejected && e.triangle[1].isRejected)
                        e.isRejected = true;
                    else if (e.triangle[0].isBack != e.triangle[1].isBack)
                        e.isContour = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For each non-rejected mesh and each line type, every edge is tried as the start of a
     * polyline between beginPolyLine and endPolyLine; edges already used are rejected, so each is
     * drawn at most once per pass.
     */
    private void constructPolylines() {
        int i, k;
        for (i = 0; i < m_meshes.size(); i++) {
            Mesh m = m_meshes.getAt(i);
            if (!m.isRejected()) {
                for (k = 0; k < LineType.values().length; k++) {
                    m.beginPolyLine(k, m_polyline[k]);
                    if (m_edgeCheckers[k] != null) {
                        int j;
                        for (j = 0; j < m.edges().size(); j++)
                            composePolyline(m, m.edges().getAt(j), k);
                        m.endPolyLine(k, m_polyline[k]);
                    }
                }
            }
        }
    }

    /**
     * Walks a chain of edges accepted by checker i, starting from edge. Each step clips the edge,
     * adds tangents for ends that were not cut, appends it through addLine and marks it rejected
     * before chooseEdge picks the next one from the far vertex.
     */
    private void composePolyline(Mesh m, Mesh.Edge edge, int i) {
        if (!m_edgeCheckers[i].check(m, edge))
            return;

        /* reject the edge temporarily to choose the start vertex: if another edge continues from bond[0], start from bond[1] */
        edge.isRejected = true;
        // If the chain continues past bond[0], the walk starts at bond[1] and heads through
        // bond[0], so it does not begin in the middle of a chain.
        Mesh.Vertex v = chooseEdge(m, edge.bond[0].vertex, edge, m_edgeCheckers[i]) != null
                ? edge.bond[1].vertex
                : edge.bond[0].vertex;
        edge.isRejected = false;
        boolean new_polyline = true;

        for (Mesh.Edge e = edge; e != null; e = chooseEdge(m, v, e, m_edgeCheckers[i])) {
            Mesh.Vertex v0 = v;
            if (v == e.bond[0].vertex)
                v = e.bond[1].vertex;
            else if (v == e.bond[1].vertex)
                v = e.bond[0].vertex;
            else
                v = null;
            Mesh.Vertex v1 = v;
            Integer new_clipped_ends;
                    /* clipEdge() returns projection even if starting vertex cannot be clipped */
            float[] p0 = new float[3];
            float[] p1 = new float[3];
            int clipped_ends = 0;
            if ((new_clipped_ends = clipEdge(v0, v1, p0, p1, clipped_ends)) == null) {
                e.isRejected = true; /* an edge outside the viewport is rejected so it is not processed again */
                new_polyline = true;
                continue;
            }
            clipped_ends = new_clipped_ends;
            float[] t0 = new float[2];
            float[] t1 = new float[2];
            if (isGenerateTangents()) {
                if (!((clipped_ends & 1) != 0))
                    vertexTangent(m, v0, e, false, t0);
                if (!((clipped_ends & 2) != 0))
                    vertexTangent(m, v1, e, true, t1);
            }
            // A cut start means the line enters the viewport here, so it cannot join the previous
            // point; a cut end likewise forces the next segment to start afresh.
            if ((clipped_ends & 1) != 0)
                new_polyline = true;
            new_polyline = addLine(m_polyline[i], e, p0, p1, t0, t1, new_polyline);
            e.isRejected = true; // to prevent check home edge of contour at the start we set edge rejected
            if ((clipped_ends & 2) != 0)
                new_polyline = true;
        }
    }

    /**
     * Tests whether a sphere lies wholly outside the view. In perspective mode it is outside when
     * its centre is more than rad beyond any of the four unit-normal side planes. In orthographic
     * mode cen is overwritten with its projection and rad is scaled. The sphere is then rejected
     * when its square extent misses the viewport or it lies wholly at non-negative depth; with
     * viewport x from 0, projected centre x = -10 and scaled radius 10 it is rejected.
     */
    final boolean reject(float[] cen, double rad) {
        if (m_isPerspective) {
            if (Vec3f.dot(cen, m_clipLeft) < -rad
                    || Vec3f.dot(cen, m_clipRight) < -rad
                    || Vec3f.dot(cen, m_clipBottom) < -rad
                    || Vec3f.dot(cen, m_clipTop) < -rad)
                return true;
        } else {
            makeProjection(cen, cen);
            rad *= m_scale;
            if (cen[0] + rad <= m_viewportMinX || cen[0] - rad >= m_viewportMaxX
                    || cen[1] + rad <= m_viewportMinY
                    || cen[1] - rad >= m_viewportMaxY
                    || cen[2] - rad >= 0)
                return true;
        }
        return false;
    }

}
