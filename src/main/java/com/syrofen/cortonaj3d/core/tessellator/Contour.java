package com.syrofen.cortonaj3d.core.tessellator;

import com.syrofen.cortonaj3d.core.util.Vec3f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * Construction of Contours.
 * Class computing normal, bounding rectangular area for contours, and bound of 2d projection.
 * Class provides function for rebuilding coordinates of 2D projection of contours as coordinates in
 * the normalised square ([0, 1], [0, 1])
 */
class Contour {
    List<ContourPoint> m_points = new ArrayList<ContourPoint>(); // m_points list
    private ContourPoint[] pointsCopy;
    float m_norm[] = new float[3]; // normal to contour
    boolean m_convex = false; // convex flag of form
    List<ContourPoint> m_crossingPoints = new ArrayList<ContourPoint>(); // list of cross points of priority axis
    boolean m_extraContours = false;
    TreeMap<Float, List<ContourPoint>> m_pointsByX = new TreeMap<Float, List<ContourPoint>>();

    // Colour of vertices
    int m_colorIndex = -1;

    // normals
    int m_normalIndex = -1;

    /**
     * Coordinates of two-dimensional bounding rectangle
     */
    float m_bndXmin;
    float m_bndXmax;
    float m_bndYmin;
    float m_bndYmax;

    public Contour() {
    }

    /**
     * Auxiliary class for vectors of edges, preserve pointers for beginning and end
     */
    class Edge {
        ContourPoint m_begin;
        ContourPoint m_end;
        float m_A = 0f;
        float m_B = 0f;
    }

    /**
     * Auxiliary class for vector of square, preserve edges, inside of square
     */
    class Square {
        List<Edge> m_vEdges = null; // record of square parts in format of edges
        float m_coordXmin = Float.MAX_VALUE;
        float m_coordXmax = Float.MIN_VALUE;
        float m_coordYmin = Float.MAX_VALUE;
        float m_coordYmax = Float.MIN_VALUE;

        private Square() {
        }

        int getEdgesCount() {
            return m_vEdges == null ? 0 : m_vEdges.size();
        }

        // Put edge into vector
        void add(Edge edge) {
            if (m_vEdges == null)
                m_vEdges = new ArrayList<Edge>();
// Check for repetition of edges
            boolean isAdded = false;
            for (Edge e : m_vEdges) {
                if (Tessellator.equal(edge.m_begin.m_2dcoords, e.m_begin.m_2dcoords)
                    && Tessellator.equal(edge.m_end.m_2dcoords, e.m_end.m_2dcoords)) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded)
                m_vEdges.add(edge);
        }

    }

    /**
     * Auxiliary class for square matrix, i.e., areas of forms, which are used for quickness improvement
     */
    class Squares {
        private Square[][] squares; // included edges in squares, or nulls
        private float m_sqWidth; // First  dimension of square
        private float m_sqHeight; // 2nd dimension of square
        private int m_numberInX; // number of square per first coordinate
        private int m_numberInY; // number of square per second coordinate


        private Squares() {
            // The grid is n by n for n contour points, so the number of cells grows with the
            // square of the point count; with zero points the cell sizes divide by zero.
            m_numberInY = m_numberInX = m_points.size();
            squares = new Square[m_numberInX][m_numberInY];
            float width = m_bndXmax - m_bndXmin;
            float height = m_bndYmax - m_bndYmin;
            m_sqWidth = width / m_numberInX;
            m_sqHeight = height / m_numberInY;
            fillSquares();
        }

        int getX(){ return m_numberInX; }
        int getY(){ return m_numberInY; }
        Square getSquare(int i, int j){ return squares[i][j];}

        /**
         * Returns Square where belongs given point
         *
         * @param point point
         * @return Square
         */
        private Square getPointSquare(float[] point) {
            return getPointSquare(point[0], point[1]);
        }

