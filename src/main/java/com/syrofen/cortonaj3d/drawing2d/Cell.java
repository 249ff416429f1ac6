/*
 * Represents one rectangular cell of a grid, bounded inclusively by minX..maxX and minY..maxY, and
 * collects references to mesh edges and triangles that fall in it. All overlap tests use only the
 * x and y of each point and ignore z. Points, segments and triangles are tested in increasing
 * cost: endpoint inclusion first, then corner or crossing checks. The bounds fields must be set
 * before any test runs, and flush empties both lists so the cell can be reused without
 * reallocating.
 */
package com.syrofen.cortonaj3d.drawing2d;

import com.syrofen.cortonaj3d.core.util.ArrayT;

import java.util.Comparator;

/**
 * Rectangular area of a grid.
 * Holds list of contour edges and triangles belonging to it.
 */
@SuppressWarnings("MagicNumber")
final class Cell
{
    /**
     * Pairs a mesh edge with copies of its two endpoints; the constructor only stores the edge, so
     * p0 and p1 stay zero until a caller fills them.
     */
    static final class EdgeRef
    {
        Mesh.Edge edge;
        float[] p0 = new float[3];
        float[] p1 = new float[3];
        boolean isProcessed = false;

        EdgeRef(Mesh.Edge edge)
        {
            this.edge = edge;
        }

