package com.syrofen.cortonaj3d.core.tessellator;

import java.util.ArrayList;
import java.util.List;

/**
 * Class of points for constructing of contours.
 *
 */
class ContourPoint {
    float[] m_2dcoords = new float[2]; // x and y coordinates in plane of contour

    float[] m_3dCoords = new float[3]; // 3-dim coordinates of point

    List<ContourPoint> m_neighbours = new ArrayList<ContourPoint>(); // pointers to neighbour points
    int m_wasUsed = 0; // point was already used
    boolean m_wasHere = false; // used for detection of isthmus
    boolean m_crossWasAnalysed = false; // verification of crossing with priority axis
    // Colour of vertex
    float[] m_color = new float[3];

    // vertex's normal
    float[] m_normal = new float[3];

    // texture coord
    float[] m_texCoords = new float[2];

    // Index of colour
    int m_colorIndex = -1;

    // normal
    int m_normalIndex = -1;

    // texture coords
    int m_texCoordIndex = -1;

    // Index of point in IndexedFaceSet
    int m_coordIndex = Integer.MIN_VALUE;

    // negative values from -1 are considered to be temporary IndexedFaceSet indices
    private static int m_nextCoordIndex = -1;

    public ContourPoint() {
    }

    static void resetCoordIndex() {
        m_nextCoordIndex = -1;
    }

    /**
     * Temporary indices count down from -1, so they never clash with nonnegative indices;
     * resetCoordIndex restarts the sequence.
     */
    static void putTempCoordIndex(ContourPoint p) {
        p.m_coordIndex = m_nextCoordIndex;
        m_nextCoordIndex--;
    }

    static void makeNeighbours(ContourPoint first, ContourPoint second) {
        // Self-links and null ends are ignored, so the first point of a ring can be passed with
        // null.
        if (first == second || first == null || second == null)
            return;
        first.m_neighbours.add(second);
        second.m_neighbours.add(first);
    }

    boolean isInStraightLine(float A, float B) {
        // An infinite slope means a vertical line with B as its x, as set in fillSquares.
        if (A == Float.NEGATIVE_INFINITY || A == Float.POSITIVE_INFINITY) {
            return m_2dcoords[0] == B;
        }
        return Tessellator.equal(A * m_2dcoords[0] + B, m_2dcoords[1]);
    }
}