        private Square getPointSquare(float x, float y) {
            float xCoord = x - m_bndXmin;

            // The upper bound is exclusive, so a point exactly on m_bndXmax or m_bndYmax gets no
            // square; recalculate2dBounds adds a reserve to the max bounds so contour points stay
            // strictly inside.
            if (xCoord < 0 || xCoord >= m_bndXmax - m_bndXmin)
                return null;
            int inX = Math.min((int) Math.floor(xCoord / m_sqWidth), m_numberInX - 1);
            // Rounding can give m_numberInX for a point just below the upper bound; it is clamped
            // to the last square.
            if (inX < 0)
                return null; // error in X

            float yCoord = y - m_bndYmin;
            if (yCoord < 0 || yCoord >= m_bndYmax - m_bndYmin)
                return null;
            int inY = Math.min((int) Math.floor(yCoord / m_sqHeight), m_numberInY - 1);
            if (inY < 0)
                return null; // error in Y
            // Squares are created lazily, so cells no edge touches stay null.
            return createSquare(inX, inY);
        }

        private Square createSquare(int x, int y) {
            if (squares[x][y] == null) {
                Square square = new Square();
                square.m_coordXmin = m_bndXmin + m_sqWidth * x;
                square.m_coordXmax = m_bndXmin + m_sqWidth * (x + 1);
                square.m_coordYmin = m_bndYmin + m_sqHeight * y;
                square.m_coordYmax = m_bndYmin + m_sqHeight * (y + 1);
                squares[x][y] = square;
            }
            return squares[x][y];
        }

        private void fillSquares() {

            // Crossing points are nudged by a tenth of a cell to either side so that both cells
            // sharing the border receive the edge.
            float epsilon = 0.1f;
            int pointsCnt = m_points.size();

            for (int i = 0; i < pointsCnt; i++) {
                Edge ed = new Edge();
                // The last edge closes the contour back to point 0.
                if (i < pointsCnt - 1) {
                    ed.m_begin = m_points.get(i);
                    ed.m_end = m_points.get(i + 1);
                } else {
                    ed.m_begin = m_points.get(i);
                    ed.m_end = m_points.get(0);
                }

                // Compute coefficient of straight line through the edges of contour
                float dx = ed.m_end.m_2dcoords[0] - ed.m_begin.m_2dcoords[0];
                float dy = ed.m_end.m_2dcoords[1] - ed.m_begin.m_2dcoords[1];
                float A, B;
                if (dx != 0) {
                    A = dy / dx;
                    B = ed.m_begin.m_2dcoords[1] - A * ed.m_begin.m_2dcoords[0];
                } else {
                    A = dy > 0 ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
                    B = ed.m_begin.m_2dcoords[0];
                }
                ed.m_A = A;
                ed.m_B = B;

                // obtain the contour border on square, which contains beginning of edge
                boolean onX = Math.abs(A) < Math.abs(m_sqHeight / m_sqWidth);
                int coordInd = onX ? 0 : 1;
                Square firstSq = getPointSquare(ed.m_begin.m_2dcoords);
                // getPointSquare returns null for a point outside the bounds, so the bounds must
                // already enclose every 2D point.
                firstSq.add(ed);

                // determine direction of growth
                int sign = ed.m_begin.m_2dcoords[coordInd] < ed.m_end.m_2dcoords[coordInd] ? 1 : -1;
                float nextCoord;
                if (onX)
                    nextCoord = sign == 1 ? firstSq.m_coordXmax : firstSq.m_coordXmin;
                else
                    nextCoord = sign == 1 ? firstSq.m_coordYmax : firstSq.m_coordYmin;

                // until we finish edge
                while (sign * nextCoord < sign * ed.m_end.m_2dcoords[coordInd]) {
                    if (onX) {
                        // put edge on square border by X
                        float y = 0;
                        if (Math.abs(A) != Float.POSITIVE_INFINITY)
                            y = A * nextCoord + B;
                        Square Sq = getPointSquare(nextCoord + epsilon * m_sqWidth, y);
                        if (Sq != null)
                            Sq.add(ed);
                        Square Sq1 = getPointSquare(nextCoord - epsilon * m_sqWidth, y);
                        if (Sq1 != null)
                            Sq1.add(ed);
                    } else {
                        // put edge on square border by Y
                        float x;
                        if (Math.abs(A) != Float.POSITIVE_INFINITY)
                            x = (nextCoord - B) / A;
                        else
                            x = B;
                        Square Sq = getPointSquare(x, nextCoord + epsilon * m_sqHeight);
                        if (Sq != null)
                            Sq.add(ed);
                        Square Sq1 = getPointSquare(x, nextCoord - epsilon * m_sqHeight);
                        if (Sq1 != null)
                            Sq1.add(ed);
                    }
                    nextCoord += (onX ? sign * m_sqWidth : sign * m_sqHeight);
                }
                // determine, where finishes last edge
                Square edEnd = getPointSquare(ed.m_end.m_2dcoords);
                edEnd.add(ed);
            }
        }
    }