        /**
         * Orders edges lexicographically by p0 x, y, z and then p1 x, y, z, so edges with
         * identical endpoints in the same direction compare as 0.
         */
        static Comparator<EdgeRef> comparator()
        {
            return new Comparator<EdgeRef>()
            {
                @Override
                public int compare(EdgeRef o1, EdgeRef o2)
                {
                    for (int j = 0; j < 3; ++j)
                    {
                        if (o1.p0[j] < o2.p0[j])
                            return -1;
                        if (o1.p0[j] > o2.p0[j])
                            return 1;
                    }
                    for (int j = 0; j < 3; ++j)
                    {
                        if (o1.p1[j] < o2.p1[j])
                            return -1;
                        if (o1.p1[j] > o2.p1[j])
                            return 1;
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Pairs a triangle with its mesh and a flat copy of its three vertices, plus the cached z
     * range of those vertices.
     */
    static final class TriangleRef
    {
        Mesh mesh;
        Mesh.Triangle triangle;
        /**
         * Vertex i occupies indices 3i..3i+2 as x, y, z; all zeros until setPoints runs.
         */
        private float[] points = new float[9];
        private float maxZ = 0;
        private float minZ = 0;
        boolean isProcessed = false;

        TriangleRef(Mesh mesh, Mesh.Triangle triangle)
        {
            this.mesh = mesh;
            this.triangle = triangle;
        }

        /**
         * Compares all nine coordinates in order, so the first vertex's x decides first, then its
         * y, and so on down to the third vertex's z.
         */
        static Comparator<TriangleRef> comparator()
        {
            return new Comparator<TriangleRef>()
            {
                @Override
                public int compare(TriangleRef o1, TriangleRef o2)
                {
                    for (int i = 0; i < o1.points.length; ++i)
                    {
                        if (o1.points[i] < o2.points[i])
                            return -1;
                        if (o1.points[i] > o2.points[i])
                            return 1;
                    }
                    return 0;
                }
            };
        }

        /**
         * Copies three xyz vertices out of a flat array by vertex index, so index 4 reads source
         * elements 12..14, and then refreshes the z range.
         */
        final void setPoints(float[] points, final int index0, final int index1, final int index2)
        {
            System.arraycopy(points, index0 * 3, this.points, 0, 3);
            System.arraycopy(points, index1 * 3, this.points, 3, 3);
            System.arraycopy(points, index2 * 3, this.points, 6, 3);
            // Indices 2, 5 and 8 are the z components of the three copied vertices.
            maxZ = Math.max(this.points[2], Math.max(this.points[5], this.points[8]));
            minZ = Math.min(this.points[2], Math.min(this.points[5], this.points[8]));
        }

        final float maxZ()
        {
            return maxZ;
        }

        final float minZ()
        {
            return minZ;
        }

        /**
         * i is a vertex number 0..2, not an array offset.
         */
        final float x(final int i)
        {
            return points[i * 3 + 0];
        }

        final float y(final int i)
        {
            return points[i * 3 + 1];
        }

        final float z(final int i)
        {
            return points[i * 3 + 2];
        }

        /**
         * Returns the internal array itself, so writes through it change the triangle but leave
         * maxZ and minZ stale.
         */
        final float[] points()
        {
            return points;
        }
    }

    ArrayT<EdgeRef> contourEdges = new ArrayT<>();
    ArrayT<TriangleRef> triangles = new ArrayT<>();
    /**
     * Inclusive bounds used by every overlap test below.
     */
    float minX;
    float maxX;
    float minY;
    float maxY;

    /**
     * Clears only the lists; the bounds stay as they were.
     */
    final void flush()
    {
        contourEdges.clear();
        triangles.clear();
    }

    /**
     * Reads x and y at offset and offset+1; a point exactly on the border counts as inside.
     */
    final boolean isPointIn(final float[] point, final int offset)
    {
        return minX <= point[0 + offset] && point[0 + offset] <= maxX &&
               minY <= point[1 + offset] && point[1 + offset] <= maxY;
    }

    /**
     * Expects three xyz vertices at offsets 0, 3 and 6.
     */
    final boolean isConcernTriangle(final float[] points)
    {
        if (isPointIn(points, 0) || isPointIn(points, 3) || isPointIn(points, 6))
            return true;

        // Catches a triangle that covers the cell while none of its vertices lies inside it.
        if (Renderer.isPointInTriangle(points, minX, minY) ||
            Renderer.isPointInTriangle(points, minX, maxY) ||
            Renderer.isPointInTriangle(points, maxX, minY) ||
            Renderer.isPointInTriangle(points, maxX, maxY))
            return true;

        // Catches edges that cross the cell when neither vertices nor corners are inside the other
        // shape.
        if (isConcernLine(points, 0, points, 3) ||
            isConcernLine(points, 0, points, 6) ||
            isConcernLine(points, 3, points, 6))
            return true;

        return false;
    }

    final boolean isConcernLine(final float[] pointsA, final float[] pointsB)
    {
        return isConcernLine(pointsA, 0, pointsB, 0);
    }

    // Checks whether segment (ax, ay)-(bx, by) touches the side at x within [minY, maxY].
    private static boolean isSideConcernLine(final float x, final float minY, final float maxY, final float ax, final float ay, final float bx, final float by)
    {
        // Both ends strictly on the same side of x means the segment never reaches the side line.
        if ((x < ax && x < bx) || (x > ax && x > bx))
            return false;
        if (minY <= ay && ay <= maxY && minY <= by && by <= maxY)
            return true; // both ends are within the side's range

        // find linearly interpolated y
        final float da = Math.abs(x - ax);
        final float db = Math.abs(x - bx);
        final float d = da + db;
        if (d == 0)
            return true; // da == db == 0, segment lies on the side line
        // Weights each end by the other end's distance; for x=1, a=(0,0), b=(2,4), da=db=1 and
        // y=(1*0+1*4)/2=2.
        final float y = (db * ay + da * by) / d;
        return minY <= y && y <= maxY;
    }

    /**
     * Rejects segments lying wholly beyond one bound, then accepts any with an endpoint inside,
     * and otherwise checks for a crossing of each of the four sides.
     */
    final boolean isConcernLine(final float[] a, final int offsetA, final float[] b, final int offsetB)
    {
        final float ax = a[0 + offsetA];
        final float bx = b[0 + offsetB];
        if (ax < minX && bx < minX)
            return false;
        if (ax > maxX && bx > maxX)
            return false;

        final float ay = a[1 + offsetA];
        final float by = b[1 + offsetB];
        if (ay < minY && by < minY)
            return false;
        if (ay > maxY && by > maxY)
            return false;

        // After this, both endpoints are outside, so only a crossing can make the segment touch
        // the cell.
        if (isPointIn(a, offsetA) || isPointIn(b, offsetB))
            return true;

        // The horizontal sides reuse the vertical-side test by passing y as the crossing
        // coordinate and x as the range.
        return isSideConcernLine(minX, minY, maxY, ax, ay, bx, by) || // minX
               isSideConcernLine(maxX, minY, maxY, ax, ay, bx, by) || // maxX
               isSideConcernLine(minY, minX, maxX, ay, ax, by, bx) || // minY
               isSideConcernLine(maxY, minX, maxX, ay, ax, by, bx); // maxY
    }
}