    Squares makeSquares() {
        return new Squares();
    }

    /**
     * Returns a copy of the vertices of the contour.
     *
     * @return the copy of the vertices of the contour
     */
    ContourPoint[] getPointsCopy() {
        // The array is built once and cached, so points added to m_points later are not in it;
        // index arguments below refer to this array.
        if (pointsCopy == null)
            pointsCopy = m_points.toArray(new ContourPoint[m_points.size()]);
        return pointsCopy;
    }

    /**
     * Return the sum of estimation of intersections of triangle sides with border of contour
     */
    double intersect(int a, int b, int c) {
        if (m_convex)
            return 0;
        // The edge a-b is not tested here, only c's two edges and points inside the triangle.
        return intersect(a, c) + intersect(c, b) + existPointsInside(a, b, c);
    }

    /**
     * Return rating of intersections of the segment a-b with the border of contour
     */
    double intersect(int a, int b) {
        if (m_convex)
            return 0;

        ContourPoint[] points = getPointsCopy();
        float[] cA = points[a].m_2dcoords;
        float[] cB = points[b].m_2dcoords;
        double intersections = 0.;
        int n = points.length;
        // search for intersection of the segment a-b with the border
        float[] vec = perp2d(cA, cB);
        for (int c = 0; c < n; c++) {
            int d = (c + 1) % n;
            // Contour edges sharing an endpoint with a-b are skipped, since they always touch it.
            if (a == c || a == d || b == c || b == d)
                continue;
            float[] cC = points[c].m_2dcoords;
            float[] cD = points[d].m_2dcoords;
            if (fastSegmentsIntersect(cA, cB, cC, cD)) {
                double s = semiIntersect(cA, cB, vec, cC, cD);
                // The score is the product of both semiIntersect estimates, so a crossing counts
                // only when each segment straddles the other's line.
                if (s > 0) {
                    //	Part of which one 	segment cuts another
                    intersections += s * semiIntersect(cC, cD, perp2d(cC, cD), cA, cB);
                }
            }
        }
        return intersections;
    }

    /**
     * Returns the number of points between (a, b, c)
     */
    private int existPointsInside(int a, int b, int c) {
        int pointCount = 0;
        ContourPoint[] points = getPointsCopy();
        float[] cA = points[a].m_2dcoords;
        float[] cB = points[b].m_2dcoords;
        float[] cC = points[c].m_2dcoords;
        float[] perp1 = perp2d(cA, cB);
        float[] perp2 = perp2d(cB, cC);
        float[] perp3 = perp2d(cC, cA);
        int n = points.length;

        for (int i = 0; i < n; i++) {
            if (i == a || i == b || i == c)
                continue;
            float[] cI = points[i].m_2dcoords;
            double x = cI[0] - cB[0];
            double y = cI[1] - cB[1];
            // A point counts when it lies on the positive side of all three edges; points on an
            // edge are not counted.
            if (x * perp1[0] + y * perp1[1] > 0 && x * perp2[0] + y * perp2[1] > 0) {
                x = cI[0] - cC[0];
                y = cI[1] - cC[1];
                if (x * perp3[0] + y * perp3[1] > 0)
                    pointCount++;
            }
        }
        return pointCount;
    }


    /**
     * The procedure computes the normal to the contour.
     */
    void countNormal() {
        m_norm = new float[3];

        int n = m_points.size();
        // add vectors for all pair of neighbour edges
        float[] normal = new float[3];
        // Starts above zero so that a degenerate corner with zero cross product is never chosen.
        float nAbs = Float.MIN_VALUE;
        for (int i = 1; i < n - 1; i++) {
            float[] first = m_points.get(0).m_3dCoords;
            float[] prev = m_points.get(i - 1).m_3dCoords;
            float[] current = m_points.get(i).m_3dCoords;
            float[] next = m_points.get(i + 1).m_3dCoords;
            float[] dest = new float[3];
            float[] sub1 = new float[3];
            float[] sub2 = new float[3];
            Vec3f.subtract(current, first, sub1);
            Vec3f.subtract(next, first, sub2);
            // The sum of fan cross products from point 0 gives a normal scaled by twice the
            // polygon area and oriented by the winding.
            Vec3f.add(m_norm, Vec3f.cross(sub1, sub2), dest);
            m_norm = dest;
            float[] v1 = new float[3];
            Vec3f.subtract(prev, current, v1);
            float[] v2 = new float[3];
            Vec3f.subtract(next, current, v2);
            float[] norm = Vec3f.cross(v2, v1);
            float abs = Vec3f.length(norm);
            if (abs > nAbs) {
                nAbs = abs;
                normal = norm;
            }
        }

        // When the area sum cancels to zero, the corner with the largest cross product is used
        // instead, then the x axis as a last resort.
        if (m_norm[0] == 0 && m_norm[1] == 0 && m_norm[2] == 0)
            m_norm = normal;

        if (m_norm[0] == 0 && m_norm[1] == 0 && m_norm[2] == 0)
            m_norm = new float[]{1, 0, 0};
    }


    /**
     * Computation of two-dimensional coordinates
     * Also compute point's sequence in the array of pointsByX
     */
    void count2dCoords() {
        //find basis in plane
        float[] basis1;
        // The helper axis must not be parallel to the normal; if the normal has no x part, the x
        // axis is always safe.
        if (m_norm[0] == 0) {
            basis1 = new float[]{1, 0, 0};
        } else {
            basis1 = new float[]{0, 1, 0};
        }
        float[] basis2 = new float[3];
        float[] cross;

        cross = Vec3f.cross(m_norm, basis1);
        // Both basis vectors are normalized and orthogonal to the normal, so 2D coordinates keep
        // the 3D distances within the plane.
        Vec3f.normalize(cross, basis2);
        cross = Vec3f.cross(basis2, m_norm);
        Vec3f.normalize(cross, basis1);

        ContourPoint prevPnt = null;
        for (ContourPoint cPnt : m_points) {
            cPnt.m_wasUsed = 0;
            //compute 2d points
            cPnt.m_2dcoords[0] = Vec3f.dot(cPnt.m_3dCoords, basis1);
            cPnt.m_2dcoords[1] = Vec3f.dot(cPnt.m_3dCoords, basis2);

            // Points with equal projected x share one list in m_pointsByX.
            List<ContourPoint> ptsByX = m_pointsByX.get(cPnt.m_2dcoords[0]);
            if (ptsByX == null) {
                ptsByX = new ArrayList<ContourPoint>();
                m_pointsByX.put(cPnt.m_2dcoords[0], ptsByX);
            }
            ptsByX.add(cPnt);

            //compute neighbours
            ContourPoint.makeNeighbours(prevPnt, cPnt);
            prevPnt = cPnt;
        }
        // Closes the ring; for a single point no neighbours are linked.
        if (m_points.size() > 1)
            ContourPoint.makeNeighbours(m_points.get(0), m_points.get(m_points.size() - 1));

    }

    /**
     * Check convexity of contour
     */
    boolean checkConvexity() {
        boolean was = false; // Let there is not point, in which yx is local minimum
        m_convex = false;
        // Passage by all contour and check the turn of sequences of vertices
        if (m_points.isEmpty()) {
            m_convex = true;
            return m_convex;
        }

        float[] theFirst = m_points.get(0).m_2dcoords;
        // Counts points unequal to the first one, not distinct points; duplicates of other points
        // are still counted.
        int numDiffPoints = 1;
        for (int j = 1; j < m_points.size(); ++j) {
            float[] theNext = m_points.get(j).m_2dcoords;
            if (!Tessellator.equal(theNext, theFirst))
                ++numDiffPoints;
        }
        int n = numDiffPoints;

        // Let not more, than three points
        if (n <= 3) {
            m_convex = true;
            return m_convex;
        }

        float[] v1 = m_points.get(0).m_2dcoords;
        float[] v2 = m_points.get(n - 1).m_2dcoords;
        // Seeds the x direction from the closing edge so a turn at point 0 is detected on the
        // first pass.
        boolean prev = v1[0] > v2[0];
        for (int i = 0; i < n; i++) {
            int i1 = (i + 1) % n;
            int i2 = (i + 2) % n;
            float[] c0 = m_points.get(i).m_2dcoords;
            float[] c1 = m_points.get(i1).m_2dcoords;
            float[] c2 = m_points.get(i2).m_2dcoords;

            float[] perp = perp2d(c0, c1);


            // A non-positive turn at c1 means a reflex or collinear vertex, which rules out
            // convexity.
            if ((c2[0] - c1[0]) * perp[0] + (c2[1] - c1[1]) * perp[1] <= 0) {
                //not convex polygon
                return m_convex;
            }

            // check for coefficient;
            boolean cur = c1[0] > c0[0];
            if (cur != prev) {
                // Only turns from decreasing to increasing x are counted; a convex ring has at
                // most one such local minimum.
                if (cur) {
                    // Change of sign
                    if (!was) {
                        // Existed local min
                        was = true;
                    } else {
                        // not more than one
                        //non-convex polygon
                        return m_convex;
                    }
                }
            }
            prev = cur;
        }

        m_convex = true;
        return m_convex;
    }

    /**
     * Perpendicular vector to given (a, b). 2D case
     */
    static float[] perp2d(float[] cA, float[] cB) {
        // The vector (a,b) rotated by 90 degrees, with the same length.
        return new float[]{cA[1] - cB[1], cB[0] - cA[0]};
    }

    /**
     * Vector intersection for boxing method
     */
    private static boolean fastSegmentsIntersect(float[] v1b, // first vector beginning
                                                 float[] v1e, // first vector end
                                                 float[] v2b, // 2nd vector beginning
                                                 float[] v2e) // 2nd vector end
    {
        float x1 = v1b[0];
        float y1 = v1b[1];
        float x2 = v1e[0];
        float y2 = v1e[1];
        float x3 = v2b[0];
        float y3 = v2b[1];
        float x4 = v2e[0];
        float y4 = v2e[1];
        float Ax, Bx, Cx;
        float Ay, By, Cy;
        float d, e, f;
        float x1lo, x1hi, y1lo, y1hi;

        // Bounding-box rejection on x and y first, then the exact parametric test; touching
        // endpoints count as an intersection.
        Ax = x2 - x1;
        Bx = x3 - x4;
        if (Ax < 0) {
            x1lo = x2;
            x1hi = x1;
        } else {
            x1hi = x2;
            x1lo = x1;
        }
        if (Bx > 0) {
            if (x1hi < x4 || x3 < x1lo) return false;
        } else {
            if (x1hi < x3 || x4 < x1lo) return false;
        }
        Ay = y2 - y1;
        By = y3 - y4;
        if (Ay < 0) {
            y1lo = y2;
            y1hi = y1;
        } else {
            y1hi = y2;
            y1lo = y1;
        }
        if (By > 0) {
            if (y1hi < y4 || y3 < y1lo) return false;
        } else {
            if (y1hi < y3 || y4 < y1lo) return false;
        }
        Cx = x1 - x3;
        Cy = y1 - y3;
        d = By * Cx - Bx * Cy;  /* alpha numerator*/
        f = Ay * Bx - Ax * By;  /* both denominator*/
        // alpha tests
        if (f > 0) {
            if (d < 0 || d > f) return false;
        } else {
            if (d > 0 || d < f) return false;
        }
        e = Ax * Cy - Ay * Cx;  /* beta numerator*/
        // beta tests
        if (f > 0) {
            if (e < 0 || e > f) return false;
        } else {
            if (e > 0 || e < f) return false;
        }
        return true;
    }


    /**
     * Return to estimation of intersections of the segment (c, d) with the straight line through (a, b).
     * Perp is a vector perpendicular to (a, b)
     */
    private static double semiIntersect(float[] a, float[] b, float[] perp, float[] c, float[] d) {
        double dot1 = (c[0] - a[0]) * perp[0] + (c[1] - a[1]) * perp[1];
        double dot2 = (d[0] - a[0]) * perp[0] + (d[1] - a[1]) * perp[1];

        // Edges lie on one straight line?
        if (dot1 == 0 && dot2 == 0) {
            // check the same direction aPoints edges
            float[] vec = {b[0] - a[0], b[1] - a[1]};
            //  multiply  vec(c-b), vec(c-a)
            if ((c[0] - b[0]) * vec[0] + (c[1] - b[1]) * vec[1] > 0 && (d[0] - b[0]) * vec[0] + (d[1] - b[1]) * vec[1] > 0)
                return 0.; // outside
            if ((c[0] - a[0]) * vec[0] + (c[1] - a[1]) * vec[1] < 0 && (d[0] - a[0]) * vec[0] + (d[1] - a[1]) * vec[1] < 0)
                return 0.; // outside
            // Collinear overlap and touching both give a small positive value so they still count
            // against a triangle.
            return 0.01;   // overlapping
        }

        // One end of the segment lies on the line
        if (dot1 == 0 || dot2 == 0)
            return 0.01;

        // All triangle is in one parties of vertical section
        if (dot1 > 0.D == dot2 > 0.D) return 0.;

        // verify maximal value of area
        return 0.01D + Math.abs(dot1 * dot2) / ((dot1) * (dot1) + (dot2) * (dot2));
    }


    /**
     * Rebuild the bounds of 2D projections of points as coordinates in the normalised square [0, 1] x [0, 1]
     */
    void recalculate2dBounds() {
        float width = m_bndXmax - m_bndXmin;
        float height = m_bndYmax - m_bndYmin;
        float correlation = width / height;
        // Both axes are divided by the shorter side to keep the aspect ratio; e.g. a 4 by 2 box
        // becomes 2 by 1.
        float minSide = correlation > 1 ? height : width;
        // Check of limitation on width and height 
        if (Tessellator.equal(minSide, 0.0f)) minSide = 1.f;

        HashSet<ContourPoint> pointSet = new HashSet<ContourPoint>();

        m_bndXmax = m_bndYmax = 0.f;
        for (int i = 0; i < m_points.size(); i++ ) {
            ContourPoint curPoint = m_points.get(i);
            // The set keeps a point that appears twice in m_points from being normalized twice.
            if (!pointSet.contains(curPoint)) {
                pointSet.add(curPoint);
                // Normalize 2d coordinates of point
                curPoint.m_2dcoords[0] = (curPoint.m_2dcoords[0] - m_bndXmin) / minSide;
                curPoint.m_2dcoords[1] = (curPoint.m_2dcoords[1] - m_bndYmin) / minSide;
                // Adjust the bounds
                if (curPoint.m_2dcoords[0] > m_bndXmax)
                    m_bndXmax = curPoint.m_2dcoords[0];
                if (curPoint.m_2dcoords[1] > m_bndYmax)
                    m_bndYmax = curPoint.m_2dcoords[1];
            }
        }

        m_bndXmin = m_bndYmin = 0.f;

        float reserve = 0.1f;
        // The reserve keeps the largest coordinates strictly below the bounds that getPointSquare
        // treats as exclusive.
        m_bndXmax += reserve;
        m_bndYmax += reserve;
    }

    ContourPoint getNewContourPoint(double x, double y) {
        // Only the trailing new points, those with negative coordIndex, are searched; the first
        // indexed point stops the search.
        for (int i = m_points.size() - 1; i >= 0; i--) {
            ContourPoint p = m_points.get(i);
            if (p.m_coordIndex >= 0)
                break;
            if (Tessellator.equal(p.m_2dcoords[0], x, 0.0001f) &&
                Tessellator.equal(p.m_2dcoords[1], y, 0.0001f)) {
                return p;
            }
        }
        ContourPoint res = new ContourPoint();
        ContourPoint.putTempCoordIndex(res);
        res.m_2dcoords[0] = (float) x;
        res.m_2dcoords[1] = (float) y;
        m_points.add(res);
        return res;
    }

}
