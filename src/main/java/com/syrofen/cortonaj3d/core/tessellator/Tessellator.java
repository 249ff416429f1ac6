/*
 * Turns an indexed face set into one whose faces are simple polygons or triangles. Each face is
 * read from the -1-terminated coordinate index list and becomes a Contour of ContourPoints. A
 * non-convex face of more than three points has its self-crossings inserted into the points'
 * neighbour graph, using a grid of squares. The face is then cut into closed loops by walking that
 * graph by turning angle, and each loop that is not convex (or every loop, when forced) is split
 * into triangles by finding an apex for each open edge. Crossing points get interpolated
 * coordinates, colours, normals and texture coordinates, appended after the source data. The steps
 * share the current contour, its pieces and the source arrays through fields, so tessellate must
 * finish before the Geometry getters give results.
 */
package com.syrofen.cortonaj3d.core.tessellator;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Vec2f;
import com.syrofen.cortonaj3d.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements Geometry so the tessellated result can be passed wherever a source geometry is
 * accepted; before tessellate has completed, the array getters return null and the flag getters
 * false.
 */
public class Tessellator implements Geometry {

    /**
     * Tessellate method. Returns true in case that tessellation changed the geometry; the result is available
     * through the Geometry getters of this object.
     */
    public boolean tessellate(Geometry source) {
        // Delegates with forceTriangulate false, so pieces that are already convex after splitting
        // are written out as polygons rather than triangles.
        return tessellate(source, false);
    }

    /**
     * if forceTriangulate - convex faces are triangulated too
     */
    public boolean tessellate(Geometry source, boolean forceTriangulate) {
        // Without coordinates there is nothing to process; the method returns before any field is
        // written, so the getters keep whatever an earlier run left.
        if (source.getCoords() == null) {
            return false;
        }
        boolean wasChanged = false; // was geometry changed during any cycles

        ContourPoint.resetCoordIndex(); // reset counter for m_coordIndex in ContourPoints

        // The flags are copied so the result reports the same winding, solidity, dimension and
        // per-vertex modes as the source; correctOrder later orients every piece like the face it
        // came from.
        m_is2d = source.is2D();
        m_isSolid = source.isSolid();
        m_isCCW = source.isCCW();
        m_isCPV = source.isCPV();
        m_isNPV = source.isNPV();

        // The coordinate index list is read without a null check, so a source that has coordinates
        // must also supply indices; -1 entries separate the faces.
        IntArray indices = source.getCoordIndices();
        IntArray colorInds = source.getColorIndices();

        List<float[]> colors;
        boolean colorIndsIsEmpty = colorInds == null || colorInds.isEmpty();
        // m_colors keeps the source's flat colour array for the whole run: getPointColor reads
        // original colours from it by index, while the list built here collects the output
        // colours, including appended ones.
        m_colors = source.getColors();
        // Grouped three floats per colour; a null source array gives a null list, which the next
        // line treats as empty.
        colors = ArrayListFromFloatArray(m_colors, 3);
        boolean colorsIsEmpty = colors != null ? colors.isEmpty() : true;

        List<float[]> normals;
        IntArray normalInds = source.getNormalIndices();
        boolean normalIndsIsEmpty = normalInds == null || normalInds.isEmpty();
        m_normals = source.getNormals();
        // Normals are grouped three floats per vector in the same way, and m_normals keeps the
        // flat source array for getPointNormal.
        normals = ArrayListFromFloatArray(m_normals, 3);
        boolean normalsIsEmpty = normals != null ? normals.isEmpty() : true;

        IntArray newColorInds = new IntArray();
        IntArray newNormalInds = new IntArray();
        IntArray newTexCoordInds = new IntArray();

        IntArray texCoordInds = source.getTexCoordIndices();
        // A null texture index list counts as empty, in which case each vertex uses its coordinate
        // index to address texture coordinates.
        boolean texCoordIndsIsEmpty = texCoordInds != null ? texCoordInds.isEmpty() : true;
        m_texCoords = source.getTexCoords();
        // Texture coordinates are grouped two floats per entry, and m_texCoords keeps the flat
        // source array for getPointTexCoords.
        List<float[]> texCoords = ArrayListFromFloatArray(m_texCoords, 2);
        boolean texCoordsIsEmpty = texCoords != null ? texCoords.isEmpty() : true;

        // An index list shorter than the coordinate index list cannot cover every position
        // nIndexToRead, so the attribute is dropped altogether instead of being read partly.
        // Example: 10 coordinate indices and 8 texture indices disable texture output.
        if (!texCoordIndsIsEmpty && texCoordInds.size() < indices.size()) {
            texCoordsIsEmpty = true;
        }

        // Normal and colour index lists are only measured against the coordinate indices when they
        // are per vertex; per-face lists are shorter by design, with one entry per face.
        if (m_isNPV) {
            if (!normalIndsIsEmpty && normalInds.size() < indices.size()) {
                normalsIsEmpty = true;
            }
        }

        if (m_isCPV) {
            if (!colorIndsIsEmpty && colorInds.size() < indices.size()) {
                colorsIsEmpty = true;
            }
        }

        // position of the next index to read from the source coordinate indices
        int nIndexToRead = 0;

        // m_coords holds a clone of the source coordinates during the run and ListsToData replaces
        // it at the end. The working list takes two floats per point in 2D mode and three
        // otherwise.
        m_coords = (FloatArray) source.getCoords().clone();
        List<float[]> coords = ArrayListFromFloatArray(source.getCoords(), m_is2d ? 2 : 3);
        IntArray coordInd = new IntArray();

        // facesCnt is the position in per-face colour and normal index lists, or the attribute
        // index itself when those lists are empty.
        int facesCnt = 0; // count faces, used for finding normals and colors

        // Each outer pass consumes one face: the inner loop reads indices up to the next -1 and
        // the pass leaves nIndexToRead just past it. Example: 0,1,2,3,-1,4,5,6,-1 gives a
        // four-point face and then a three-point face, with facesCnt 0 and 1. A last face without
        // a trailing -1 is still read, since the inner loop also stops at the end of the list.
        while (nIndexToRead < indices.size()) { // for every loop of IFS
            // Per-face state is reset here; findCrossingsAndMakeNewContours and makeNewContours
            // read m_contour and fill m_newContours, so these fields must be set before those
            // calls.
            m_newContours = new ArrayList<Contour>();
            m_wasChanged = false;

            m_contour = new Contour();
            m_contour.m_points = new ArrayList<ContourPoint>();

            // lastIndex drops an index repeated next to itself, and pointsMap returns the same
            // ContourPoint when an index recurs later in the face, so a face that revisits a
            // vertex shares one node in the neighbour graph.
            int lastIndex = -1;
            TreeMap<Integer, ContourPoint> pointsMap = new TreeMap<Integer, ContourPoint>();
            while (indices.size() > nIndexToRead && indices.getAt(nIndexToRead) != -1) { // get all point from
                // particular facet

                int index = indices.getAt(nIndexToRead);

                // Example: 0,1,1,2,-1 gives a contour of points 0,1,2; the per-vertex attributes
                // at the skipped position are ignored.
                if (index == lastIndex) { // check for equal points
                    nIndexToRead++;
                    continue;
                }
                ContourPoint point = pointsMap.get(index);
                if (point == null) {
                    // The coordinate is looked up by index in the working list, so every index
                    // must lie within the source coordinates.
                    float[] crds = coords.get(index);
                    if (m_is2d) {
                        // In 2D mode the tuple has two floats, so it is widened with a zero third
                        // component.
                        crds = new float[]{crds[0], crds[1], 0f}; // to be sure, that coords[2] is zero
                    }
                    // Distinct indices whose coordinates are equal within the tolerance of equal
                    // also map to one point. That point keeps the first index seen and is not
                    // stored in pointsMap under the later index, so each later occurrence repeats
                    // this scan.
                    for (int k = 0; k < m_contour.m_points.size(); k++) {
                        ContourPoint p = m_contour.m_points.get(k);
                        if (equal(crds, p.m_3dCoords)) {
                            point = p;
                            break;
                        }
                    }

                    if (point == null) {
                        point = new ContourPoint();
                        point.m_coordIndex = index;
                        point.m_3dCoords = crds;
                        pointsMap.put(index, point);
                    }
                }


                // set colors
                if (!colorsIsEmpty && m_isCPV) {
                    int cInd = -1;
                    if (!colorIndsIsEmpty) {
                        cInd = colorInds.getAt(nIndexToRead);
                    }
                    else {
                        cInd = index;
                    }
                    point.m_colorIndex = cInd;
                }

                if (!normalsIsEmpty && m_isNPV) {
                    int nInd = -1;
                    if (!normalIndsIsEmpty) {
                        nInd = normalInds.getAt(nIndexToRead);
                    }
                    else {
                        nInd = index;
                    }
                    point.m_normalIndex = nInd;
                }

                // Texture coordinates have no per-face mode in this class: whenever present they
                // are assigned per vertex, by the same position rule as colours and normals.
                if (!texCoordsIsEmpty) {
                    int nInd = -1;
                    if (!texCoordIndsIsEmpty) {
                        nInd = texCoordInds.getAt(nIndexToRead);
                    }
                    else {
                        nInd = index;
                    }
                    point.m_texCoordIndex = nInd;
                }

                // A point that recurs in the face is appended again, so a contour can list one
                // object several times; later steps such as deleteNullAreadLoops and
                // contoursAreEqual compare points by identity.
                m_contour.m_points.add(point);
                lastIndex = index;
                nIndexToRead++;
            }

            nIndexToRead++; // increase index by one, because it was -1


            // set colors and normals information, these information can be changed later

            if (!colorsIsEmpty && !m_isCPV) {
                int cInd = -1;
                if (!colorIndsIsEmpty) {
                    cInd = colorInds.getAt(facesCnt);
                }
                else {
                    cInd = facesCnt;
                }
                m_contour.m_colorIndex = cInd;
            }

            if (!normalsIsEmpty && !m_isNPV) {
                int nInd = -1;
                if (!normalIndsIsEmpty) {
                    nInd = normalInds.getAt(facesCnt);
                }
                else {
                    nInd = facesCnt;
                }
                m_contour.m_normalIndex = nInd;
            }

            // process contours
            if (m_contour.m_points.size() <= 3) {
                m_newContours.add(m_contour); // do not search crossing for trianges
            }
            else {
                // countNormal runs first and count2dCoords second; checkConvexity and the crossing
                // search then read the m_2dcoords these leave on the points.
                m_contour.countNormal();
                m_contour.count2dCoords();

                // A non-convex face is marked changed whether or not any crossing is found.
                if (!m_contour.checkConvexity()) { // if contour not convex then find crossings
                    findCrossingsAndMakeNewContours();
                    m_wasChanged = true;
                }
                else { // else just add to be added later
                    m_newContours.add(m_contour);
                }
            }

            // triangulate
            for (int i = m_newContours.size() - 1; i >= 0; i--) { // triangulate all our new contours
                Contour aContour = m_newContours.get(i);

                // For a face of three or fewer points the piece is the face itself, so the dot
                // product in correctOrder is of a normal with itself and nothing is reversed.
                correctOrder(m_contour, aContour);
                deleteNullAreadLoops(aContour);

                // set colors and normals information
                if (!colorsIsEmpty && !m_isCPV) {
                    aContour.m_colorIndex = m_contour.m_colorIndex;
                }
                if (!normalsIsEmpty && !m_isNPV) {
                    aContour.m_normalIndex = m_contour.m_normalIndex;
                }

                // A piece is triangulated only if it is not convex or triangulation is forced;
                // triangulate returns triples of positions in aContour.m_points.
                if ((!aContour.checkConvexity()) || forceTriangulate) { // if not convex
                    m_wasChanged = true;
                    int[][] res = triangulate(aContour, false);
                    int trCnt = res.length;

                    ArrayList<ContourPoint> points = new ArrayList<ContourPoint>();
                    for (int j = 0; j < trCnt; j++) {
                        int[] triangle = res[j];

                        // Only rows of length three are written out.
                        if (triangle.length == 3) {
                            points.ensureCapacity(triangle.length);
                            points.clear();
                            for (int k = 0; k < triangle.length; k++) {
                                int rest = triangle[k];
                                ContourPoint p = aContour.m_points.get(rest);
                                points.add(p);

                                // A negative coordinate index marks a point with no source
                                // coordinate, such as a crossing point. Its 3D position is
                                // appended to the coordinate list once and the new position is
                                // stored on the point, so later triangles that share the point
                                // reuse that index.
                                int index = p.m_coordIndex;
                                if (index < 0) {
                                    int newIndex = coords.size();
                                    coords.add(p.m_3dCoords);
                                    index = newIndex;
                                    p.m_coordIndex = index;
                                }
                                coordInd.add(index);
                            }

                            // -1 closes each triangle in the coordinate index output.
                            coordInd.add(-1);

                            // Attributes follow the triangle: one per-face index, or per-vertex
                            // indices with their own -1, depending on the mode.
                            if (!colorsIsEmpty) {
                                putColorInfo(points, aContour.m_colorIndex, colors, newColorInds);
                            }

                            if (!normalsIsEmpty) {
                                putNormalInfo(points, aContour.m_normalIndex, normals, newNormalInds);
                            }

                            if (!texCoordsIsEmpty) {
                                putTexCoordInfo(points, texCoords, newTexCoordInds);
                            }

                        }
                    }
                }
                else {
                    // A convex piece is written as one polygon in contour order; new points get
                    // coordinate indices the same way as in the triangle branch.
                    for (ContourPoint p : aContour.m_points) {
                        int index = p.m_coordIndex;
                        if (index < 0) {
                            int newIndex = coords.size();
                            coords.add(p.m_3dCoords);
                            index = newIndex;
                            p.m_coordIndex = index;
                        }
                        coordInd.add(index);
                    }

                    coordInd.add(-1);

                    if (!colorsIsEmpty) {
                        putColorInfo(aContour.m_points, aContour.m_colorIndex, colors, newColorInds);
                    }
                    if (!normalsIsEmpty) {
                        putNormalInfo(aContour.m_points, aContour.m_normalIndex, normals, newNormalInds);
                    }
                    if (!texCoordsIsEmpty) {
                        putTexCoordInfo(aContour.m_points, texCoords, newTexCoordInds);
                    }

                }

            }
            // facesCnt advances once per source face, however many pieces the face produced.
            facesCnt++;
            if (m_wasChanged) {
                wasChanged = true;
            }
        }

        // The lists, including appended crossing points and their attributes, become the flat
        // arrays returned by the getters.
        ListsToData(coords, coordInd, colors, newColorInds, normals, newNormalInds, texCoords, newTexCoordInds);

        // True when at least one face was split or triangulated.
        return wasChanged;
    }

    /**
     * Per-face mode appends one colour index for the whole polygon. Per-vertex mode appends one
     * index per point and then a -1; a crossing point (negative index) has its interpolated colour
     * appended to the list and takes that position as its index, so the colour is stored once
     * however many triangles use the point.
     */
    private void putColorInfo(List<ContourPoint> points, int colorIndex, List<float[]> colors, IntArray colorInds) {
        if (!m_isCPV) {
            colorInds.add(colorIndex);
        }
        else {
            for (ContourPoint p : points) {
                int index = p.m_colorIndex;
                if (index < 0) {
                    int newIndex = colors.size();
                    colors.add(p.m_color);
                    index = newIndex;
                    p.m_colorIndex = index;
                }
                colorInds.add(index);
            }

            colorInds.add(-1);
        }
    }

    /**
     * Same scheme as putColorInfo for normals: one index per polygon when normals are per face,
     * otherwise per-point indices, appending interpolated normals of new points once.
     */
    private void putNormalInfo(List<ContourPoint> points, int normalIndex, List<float[]> normals, IntArray normalInds) {
        if (!m_isNPV) {
            normalInds.add(normalIndex);
        }
        else {
            for (ContourPoint p : points) {
                int index = p.m_normalIndex;
                if (index < 0) {
                    int newIndex = normals.size();
                    normals.add(p.m_normal);
                    index = newIndex;
                    p.m_normalIndex = index;
                }
                normalInds.add(index);
            }

            normalInds.add(-1);
        }
    }

    /**
     * Texture coordinates are always per vertex: each point adds its index, new points append
     * their interpolated coordinates once, and -1 closes the polygon.
     */
    private void putTexCoordInfo(List<ContourPoint> points, List<float[]> texCoords, IntArray texCoordInds) {
        for (ContourPoint p : points) {
            int index = p.m_texCoordIndex;
            if (index < 0) {
                index = texCoords.size();
                texCoords.add(p.m_texCoords);
                p.m_texCoordIndex = index;
            }
            texCoordInds.add(index);
        }
        texCoordInds.add(-1);

    }

    /**
     * Recomputes the piece's normal and reverses its point order when that normal points against
     * the face normal (dot product below zero), so every piece keeps the winding of its face.
     * Example: face normal (0,0,1) and piece normal (0,0,-1) give -1, and the list is reversed.
     */
    private void correctOrder(Contour origin, Contour part) {
        part.countNormal();
        if (Vec3f.dot(origin.m_norm, part.m_norm) < 0) {
            Collections.reverse(part.m_points);
        }
    }

    /**
     * Splits a flat float array into tuples of dim floats; floats that do not fill a whole tuple
     * at the end are dropped by the integer division. Example: seven floats with dim 3 give two
     * tuples and the seventh is ignored. A null array gives null, which callers treat as empty.
     */
    private List<float[]> ArrayListFromFloatArray(FloatArray arr, int dim) {
        if (arr == null) {
            return null;
        }
        List<float[]> res = new ArrayList<float[]>();
        for (int i = 0; i < (arr.size() / dim); i++) {
            float[] crds = new float[dim];
            for (int j = 0; j < dim; j++) {
                crds[j] = arr.getAt(i * dim + j);
            }
            res.add(crds);
        }
        return res;
    }

    /**
     * Copies data from internal lists to the result fields
     */
    private void ListsToData(List<float[]> coords, IntArray coordInds, List<float[]> colors, IntArray colorInds,
                             List<float[]> normals, IntArray normalInds, List<float[]> texCoords,
                             IntArray texCoordInds) {

        // Null lists come out as empty arrays, so after a completed run the getters return
        // non-null arrays.
        m_coords = FloatArrayFromArrayList(coords);
        m_coordInd = intArrayFromArrayList(coordInds);
        m_colors = FloatArrayFromArrayList(colors);
        m_colorInd = intArrayFromArrayList(colorInds);
        m_normals = FloatArrayFromArrayList(normals);
        m_normalInd = intArrayFromArrayList(normalInds);
        m_texCoords = FloatArrayFromArrayList(texCoords);
        m_texCoordInd = intArrayFromArrayList(texCoordInds);
    }

    /**
     * Returns the given instance itself, or a new empty IntArray for null.
     */
    private IntArray intArrayFromArrayList(IntArray data) {
        if (data == null) {
            return new IntArray();
        }
        return data;
    }

    /**
     * Packs the tuples back into one flat array, one after another; a null list gives an empty
     * array.
     */
    private FloatArray FloatArrayFromArrayList(List<float []> data) {
        if (data == null)
        return new FloatArray();

        float[] crds = new float[data.size() * 3];
        for (int i = 0; i < data.size(); i++) {
            float[] cd = data.get(i);

            System.arraycopy(cd, 0, crds, i * cd.length, cd.length);
        }
        return new FloatArray(crds);
    }
    
    private void dumpGeometry() {
    }

    /**
     * The result is always a face set: polygons and triangles addressed by -1-terminated index
     * lists.
     */
    public int getGeometryType() {
        return Geometry.FaceSet;
    }

    public FloatArray getCoords() {
        return m_coords;
    }

    public IntArray getCoordIndices() {
        return m_coordInd;
    }

    public FloatArray getTexCoords() {
        return m_texCoords;
    }

    public IntArray getTexCoordIndices() {
        return m_texCoordInd;
    }

    public FloatArray getNormals() {
        return m_normals;
    }

    public IntArray getNormalIndices() {
        return m_normalInd;
    }

    public FloatArray getColors() {
        return m_colors;
    }

    public IntArray getColorIndices() {
        return m_colorInd;
    }

    public boolean isCCW() {
        return m_isCCW;
    }

    public boolean isSolid() {
        return m_isSolid;
    }

    public boolean is2D() {
        return m_is2d;
    }

    public boolean isNPV() {
        return m_isNPV;
    }

    public boolean isCPV() {
        return m_isCPV;
    }

    public float[] getBoundingBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * If all 2D points of the face share one x or one y value, the face is kept whole as a single
     * piece. Otherwise the crossings are inserted into the neighbour graph and makeNewContours
     * replaces m_newContours with the closed loops it finds.
     */
    private void findCrossingsAndMakeNewContours() {
        calculateContour2dBounds(m_contour);
        if (m_contour.m_bndXmax == m_contour.m_bndXmin || m_contour.m_bndYmax == m_contour.m_bndYmin) {
            m_newContours.add(m_contour); // contour is on one line
        }
        else {
            m_contour.recalculate2dBounds(); // to be sure

            findCrossings();

            makeNewContours();
        }
    }

    /**
     * The box starts as an inverted range so that the first point sets both minimum and maximum.
     * Example: points (1,2), (3,0), (2,5) give x in [1,3] and y in [0,5].
     */
    private void calculateContour2dBounds(Contour contour) {
        contour.m_bndXmax = -Float.MAX_VALUE;
        contour.m_bndYmax = -Float.MAX_VALUE;
        contour.m_bndXmin = Float.MAX_VALUE;
        contour.m_bndYmin = Float.MAX_VALUE;

        long n = contour.m_points.size();
        for (int i = 0; i < n; i++) {

            float[] curCoords = contour.m_points.get(i).m_2dcoords;

            float currX = curCoords[0];
            if (currX > contour.m_bndXmax) {
                contour.m_bndXmax = currX;
            }
            if (currX < contour.m_bndXmin) {
                contour.m_bndXmin = currX;
            }

            float currY = curCoords[1];
            if (currY > contour.m_bndYmax) {
                contour.m_bndYmax = currY;
            }
            if (currY < contour.m_bndYmin) {
                contour.m_bndYmin = currY;
            }
        }
    }

    /**
     * Find all points, where lines cross and makes list of new contours
     */
    private void findCrossings() {
        // going through squared vector.
        List<float[]> newPointsInVertexes = new ArrayList<float[]>();
        // makeSquares groups the face's edges into a grid so only edges sharing a square are
        // tested against each other; each crossing is then handled only by a square whose bounds
        // contain it.
        Contour.Squares squares = m_contour.makeSquares();
        for (int i = 0; i < squares.getY(); i++) { // going through matrix of squares
            for (int j = 0; j < squares.getX(); j++) {
                Contour.Square sq = squares.getSquare(j, i);

                if (sq == null) {
                    continue;
                }

                // The duplicate list is per square, so a crossing reached by several edge pairs in
                // one square is inserted once.
                newPointsInVertexes.clear(); // new Square - clear points

                // Each unordered pair of edges in the square is tested once, with l starting after
                // k.
                for (int k = 0; k < sq.getEdgesCount() - 1; k++) {
                    for (int l = k + 1; l < sq.getEdgesCount(); l++) { // do not compare same edges twice

                        Contour.Edge ed1 = sq.m_vEdges.get(k);
                        Contour.Edge ed2 = sq.m_vEdges.get(l);

                        // Edges on the same supporting line (m_A and m_B equal within a 0.005
                        // relative tolerance) are handed to analyseOneLineEdges, which relinks
                        // their overlapping points; the pair then continues through the tests
                        // below.
                        if (equal(ed1.m_A, ed2.m_A, 0.005) && equal(ed1.m_B, ed2.m_B, 0.005)) { // lines lie on the same straight
                            analyseOneLineEdges(ed1, ed2);
                        }

                        double e1x1 = ed1.m_begin.m_2dcoords[0];
                        double e1x2 = ed1.m_end.m_2dcoords[0];
                        double e1y1 = ed1.m_begin.m_2dcoords[1];
                        double e1y2 = ed1.m_end.m_2dcoords[1];

                        double e2x1 = ed2.m_begin.m_2dcoords[0];
                        double e2x2 = ed2.m_end.m_2dcoords[0];
                        double e2y1 = ed2.m_begin.m_2dcoords[1];
                        double e2y2 = ed2.m_end.m_2dcoords[1];

                        // do not compare edges, which has common points
                        if ((equal(e1x1, e2x1) && equal(e1y1, e2y1)) || (equal(e1x1, e2x2) && equal(e1y1, e2y2)))
                            continue;
                        if ((equal(e1x2, e2x1) && equal(e1y2, e2y1)) || (equal(e1x2, e2x2) && equal(e1y2, e2y2)))
                            continue;

                        // Z is the cross product of the two edge directions, and Ca and Cb give
                        // the edge parameters Ua = Ca / Z and Ub = Cb / Z. Example: (0,0)-(2,2)
                        // against (0,2)-(2,0) gives Z = -8, Ca = -4 and Cb = -4, so Ua = Ub = 0.5
                        // and the crossing is (1,1).
                        double Z = (e1y2 - e1y1) * (e2x1 - e2x2) - (e2y1 - e2y2) * (e1x2 - e1x1);
                        double Ca = (e1y2 - e1y1) * (e2x1 - e1x1) - (e2y1 - e1y1) * (e1x2 - e1x1);
                        double Cb = (e2y1 - e1y1) * (e2x1 - e2x2) - (e2y1 - e2y2) * (e2x1 - e1x1);
                        // edges lie on one line
                        if (equal(Z, 0) && equal(Ca, 0) && equal(Cb, 0)) {
                            continue;
                        }
                        // parallel edges do not cross
                        if (equal(Z, 0)) {
                            continue;
                        }
                        // edges of faces are not parallel
                        double Ua = Ca / Z;
                        double Ub = Cb / Z;

                        // Both parameters within [0,1], ends included, means the segments
                        // themselves meet; the crossing point is then placed along the first edge
                        // using Ub.
                        if ((0. <= Ua) && (Ua <= 1.) && (0. <= Ub) && (Ub <= 1.)) // parallel cases are filtered out before
                        {
                            double crossX = e1x1 + (e1x2 - e1x1) * Ub;
                            double crossY = e1y1 + (e1y2 - e1y1) * Ub;

                            // only crossings inside the current square are processed here
                            if (crossX < sq.m_coordXmin || crossX > sq.m_coordXmax)
                                continue;
                            if (crossY < sq.m_coordYmin || crossY > sq.m_coordYmax)
                                continue;

                            // Crossings already handled in this square are matched with the
                            // tolerance of equal and skipped.
                            boolean pointProcessed = false; //  would not process points twice
                            for (float[] point : newPointsInVertexes) {

                                pointProcessed = equal(point[0], crossX) && equal(point[1], crossY);
                                if (pointProcessed) {
                                    break;
                                }
                            }
                            if (pointProcessed) {
                                continue;
                            }

                            ContourPoint pnt;
                            ContourPoint[] pnts = new ContourPoint[2];
                            // search for crossings in existing end points

                            if (equal(e1x1, crossX) && equal(e1y1, crossY)) {
                                // The crossing coincides with the begin point of edge 1, so no new
                                // point is made: that existing point is spliced into edge 2, which
                                // is split there.
                                newPointsInVertexes.add(new float[]{(float) crossX, (float) crossY});
                                pnts[0] = ed2.m_begin;
                                pnts[1] = ed2.m_end;

                                pnt = ed1.m_begin;

                                replaceOldPointByNew(pnts, pnt); // move all neighbours of the oldPoint to newPoint
                                // and MOVES all neighbours of each other somewhere else

                            }
                            else if (equal(e1x2, crossX) && equal(e1y2, crossY)) {
                                // The same splice with edge 1's end point as the crossing.
                                newPointsInVertexes.add(new float[]{(float) crossX, (float) crossY});

                                pnts[0] = ed2.m_begin;
                                pnts[1] = ed2.m_end;
                                pnt = ed1.m_end;

                                replaceOldPointByNew(pnts, pnt); // move all neighbours of the oldPoint to newPoint
                                // and MOVES all neighbours of each other somewhere else

                            }
                            else if (equal(e2x1, crossX) && equal(e2y1, crossY)) {
                                // The crossing is edge 2's begin point, so that point is spliced
                                // into edge 1.
                                newPointsInVertexes.add(new float[]{(float) crossX, (float) crossY});

                                pnts[0] = ed1.m_begin;
                                pnts[1] = ed1.m_end;
                                pnt = ed2.m_begin;

                                replaceOldPointByNew(pnts, pnt); // move all neighbours of the oldPoint to newPoint
                                // and MOVES all neighbours of each other somewhere else

                            }
                            else if (equal(e2x2, crossX) && equal(e2y2, crossY)) {
                                // The crossing is edge 2's end point, so that point is spliced
                                // into edge 1.
                                newPointsInVertexes.add(new float[]{(float) crossX, (float) crossY});

                                pnts[0] = ed1.m_begin;
                                pnts[1] = ed1.m_end;
                                pnt = ed2.m_end;

                                replaceOldPointByNew(pnts, pnt); // move all neighbours of the oldPoint to newPoint
                                // and MOVES all neighbours of each other somewhere else

                            }
                            else { // points are not equal
                                // A crossing strictly inside both edges gets a fresh point, which
                                // is spliced into edge 1 and then into edge 2.
                                // replaceOldPointByNew rewrites pnts to the end points actually
                                // linked to the new point, and pnt1 keeps edge 1's result.
                                // fill3dCoords uses the original ends of edge 2, while the colour,
                                // normal and texture fills use the rewritten ends of both edges.
                                ContourPoint newPnt = m_contour.getNewContourPoint(crossX, crossY);
                                pnts[0] = ed1.m_begin;
                                pnts[1] = ed1.m_end;
                                replaceOldPointByNew(pnts, newPnt); // move all neighbours of the oldPoint to newPoint
                                // and MOVES all neighbours of each other somewhere else
                                ContourPoint pnt1[] = {pnts[0], pnts[1]};
                                pnts[0] = ed2.m_begin;
                                pnts[1] = ed2.m_end;
                                // The 3D position is interpolated along edge 2 before that edge is
                                // split.
                                fill3dCoords(newPnt, pnts[0], pnts[1]);
                                replaceOldPointByNew(pnts, newPnt);
                                if (m_isCPV) {
                                    fillColor(newPnt, pnts[0], pnts[1], pnt1[0], pnt1[1]);
                                }
                                if (m_isNPV) {
                                    fillNormal(newPnt, pnts[0], pnts[1], pnt1[0], pnt1[1]);
                                }
                                // Texture coordinates are filled whether or not the source has
                                // any; they are only written out when it does.
                                fillTexCoords(newPnt, pnts[0], pnts[1], pnt1[0], pnt1[1]);
                            }

                            // Any crossing found marks the face as changed.
                            m_wasChanged = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * segment passes through points from another segment
     * we must consider this case, separating 'fully impossible' contour
     * <p/>
     * also cuts that will produce only ONE new vertex in every contour, and edges will lie on one line (neighbours !)
     * are also forbidden becouse there are no changes in geomerty if they are entered
     * (only neighbours for vertexes will be needed to keep to one line, which is strange)
     */
    private static void analyseOneLineEdges(Contour.Edge ed1, Contour.Edge ed2) {
        // Points are keyed by their coordinate along the shared line: x normally, and y when
        // ed1.m_A is infinite. The map therefore lists them in order along the line, and points
        // with equal keys collapse to one entry, the last put winning.
        TreeMap<Float, ContourPoint> points = new TreeMap<Float, ContourPoint>();

        int nCoord = ((ed1.m_A == Float.NEGATIVE_INFINITY) || (ed1.m_A == Float.POSITIVE_INFINITY)) ? 1 : 0;

        // Both edges' end points, and any of their neighbours lying on the same line, are
        // gathered.
        ContourPoint[] edges = {ed1.m_begin, ed1.m_end, ed2.m_begin, ed2.m_end};
        for (ContourPoint p : edges) {
            points.put(p.m_2dcoords[nCoord], p);

            for (ContourPoint nb : p.m_neighbours) {
                if (nb.isInStraightLine(ed1.m_A, ed1.m_B)) {
                    points.put(nb.m_2dcoords[nCoord], nb);
                }
            }
        }

        List<ContourPoint> pnts = new ArrayList<ContourPoint>(points.values());

        // For each end point, a link to an on-line neighbour that is not next to it in the sorted
        // order is removed on both sides and replaced by a chain through every point between them.
        // Example: points at x = 0, 1, 2, 3 with edges 0-2 and 1-3: the link 0-2 is replaced by
        // 0-1 and 1-2.
        for (ContourPoint p : edges) {
            int ind1 = -1, ind2 = -1;
            for (int k = 0; k < pnts.size(); k++) {
                if (pnts.get(k) == p) {
                    ind1 = k;
                    break;
                }
            }
            for (int i = 0; i < p.m_neighbours.size(); i++) {
                ContourPoint nb = p.m_neighbours.get(i);
                if (nb.isInStraightLine(ed1.m_A, ed1.m_B)) {
                    for (int k = 0; k < pnts.size(); k++) {
                        if (pnts.get(k) == nb) {
                            ind2 = k;
                            break;
                        }
                    }
                    if (ind1 == -1 || ind2 == -1) {
                        continue;
                    }

                    // incr is the step through the sorted list from ind1 towards ind2.
                    int incr = ind1 < ind2 ? 1 : -1;

                    if (ind2 == ind1 + incr) {
                        // neighbours are adjacent on the line already, nothing to change
                        continue;
                    }

                    p.m_neighbours.remove(i);
                    for (int g = 0; g < nb.m_neighbours.size(); g++) {
                        ContourPoint p1 = nb.m_neighbours.get(g);
                        if (p1 == p) {
                            nb.m_neighbours.remove(g);
                            break;
                        }
                    }
                    // Stepping i back re-reads the slot that the removal shifted into, so the next
                    // neighbour is not skipped.
                    i--; // very important!

                    for (int h = ind1; h != ind2; h += incr) {
                        ContourPoint.makeNeighbours(pnts.get(h), pnts.get(h + incr));
                    }
                }
            }
        }
    }

    /**
     * PointToFill must lie on one of linesegment described by begin and end
     */
    private static void fill3dCoords(ContourPoint pointToFill, ContourPoint begin, ContourPoint end) {
        // Finds the fraction t of the way from begin to end in 2D, using x unless the x extent is
        // near zero and then y, and applies the same t to the 3D end points. Example: begin (0,0)
        // in 2D and (0,0,0) in 3D, end (4,0) and (4,0,8), point at (1,0): t = 0.25, giving
        // (1,0,2). If begin and end coincide in 2D, nothing is written.
        float[] beg2d = begin.m_2dcoords;
        float[] end2d = end.m_2dcoords;
        float[] res2d = pointToFill.m_2dcoords;
        float[] beg3d = begin.m_3dCoords;
        float[] end3d = end.m_3dCoords;

        float down = end2d[0] - beg2d[0];
        int ind = 0;
        if (equal(down, 0)) {
            down = end2d[1] - beg2d[1];
            ind = 1;
            if (equal(down, 0)) {
                return;
            } // begin and end coincide
        }

        float up = res2d[ind] - beg2d[ind];

        float t = up / down;

        for (int i = 0; i < 3; i++) {
            pointToFill.m_3dCoords[i] = beg3d[i] + (t * (end3d[i] - beg3d[i]));
        }
    }

    /**
     * Interpolates along each edge by distance: coeff1 is the distance to begin1 over the sum of
     * the distances to both ends, and the two edge colours are then averaged with equal weight.
     * Example: a point 1 away from begin1 and 3 away from end1 gets 0.75 of begin1's colour plus
     * 0.25 of end1's. The index is set to -1 so that putColorInfo appends the new colour.
     */
    private void fillColor(ContourPoint pointToFill, ContourPoint begin1, ContourPoint end1, ContourPoint begin2,
                           ContourPoint end2) {
        float[] c1 = getPointColor(begin1);
        float[] c2 = getPointColor(end1);
        float[] c3 = getPointColor(begin2);
        float[] c4 = getPointColor(end2);

        pointToFill.m_colorIndex = -1;
        float[] v1 = {begin1.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v2 = {end1.m_2dcoords[0] - pointToFill.m_2dcoords[0], end1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs1 = Vec3f.length(v1);
        float abs2 = Vec3f.length(v2);

        float coeff1 = abs1 / (abs1 + abs2);

        float[] v3 = {begin2.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v4 = {end2.m_2dcoords[0] - pointToFill.m_2dcoords[0], end2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs3 = Vec3f.length(v3);
        float abs4 = Vec3f.length(v4);

        float coeff2 = abs3 / (abs3 + abs4);

        //interpolating

        float[] cfrom1 = new float[3];
        Vec3f.add(Vec3f.multiply(c1, 1 - coeff1), Vec3f.multiply(c2, coeff1), cfrom1);

        float[] cfrom2 = new float[3];
        Vec3f.add(Vec3f.multiply(c3, 1 - coeff2), Vec3f.multiply(c4, coeff2), cfrom2);

        Vec3f.add(Vec3f.multiply(cfrom1, 0.5f), Vec3f.multiply(cfrom2, 0.5f), pointToFill.m_color);
    }

    /**
     * The same distance weighting as fillColor, applied to normals; the index -1 makes
     * putNormalInfo append the result.
     */
    private void fillNormal(ContourPoint pointToFill,
                            ContourPoint begin1, ContourPoint end1, ContourPoint begin2, ContourPoint end2) {
        float[] n1 = getPointNormal(begin1);
        float[] n2 = getPointNormal(end1);
        float[] n3 = getPointNormal(begin2);
        float[] n4 = getPointNormal(end2);

        pointToFill.m_normalIndex = -1;
        float[] v1 = {begin1.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v2 = {end1.m_2dcoords[0] - pointToFill.m_2dcoords[0], end1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs1 = Vec3f.length(v1);
        float abs2 = Vec3f.length(v2);

        float coeff1 = abs1 / (abs1 + abs2);

        float[] v3 = {begin2.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v4 = {end2.m_2dcoords[0] - pointToFill.m_2dcoords[0], end2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs3 = Vec3f.length(v3);
        float abs4 = Vec3f.length(v4);

        float coeff2 = abs3 / (abs3 + abs4);

        //interpolating

        float[] nfrom1 = new float[3];
        Vec3f.add(Vec3f.multiply(n1, 1 - coeff1), Vec3f.multiply(n2, coeff1), nfrom1);

        float[] nfrom2 = new float[3];
        Vec3f.add(Vec3f.multiply(n3, 1 - coeff2), Vec3f.multiply(n4, coeff2), nfrom2);

        Vec3f.add(Vec3f.multiply(nfrom1, 0.5f), Vec3f.multiply(nfrom2, 0.5f), pointToFill.m_normal);
    }

    /**
     * The same distance weighting as fillColor, on texture coordinates; the index -1 makes
     * putTexCoordInfo append the result.
     */
    private void fillTexCoords(ContourPoint pointToFill,
                               ContourPoint begin1,
                               ContourPoint end1,
                               ContourPoint begin2,
                               ContourPoint end2) {
        float[] tc1 = getPointTexCoords(begin1);
        float[] tc2 = getPointTexCoords(end1);
        float[] tc3 = getPointTexCoords(begin2);
        float[] tc4 = getPointTexCoords(end2);

        pointToFill.m_texCoordIndex = -1;
        float[] v1 = {begin1.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v2 = {end1.m_2dcoords[0] - pointToFill.m_2dcoords[0], end1.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs1 = Vec3f.length(v1);
        float abs2 = Vec3f.length(v2);

        float coeff1 = abs1 / (abs1 + abs2);

        float[] v3 = {begin2.m_2dcoords[0] - pointToFill.m_2dcoords[0],
                begin2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};
        float[] v4 = {end2.m_2dcoords[0] - pointToFill.m_2dcoords[0], end2.m_2dcoords[1] - pointToFill.m_2dcoords[1], 0};

        float abs3 = Vec3f.length(v3);
        float abs4 = Vec3f.length(v4);

        float coeff2 = abs3 / (abs3 + abs4);

        //interpolating

        float[] tcfrom1 = new float[3];
        Vec2f.add(Vec2f.multiply(tc1, 1 - coeff1), Vec2f.multiply(tc2, coeff1), tcfrom1);

        float[] tcfrom2 = new float[3];
        Vec2f.add(Vec2f.multiply(tc3, 1 - coeff2), Vec2f.multiply(tc4, coeff2), tcfrom2);

        Vec2f.add(Vec2f.multiply(tcfrom1, 0.5f), Vec2f.multiply(tcfrom2, 0.5f), pointToFill.m_texCoords);
    }

    /**
     * A non-negative index reads three floats from the source colour array starting at index * 3;
     * a negative one means the point carries its own interpolated colour. Example: index 2 reads
     * floats 6 to 8.
     */
    private float[] getPointColor(ContourPoint p) {
        if (p.m_colorIndex >= 0) {
            float[] c1 = new float[3];
            m_colors.getAt(p.m_colorIndex * 3, c1);
            return c1;
        }
        else {
            return p.m_color;
        }

    }

    /**
     * Same lookup as getPointColor for normals: three floats at index * 3 from the source, or the
     * point's own normal.
     */
    private float[] getPointNormal(ContourPoint p) {
        if (p.m_normalIndex >= 0) {
            float[] n1 = new float[3];
            m_normals.getAt(p.m_normalIndex * 3, n1);
            return n1;
        }
        else {
            return p.m_normal;
        }

    }

    /**
     * Texture coordinates are two floats each, so index 3 reads floats 6 and 7 of the source
     * array; a negative index returns the point's own values.
     */
    private float[] getPointTexCoords(ContourPoint p) {
        if (p.m_texCoordIndex >= 0) {
            float[] tc1 = new float[2];
            m_texCoords.getAt(p.m_texCoordIndex * 2, tc1);
            return tc1;
        }
        else {
            return p.m_texCoords;
        }

    }

    /**
     * It will construct new contours with this function
     *
     * BEFORE use of this function all data about contour must be refreshed!
     */
    private void makeNewContours() {

        // Extracts closed loops from the neighbour graph left by findCrossings. A walk starts at
        // an unused point and at each step takes the neighbour chosen by getNextPoint. It stops on
        // reaching a point it already holds whose recorded successor is the one chosen again. A
        // loop closed at its start is saved, and its crossing points queue seeds for further
        // loops. A loop closed at a middle point is cut there: the tail is saved and the head
        // continues with the turn into the tail forbidden.
        ContourPoint pnt = findFirstUnusedPoint();
        ContourPoint prevPoint = null;
        ContourPoint flagPoint = null;
        List<Contour> cnts = new ArrayList<Contour>(); // contours under construction
        Contour newCnt = new Contour();

        // if we were putting this point in current part, and met it later we must not separate LAST three point contour
        TreeMap<Integer, List<ContourPoint>> wrongThreePoints = new TreeMap<Integer, List<ContourPoint>>();
        // Queue of three-point seeds from contoursFromCrossPnts; each is later extended into a
        // full loop starting from its last point.
        ArrayList<Contour> contoursToMake = new ArrayList<Contour>();

        MultiMap<Integer, ContourPoint> pointsWeWereAfterThisPoint = new MultiMap<Integer, ContourPoint>();

        while (pnt != null) {
            if (pnt.m_neighbours.size() < 2) { // it can be so, when one line is over another line. We have delete this point then
                pnt.m_wasUsed++;
                pnt = findFirstUnusedPoint();
                continue;
            }

            List<ContourPoint> pointsWithWasHere = new ArrayList<ContourPoint>();
            List<ContourPoint> crPntsInCont = new ArrayList<ContourPoint>();

            // When a partial contour is resumed (a queued seed or a cut-back head), its points are
            // first marked as visited so that the walk can recognise closing onto them.
            for (ContourPoint pointFromCnt : newCnt.m_points) {
                pointsWithWasHere.add(pointFromCnt);
                pointFromCnt.m_wasHere = true;
                pointFromCnt.m_wasUsed++;
                if (isCrossingPoint(pointFromCnt)) {
                    crPntsInCont.add(pointFromCnt);
                }
            }

            do {
                List<ContourPoint> coll = pointsWeWereAfterThisPoint.get(pnt.m_coordIndex);
                List<ContourPoint> wrongPnts = coll != null ? new ArrayList<ContourPoint>(coll) : new ArrayList<ContourPoint>();
                List<ContourPoint> nbs = ArrayListWithoutValues(pnt.m_neighbours, wrongPnts); // exclude this points

                ContourPoint nbToCnt;
                // twoPiIsZero is true only while the contour holds one point; then an angle of 2π
                // counts as 0, and otherwise an angle of 0 counts as 2π.
                nbToCnt = getNextPoint(pnt, prevPoint, newCnt.m_points.size() == 1, nbs);

                // Revisiting a point ends the walk in two cases: the point is the start and the
                // contour has two points, or the point is already in the contour and the neighbour
                // chosen now is the one that followed it before, so going on would repeat the
                // loop.
                if (pnt.m_wasHere) {
                    if (pnt == newCnt.m_points.get(0) && newCnt.m_points.size() == 2) {
                        break;
                    }

                    boolean stopContour = false;

                    for (int i = 0; i < newCnt.m_points.size(); i++) {
                        ContourPoint p = newCnt.m_points.get(i);

                        if (p == pnt) {
                            ContourPoint afterP = newCnt.m_points.get((i + 1) % newCnt.m_points.size());
                            if (afterP == nbToCnt) {
                                stopContour = true;
                                break;
                            }
                        }
                    }

                    if (stopContour) {
                        break;
                    }
                }

                // The point is appended, marked visited and its use count raised; prevPoint then
                // gives the incoming direction for the next angle choice.
                newCnt.m_points.add(pnt);
                if (isCrossingPoint(pnt)) {
                    crPntsInCont.add(pnt);
                }

                prevPoint = pnt;

                pnt.m_wasUsed++;
                pnt.m_wasHere = true;
                pointsWithWasHere.add(pnt);

                pnt = nbToCnt;
            } while (pnt != null); // going through pints while somthing is found in new conour
            // Visited flags are cleared after each walk so the next walk starts with none.
            clearWasHere(pointsWithWasHere);

            // The walk closed on a point other than the start: the part from that point to the end
            // is a loop of its own and is saved, and the part before it is kept to be continued.
            if (pnt != newCnt.m_points.get(0) && pnt != null) {
                // we must make optimal choice of contour ending point

                Contour smallCnt = new Contour();
                int firstIndex = -1;

                List<ContourPoint> vWrongThreePnts = wrongThreePoints.get(pnt.m_coordIndex);
                if (vWrongThreePnts == null) {
                    vWrongThreePnts = new ArrayList<ContourPoint>();
                }

                // contour is made with pnt in it
                //now I have to select smallest contour to separate and call makeNewCont for I BIG contour

                // looking for index where contour should end
                for (int h = 0; h < newCnt.m_points.size(); h++) {
                    ContourPoint point = newCnt.m_points.get(h);
                    if (point == pnt) {
                        firstIndex = h;
                        break;
                    }
                }

                // If the closing point is not found (-1) or is the start (0), there is no head to
                // keep, and the outer loop is left, ending the search with the loops saved so far.
                if (firstIndex < 1) {
                    break;
                }

                List<ContourPoint> crPnts = new ArrayList<ContourPoint>();

                // Example: walk A,B,C,D closing on B (position 1): the tail B,C,D is saved, A gets
                // one use taken back, and the head A,B is continued.
                for (int h = firstIndex; h < newCnt.m_points.size(); h++) {
                    ContourPoint p = newCnt.m_points.get(h);
                    smallCnt.m_points.add(p);
                    if (isCrossingPoint(p)) {
                        crPnts.add(p);
                    }
                }

                contoursFromCrossPnts(crPnts, smallCnt, contoursToMake);
                saveContour(cnts, smallCnt);

                // Head points were counted by this walk although the saved tail does not contain
                // them, so their use count is lowered by one.
                for (int h = 0; h < firstIndex; h++) { // decrease WasUsed points
                    ContourPoint point = newCnt.m_points.get(h);
                    point.m_wasUsed--;
                }

                Contour futureContour = new Contour();

                boolean needaNewContour = false;
                // If no head point is back at zero uses, every head point already belongs to some
                // contour, so the head is dropped and a new walk starts from the next unused
                // point.
                for (int h = 0; h <= firstIndex; h++) { //
                    ContourPoint point = newCnt.m_points.get(h);
                    if (point.m_wasUsed == 0) {
                        needaNewContour = true;
                    }

                    futureContour.m_points.add(point);
                }

                if (!needaNewContour) { // skip this turn
                    newCnt = new Contour();

                    pnt = findFirstUnusedPoint();
                    prevPoint = null;
                    flagPoint = null;
                    continue;
                }

                // The head's last edge, from firstPoint to the cut point secondPoint, is
                // continued. The point that followed the cut point in the walk and the walk's last
                // point are recorded as forbidden continuations at the cut point, so the next
                // choice takes a different turn.
                ContourPoint firstPoint = futureContour.m_points.get(firstIndex - 1);
                ContourPoint secondPoint = futureContour.m_points.get(firstIndex);

                // we have to pick first point, so that to disallow the algorithm to choose that fist point. So we need to return to previous
                vWrongThreePnts.add(newCnt.m_points.get((firstIndex + 1)));
                vWrongThreePnts.add(newCnt.m_points.get((newCnt.m_points.size() - 1))); // this is the last point

                wrongThreePoints.put(secondPoint.m_coordIndex, vWrongThreePnts);

                pnt = null;
                // Picks the lowest-angle continuation at secondPoint among the allowed neighbours.
                // If none is allowed, the last head point is dropped, secondPoint is forbidden
                // after firstPoint, and the search steps back one point along the head, until a
                // continuation exists or the head is used up.
                while (firstPoint != null) {
                    List<ContourPoint> nbs = ArrayListWithoutValues(secondPoint.m_neighbours, vWrongThreePnts);
                    ContourPoint testpnt = neighbourWithLowestAngle(firstPoint, secondPoint, null, false, nbs);

                    // searching for listed point, if we have found such, then this point is wrong for choice. We must
                    // find another point.
                    boolean firstWas = false;
                    int y = 0;
                    for (; y < secondPoint.m_neighbours.size(); y++) {
                        ContourPoint point = secondPoint.m_neighbours.get(y);

                        // fixme: to improve performance - firstly resort those vectors and then look through them.
                        int t = 0;
                        for (; t < vWrongThreePnts.size(); t++) {
                            if (point == vWrongThreePnts.get(t)) {
                                break;
                            }
                        }

                        if (t != vWrongThreePnts.size()) {
                            continue;
                        }
                        if (point == firstPoint && !firstWas) {
                            // we didn't remove firstPoint from neighbours of secondPoint and when we want to find point
                            // with min angle, firstPoint is found, so we must pass throw first point (in neighbours)
                            firstWas = true;
                            continue;
                        }
                        pnt = point;
                        break;
                    }
                    if (pnt != testpnt) {
                        pnt = testpnt;
                    }

                    if (pnt == null) {
                        futureContour.m_points.remove(futureContour.m_points.size() - 1);   // current point
                        if (firstPoint == null) {
                            break;
                        }
                        vWrongThreePnts = wrongThreePoints.get(firstPoint.m_coordIndex);
                        if (vWrongThreePnts == null) {
                            vWrongThreePnts = new ArrayList<ContourPoint>();
                        }

                        // secondPoint is recorded as forbidden after firstPoint so the
                        // stepped-back search does not choose it again.
                        vWrongThreePnts.add(secondPoint);
                        wrongThreePoints.put(firstPoint.m_coordIndex, vWrongThreePnts);

                        secondPoint = firstPoint;
                        if (futureContour.m_points.size() > 1) {
                            firstPoint = futureContour.m_points.get(futureContour.m_points.size() - 2);
                        }
                        else {
                            firstPoint = null;
                        }
                        continue;
                    }
                    break;
                }

                // VERY important check!
                if (pnt == null) { // can't make correct loop - this part is not used!
                    if (secondPoint != null) {
                        // secondPoint gets an extra use so that findFirstUnusedPoint does not
                        // start from it again.
                        secondPoint.m_wasUsed++;
                    }
                    newCnt = new Contour();

                    pnt = findFirstUnusedPoint();
                    prevPoint = null;
                    flagPoint = null;
                    continue;
                }

                newCnt = new Contour();
                // The head becomes the contour under construction, and the walk continues from pnt
                // with secondPoint as the incoming point.
                newCnt = futureContour; // now newCnt refers to sifted list with points of new contour

                prevPoint = secondPoint;
                flagPoint = newFlagPointOrNull(firstPoint, secondPoint, pnt);
                continue;
            }

            // The loop closed at its start: seeds for the loops through its crossing points are
            // queued first, then the contour is saved unless it duplicates one already saved.
            contoursFromCrossPnts(crPntsInCont, newCnt, contoursToMake);
            saveContour(cnts, newCnt);

            // Now choose another points, contours which are in waitingQueue
            while (true) {
                if (contoursToMake.isEmpty()) {
                    newCnt = new Contour();
                    pnt = findFirstUnusedPoint();
                    prevPoint = null;
                    flagPoint = null;
                    break;
                }

                newCnt = contoursToMake.get(0);
                contoursToMake.remove(0);

                if (newCnt.m_points.size() == 3 && newCnt.m_points.get(0) == newCnt.m_points.get(2)) { // contour was useless, don't make it
                    saveContour(cnts, newCnt);
                    continue;
                }

                // The seed's last point is removed and becomes the current point, so the walk
                // re-adds it and continues from it, with the point before it as the incoming
                // direction. Example: seed X,P,Y resumes at Y with contour X,P and prevPoint P.
                int lastIndex = newCnt.m_points.size() - 1;
                pnt = newCnt.m_points.get(lastIndex);
                newCnt.m_points.remove(lastIndex); // remove last point, so currently we go to it

                if ((lastIndex - 1) >= 0) {
                    prevPoint = newCnt.m_points.get(lastIndex - 1);
                }
                if ((lastIndex - 2) >= 0) {
                    ContourPoint firstPoint = newCnt.m_points.get(lastIndex - 2);
                    flagPoint = newFlagPointOrNull(firstPoint, prevPoint, pnt);
                }
                else {
                    flagPoint = null;
                }
                break;
            }
            // Forbidden turns apply only to the loop just finished.
            wrongThreePoints.clear();
        }

        // The saved loops replace the face's pieces in m_newContours.
        m_newContours = cnts; // get resulting list to public container
    }

    /**
     * Returns a copy of original without any element found in badValues; original itself is left
     * unchanged.
     */
    private List<ContourPoint> ArrayListWithoutValues(List<ContourPoint> original, List<ContourPoint> badValues) {
        List<ContourPoint> res = new ArrayList<ContourPoint>(original);

        res.removeAll(badValues);

        return res;
    }


    /**
     * Function checks if there are no contours equal to newContour into contours
     *
     */
    private void saveContour(List<Contour> contours, Contour newContour) {
        // Fewer than three points cannot bound an area.
        int newSz = newContour.m_points.size();
        if (newSz < 3) {// inspect only those contours, which are not mono-lines
            return;
        }

        if (newSz == 3 && newContour.m_points.get(0) == newContour.m_points.get(2)) { // IT IS a line, can't make right
            // contour
            return;
        }

        // Only contours of the same size can match, so only those are compared with
        // contoursAreEqual, which accepts either direction and any starting point.
        List<Contour> sameSizeContours = new ArrayList<Contour>();
        for (int i = 0; i < contours.size(); i++) {
            Contour cnt = contours.get(i);
            if (cnt.m_points.size() == newSz) {
                sameSizeContours.add(cnt);
            }
        }

        for (int j = 0; j < sameSizeContours.size(); j++) {
            Contour exCnt = sameSizeContours.get(j);
            if (contoursAreEqual(newContour, exCnt)) {
                return;
            }
        }
        contours.add(newContour);
    }

    /**
     * Tests whether c2 is the same cycle of point objects as c1, read forward or backward from any
     * start; callers pass lists of equal size. It finds c2's first point in c1, sets the direction
     * from the side of it where c2's second point lies, then walks both lists. Example: c1 =
     * A,B,C,D and c2 = C,B,A,D: C is at 2, B lies before it so the step is -1, and A and D then
     * match.
     */
    private boolean contoursAreEqual(Contour c1, Contour c2) {
        if (c2.m_points.isEmpty()) {
            return true; // equoivalent
        }

        ContourPoint firstPnt = c2.m_points.get(0);
        ContourPoint p;

        int ind;

        int size = c1.m_points.size();

        for (ind = 0; ind < size; ind++) {
            p = c1.m_points.get(ind);
            if (p == firstPnt) {
                break;
            }
        }

        if (ind == size) {
            return false;
        } // no point in first - it is different
        // For one-point contours the shared first point is enough.
        if (size == 1) {
            return true;
        }

        ContourPoint secondPnt = c2.m_points.get(1);
        int incr = 0;                                    // 1 if clockwise, -1 - counterClockwise

        int newInd;

        if (ind != (size - 1)) {
            p = c1.m_points.get(ind + 1);
            newInd = ind + 1;
        }
        else {
            p = c1.m_points.get(0);
            newInd = 0;
        }

        if (p == secondPnt) {
            incr = 1;
            ind = newInd;
        }
        else {
            if (ind != 0) {
                p = c1.m_points.get(ind - 1);
                newInd = ind - 1;
            }
            else {
                p = c1.m_points.get(size - 1);
                newInd = size - 1;
            }

            if (p == secondPnt) {
                incr = -1;
                ind = newInd;
            }
        }

        if (incr == 0) {
            return false; // second point of c2 was not found next to the first one in c1
        }

        // Positions 0 and 1 of c2 are already matched, so the walk checks the rest, wrapping ind
        // around both ends of c1.
        for (int ind0 = 2; ind0 != (size); ind0++) {
            ind += incr;
            if (ind == size) {
                ind = 0;
            }
            if (ind == -1) {
                ind = size - 1;
            }

            ContourPoint pFrom1 = c1.m_points.get(ind);
            ContourPoint pFrom2 = c2.m_points.get(ind0);

            if (pFrom1 != pFrom2) {
                return false;
            }
        }

        // all points are equal
        return true;
    }

    //***************************************************************************
    // function, that create new flag-point for flag-point.
    // it is NULL if the three points do not make a turn
    //***************************************************************************
    private ContourPoint newFlagPointOrNull(ContourPoint first, ContourPoint second, ContourPoint third) {
        // Returns first when it lies strictly left or right of the line from second to third, that
        // is when the three points make a turn; collinear or missing points give null.
        if (first == null || second == null || third == null) {
            return null;
        }

        Side classPnt = classifyPoint(first, second, third);
        if (classPnt != Side.LEFT && classPnt != Side.RIGHT) {
            return null;
        }

        return first;
    }

    //***************************************************************************
    //  it needs filled neighbour for crossPoints
    //  function makes a list of closed loops for one cross points in this contour (only LOOPS) and saves them to newContours
    //***************************************************************************
    private void contoursFromCrossPnts(List<ContourPoint> crPoints, Contour exCnt, ArrayList<Contour> newContours) {

        // For each crossing point of exCnt not yet analysed, the two neighbours it uses in exCnt
        // are set aside, the rest are sorted by angle from the incoming neighbour, and consecutive
        // pairs become seeds X, crossing, Y added to newContours. A neighbour left over from an
        // odd count starts no seed. Example: a crossing with P and N in the contour and X and Y
        // outside gives the single seed X, crossing, Y in angle order.
        int nPnts = exCnt.m_points.size();
        // A two-point contour whose second point is a crossing is closed back to its first point,
        // so A,B becomes A,B,A and the crossing has a predecessor and a successor; other contours
        // under three points are skipped.
        if (nPnts < 3) {
            if (nPnts != 2) {
                return;
            }

            ContourPoint secondPnt = exCnt.m_points.get(1);

            if (!isCrossingPoint(secondPnt)) {
                return;
            }

            ContourPoint firstPnt = exCnt.m_points.get(0);

            exCnt.m_points.add(firstPnt);
        }

        for (int i = 0; i < crPoints.size(); i++) {
            ContourPoint pnt = crPoints.get(i);

            if (pnt.m_crossWasAnalysed || !isCrossingPoint(pnt)) {
                continue;
            }

            ContourPoint usedNbs[] = new ContourPoint[2];
            int cntSize = exCnt.m_points.size();
            {
                List<ContourPoint> usedNeighbours = new ArrayList<ContourPoint>();

                for (int h = 0; h < cntSize; h++) {
                    ContourPoint curp = exCnt.m_points.get(h);
                    if (curp != pnt) {
                        continue;
                    }

                    // Predecessor and successor wrap around the ends of the contour; if the point
                    // occurs more than once, usedNbs ends with its last occurrence, while
                    // usedNeighbours collects the neighbours of every occurrence.
                    if (h == 0) {
                        usedNbs[0] = exCnt.m_points.get(cntSize - 1);
                        usedNbs[1] = exCnt.m_points.get(h + 1);
                    }
                    else if (h == (cntSize - 1)) {
                        usedNbs[0] = exCnt.m_points.get(h - 1);
                        usedNbs[1] = exCnt.m_points.get(0);
                    }
                    else {
                        usedNbs[0] = exCnt.m_points.get(h - 1);
                        usedNbs[1] = exCnt.m_points.get(h + 1);
                    }

                    usedNeighbours.add(usedNbs[0]);
                    usedNeighbours.add(usedNbs[1]);
                }

                long nbCnt = pnt.m_neighbours.size();

                // sort all the remaining neighbours by angle
                MultiMap<Float, ContourPoint> pointsByAngle = new MultiMap<Float, ContourPoint>();

                for (int k = 0; k < nbCnt; k++) {
                    ContourPoint nb = pnt.m_neighbours.get(k);

                    boolean cont = false;
                    // Each used neighbour is removed from the list when matched, so a neighbour
                    // that appears twice is skipped only as many times as it is used.
                    for (int m = 0; m < usedNeighbours.size(); m++) {
                        ContourPoint p = usedNeighbours.get(m);
                        if (p == nb) {
                            usedNeighbours.remove(m);
                            cont = true;
                            break;
                        }
                    }
                    if (cont) {
                        continue;
                    } // skip these vertexes that are already used in the contour

                    // Angles are measured from the predecessor, so the map orders the free
                    // neighbours by their turn around the crossing.
                    float angle = countAngle(usedNbs[0], pnt, nb, null);

                    pointsByAngle.put(angle, nb);
                }

                ArrayList<ContourPoint> vPointsByAngle = new ArrayList<ContourPoint>(pointsByAngle.values());

                newContours.ensureCapacity(vPointsByAngle.size() / 2);
                for (int j = 0; j < vPointsByAngle.size() / 2; j++) {
                    Contour cnt = new Contour();
                    cnt.m_points.add(vPointsByAngle.get(j * 2));
                    cnt.m_points.add(pnt);
                    cnt.m_points.add(vPointsByAngle.get(j * 2 + 1));

                    newContours.add(cnt);
                }
                // The flag is not cleared in this class, so a crossing seeds loops only the first
                // time it is analysed.
                pnt.m_crossWasAnalysed = true;
            }
        }

        // The caller's list is emptied so it can collect the next contour's crossings.
        crPoints.clear();
    }

    /**
     * Points with more than two neighbours are where edges cross or meet and a walk has to choose
     * its way.
     */
    private boolean isCrossingPoint(ContourPoint cnt) {
        return cnt.m_neighbours.size() > 2;
    }

    /**
     * Resets the visited flag on every listed point and empties the list for the next walk.
     */
    private void clearWasHere(List<ContourPoint> points) {
        for (int i = 0; i < points.size(); i++) {
            ContourPoint p = points.get(i);
            p.m_wasHere = false;
        }
        points.clear();
    }

    enum Side {
        LEFT, RIGHT, BEHIND, BEYOND, ORIGIN, DESTINATION, BETWEEN
    }

    /**
     * The sign of the 2D cross product of (vecEnd - vecBegin) and (point - vecBegin) gives LEFT or
     * RIGHT; collinear points are then sorted by direction and length. Example: begin (0,0), end
     * (1,0): point (0,1) gives 1, LEFT; point (2,0) gives 0, lies ahead and farther than the end,
     * BEYOND; point (-1,0) is BEHIND.
     */
    private Side classifyPoint(ContourPoint point, ContourPoint vecBegin, ContourPoint vecEnd) {
        // classifies the position of point relative to the vector vecBegin -> vecEnd
        float[] fPoint = {point.m_2dcoords[0], point.m_2dcoords[1], 0};
        float[] fBeg = {vecBegin.m_2dcoords[0], vecBegin.m_2dcoords[1], 0};
        float[] fEnd = {vecEnd.m_2dcoords[0], vecEnd.m_2dcoords[1], 0};

        float[] a = new float[3];
        Vec3f.subtract(fEnd, fBeg, a);

        float[] b = new float[3];
        Vec3f.subtract(fPoint, fBeg, b);

        // Collinearity is decided by an exact zero here, not by the tolerance of equal.
        double sa = a[0] * b[1] - b[0] * a[1];
        if (sa > 0.0) {
            return Side.LEFT;
        }

        if (sa < 0.0) {
            return Side.RIGHT;
        }

        // Opposite signs on either axis place the point before the begin.
        if ((a[0] * b[0] < 0.0) || (a[1] * b[1] < 0.0)) {
            return Side.BEHIND;
        }

        if (Vec3f.length(a) < Vec3f.length(b)) {
            return Side.BEYOND;
        }

        float[] res = new float[3];
        Vec3f.subtract(fBeg, fPoint, res);
        if (equal(Vec3f.length((res)), 0)) {
            return Side.ORIGIN;
        }

        Vec3f.subtract(fEnd, fPoint, res);
        if (equal((Vec3f.length(res)), 0)) {
            return Side.DESTINATION;
        }

        return Side.BETWEEN;
    }


    /**
     * Scans m_contour.m_pointsByX in the order its values are listed and returns the first point
     * with no uses, or null once every point has a use, which ends makeNewContours.
     */
    private ContourPoint findFirstUnusedPoint() {
        List<List<ContourPoint>> vls = new ArrayList<List<ContourPoint>>(m_contour.m_pointsByX.values());

        for (List<ContourPoint> vl : vls) {
            for (ContourPoint p : vl) {
                if (p.m_wasUsed == 0) {
                    return p;
                }
            }
        }

        return null;
    }

    private ContourPoint getNextPoint(ContourPoint cur, ContourPoint prev, boolean twoPiIsZero,
                                      List<ContourPoint> neighbours) {
        ContourPoint nbToCnt = null;
        // A previous point at the same 2D place gives no direction, so that case is handled like a
        // start.
        boolean prevIsCur = prev != null && equal(cur.m_2dcoords, prev.m_2dcoords);
        if (prev == null || prevIsCur) {
            // FORWARD point can just find in any direction.
            boolean prevWas = false;

            // reference points above and to the left of the current point for measuring angles
            ContourPoint tempPoint = new ContourPoint();
            // Angles are measured from a point 0.1 above cur, with a point 0.1 to its left as the
            // flag that tells the two sides apart.
            tempPoint.m_2dcoords[0] = cur.m_2dcoords[0];
            tempPoint.m_2dcoords[1] = cur.m_2dcoords[1] + 0.1f;

            ContourPoint tempPoint2 = new ContourPoint();
            tempPoint2.m_2dcoords[0] = cur.m_2dcoords[0] - 0.1f;
            tempPoint2.m_2dcoords[1] = cur.m_2dcoords[1];

            float minAngle = Float.MAX_VALUE;

            List<ContourPoint> nbs = neighbours == null ? cur.m_neighbours : neighbours;
            for (int j = 0; j < nbs.size(); j++) {
                ContourPoint nb = nbs.get(j);
                if (nb == prev && !prevWas) { // skipping prev only once
                    prevWas = true;
                    continue;
                }

                float angle = countAngle(tempPoint, cur, nb, tempPoint2);

                // With twoPiIsZero a full turn counts as none; otherwise a zero angle counts as a
                // full turn, so that neighbour is tried last.
                if (twoPiIsZero && equal(angle, 2 * Math.PI)) {
                    angle = 0;
                }
                else if (!twoPiIsZero && equal(angle, 0)) {
                    angle = (float) (2 * Math.PI);
                }

                // With no previous point, neighbours to the left of cur get 2π added, so a
                // neighbour at or to the right of cur is preferred.
                if (prev == null) {
                    if (nb.m_2dcoords[0] < cur.m_2dcoords[0]) {
                        angle += 2 * Math.PI;
                    }
                }

                if (angle < minAngle) {
                    minAngle = angle;
                    nbToCnt = nb;
                }
                else if (equal(angle, minAngle)) { // on the same line, there are two points! Sorting by distance
                    float lengthCur = (float) Math.sqrt(
                            Math.pow(nbToCnt.m_2dcoords[0] - cur.m_2dcoords[0], 2) +
                                    Math.pow(nbToCnt.m_2dcoords[1] - cur.m_2dcoords[1], 2));
                    float lengthNew = (float) Math.sqrt(
                            Math.pow(nb.m_2dcoords[0] - cur.m_2dcoords[0], 2) +
                                    Math.pow(nb.m_2dcoords[1] - cur.m_2dcoords[1], 2));
                    if (lengthNew < lengthCur) {
                        nbToCnt = nb;
                    }
                }
            }
        }
        else {   // _if_ the vertex is not new - go to the FORWARDPOINT direction ONLY!
            // With a real incoming direction, the smallest turn from prev around cur is taken,
            // among the given neighbours or else all of cur's.
            nbToCnt = neighbourWithLowestAngle(prev, cur, null, twoPiIsZero, neighbours);
        }

        return nbToCnt;
    }

    /**
     * Element-wise tolerance comparison; arrays of different length never match.
     */
    static boolean equal(float[] fl1, float[] fl2) {
        if (fl1.length != fl2.length) {
            return false;
        }

        for (int i = 0; i < fl1.length; i++) {
            if (!equal(fl1[i], fl2[i])) {
                return false;
            }

        }
        return true;
    }

    static boolean equal(float fl1, float fl2) {
        return equal((double) fl1, (double) fl2);
    }

    private static boolean equal(float fl1, float fl2, float epsPart) {
        return equal((double) fl1, (double) fl2, (double) epsPart);
    }

    /**
     * The default relative tolerance is one millionth.
     */
    static boolean equal(double dl1, double dl2) {
        return equal(dl1, dl2, 1e-6);
    }

    /**
     * Nonzero values match when their difference is at most epsPart times the larger magnitude;
     * against an exact zero, the other value must be below epsPart in magnitude. Example: 1000 and
     * 1000.0005 match (0.0005 is at most about 0.001), while 1e-7 and 2e-7 do not. NaN never
     * matches, since every comparison with it is false.
     */
    static boolean equal(double dl1, double dl2, double epsPart) {
        // infinities are equal only to infinities of the same sign
        if (Double.isInfinite(dl1) || Double.isInfinite(dl2)) {
            if (Double.isInfinite(dl1) && Double.isInfinite(dl2))
            {
                return ((dl1 > 0) == (dl2 > 0)) ? true : false;
            }

            return false;
        }

        // no infs there; zero is compared with the absolute epsilon
        if (dl1 == 0)
        {
            return (Math.abs(dl2) < epsPart);
        }

        if (dl2 == 0)
        {
            return (Math.abs(dl1) < epsPart);
        }

        double abs = Math.abs(dl1 - dl2);
        double eps = Math.abs(epsPart * Math.max(Math.abs(dl1), Math.abs(dl2)));

        return (abs <= eps);
    }

    /**
     * CLOCWISE ROTATION ALWAYS
     */
    private ContourPoint neighbourWithLowestAngle(ContourPoint beg, ContourPoint end, ContourPoint flag,
                                                  boolean twoPiIsZero) {
        // Uses end's own neighbour list.
        return neighbourWithLowestAngle(beg, end, flag, twoPiIsZero, null);
    }

    /**
     * CLOCWISE ROTATION ALWAYS
     * if you want some specified neighbours, enter them to collOfNeighbours, else use end.neighbours by sending null
     */
    private ContourPoint neighbourWithLowestAngle(ContourPoint beg, ContourPoint end, ContourPoint flag,
                                                  boolean twoPiIsZero, List<ContourPoint> collOfNeighboours) {
        // From end's neighbours, or the given list, skipping the first occurrence of beg, returns
        // the one with the smallest angle from beg around end as countAngle measures it. Ties go
        // to the nearer neighbour, except that when both the current best and the candidate have
        // uses, the candidate wins. Returns null when no candidate remains.
        List<ContourPoint> nbs = collOfNeighboours == null ? end.m_neighbours : collOfNeighboours;

        float minAngle = Float.MAX_VALUE;
        ContourPoint res = null;

        boolean prevWas = false;

        boolean wasUsed = false;
        for (int k = 0; k < nbs.size(); k++) {
            ContourPoint nb = nbs.get(k);
            if (prevWas || nb != beg) {
                float angle = countAngle(beg, end, nb, null);
                if (twoPiIsZero && equal(angle, 2 * Math.PI)) {
                    angle = 0;
                }
                else if (!twoPiIsZero && equal(angle, 0)) {
                    angle = (float) (2 * Math.PI);
                }
                if ((angle < minAngle) || (equal(angle, minAngle) && wasUsed && nb.m_wasUsed != 0)) {
                    minAngle = angle;
                    res = nb;
                    wasUsed = nb.m_wasUsed > 0;
                }
                else if (equal(angle, minAngle)) { // на одной прямой лежат две точки! Сортируем по расстоянию до
                    // кандидатов.
                    float lengthCur = (float) Math.sqrt(
                            Math.pow(res.m_2dcoords[0] - end.m_2dcoords[0], 2) +
                                    Math.pow(res.m_2dcoords[1] - end.m_2dcoords[1], 2));
                    float lengthNew = (float) Math.sqrt(
                            Math.pow(nb.m_2dcoords[0] - end.m_2dcoords[0], 2) +
                                    Math.pow(nb.m_2dcoords[1] - end.m_2dcoords[1], 2));
                    if (lengthNew < lengthCur) {
                        res = nb;
                    }
                }
            }
            else {
                prevWas = true;
            }
        }

        return res;
    }

    // scratch buffers used by countAngle
    float[] fFrom = new float[3];
    float[] fThrough = new float[3];
    float[] fTo = new float[3];

    /**
     * These scratch arrays are shared by every countAngle call, so one instance must not run
     * countAngle on two threads at once; only the first two slots are written, so the third stays
     * zero and the vector lengths are 2D.
     */
    float[] v1 = new float[3];
    float[] v2 = new float[3];

    /**
     * Returns the angle at pThrough from pFrom to pTo, choosing between θ and 2π − θ by the side
     * pTo lies on. Example: from (0,1) through (0,0): to (1,0) gives π/2 (LEFT), to (-1,0) gives
     * 3π/2 (RIGHT), straight on to (0,-1) gives π (BEYOND), and back to (0,2) gives 2π (BEHIND)
     * when there is no flag.
     */
    private float countAngle(ContourPoint pFrom, ContourPoint pThrough, ContourPoint pTo, ContourPoint flagPoint) {
        // just makes a parallel transeport on -pThrough-coord,
        // and makes angle between two .
        // if flagPoint == NULL, then there are just two possible turningAngles: to the right or to the left
        // ATTENTION: Flag must lie on border edge or EXACTLY on one line with interaction points

        fFrom[0] = pFrom.m_2dcoords[0];
        fFrom[1] = pFrom.m_2dcoords[1];

        fThrough[0] = pThrough.m_2dcoords[0];
        fThrough[1] = pThrough.m_2dcoords[1];

        fTo[0] = pTo.m_2dcoords[0];
        fTo[1] = pTo.m_2dcoords[1];

        Vec3f.subtract(fFrom, fThrough, v1);
        Vec3f.subtract(fTo, fThrough, v2);

        // Rounding can push the cosine just outside [-1, 1], where Math.acos would return NaN, so
        // it is clamped.
        double cos = ((v1[0] * v2[0]) + (v1[1] * v2[1])) / (Vec3f.length(v1) * Vec3f.length(v2));
        if (cos < -1) {
            cos = -1;
        }                        // in any case double difference could occure
        if (cos > 1) {
            cos = 1;
        }

        float angle = (float) Math.acos(cos);

        if (flagPoint == null) {
            Side cl = classifyPoint(pTo, pFrom, pThrough);
            switch (cl) {
                case LEFT:
                    return angle;
                case RIGHT:
                    return (float) (2 * Math.PI) - angle;
                case BEYOND:
                case DESTINATION:
                    return (float) Math.PI;
                default:
                    return (float) (2 * Math.PI);
            }
        }

        // With a flag on the left, the mapping is the same as without one; with a flag on the
        // right it is mirrored. A collinear pTo that is not straight ahead gives 0, and a flag on
        // neither side gives Float.MAX_VALUE.
        Side class1 = classifyPoint(flagPoint, pFrom, pThrough);
        Side class2 = classifyPoint(pTo, pFrom, pThrough);

        if (class1 == Side.LEFT) {
            switch (class2) {
                case LEFT:
                    return angle;
                case RIGHT:
                    return (float) (2 * Math.PI) - angle;
                case BEYOND:
                case DESTINATION:
                    return (float) Math.PI;
                default:
                    return 0;
            }
        }

        if (class1 == Side.RIGHT) {
            switch (class2) {
                case LEFT:
                    return (float) (2 * Math.PI) - angle;
                case RIGHT:
                    return angle;
                case BEYOND:
                case DESTINATION:
                    return (float) Math.PI;
                default:
                    return 0;
            }
        }

        return Float.MAX_VALUE;
    }

    // move all neighbours of the oldPoint to newPoint
    // and MOVES all neighbours of each other somewhere else
    private static void replaceOldPointByNew(ContourPoint[] oldPoints, ContourPoint newPoint) {

        // For each end of the split edge, moves that end toward newPoint while it has a neighbour
        // (other than the opposite end) lying strictly between it and newPoint, so the split
        // attaches to the nearest points on the segment. The scan stops early if the end already
        // links to newPoint. The array entries are rewritten to the ends reached, which callers
        // then read.
        for (int num = 0; num < 2; num++) {
            boolean wasChanged;
            do {
                ContourPoint oldP = oldPoints[num];
                wasChanged = false;

                for (int i = 0; i < oldP.m_neighbours.size(); i++) {
                    ContourPoint nb = oldP.m_neighbours.get(i);
                    if (nb == oldPoints[1 - num]) {
                        continue;
                    } // don't mind for neighbour of the connected point

                    if (nb == newPoint) {
                        break;
                    } // relation exist with the replace point.

                    // check whether the neighbour lies on the segment between the new point and the old point
                    double dsX = oldP.m_2dcoords[0] - newPoint.m_2dcoords[0];
                    double dsY = oldP.m_2dcoords[1] - newPoint.m_2dcoords[1];

                    double abs = Math.sqrt(Math.pow(dsX, 2) + Math.pow(dsY, 2));
                    double eps = abs * 0.0001; // WARNING! don't make eps too small

                    double p = 0;
                    // p is the fraction of the way from newPoint to oldP, and only 0 < p < 1 lies
                    // strictly between them. Example: newPoint (0,0), oldP (4,0), neighbour (1,0):
                    // p = 0.25, and its y must match 0 within eps = 0.0004.
                    if (!equal(dsX, 0)) {
                        p = (nb.m_2dcoords[0] - newPoint.m_2dcoords[0]) / dsX;
                        if ((p <= 0) || (p >= 1)) {
                            continue;
                        }

                        double maybeY = p * oldP.m_2dcoords[1] + (1 - p) * newPoint.m_2dcoords[1];
                        double Y = nb.m_2dcoords[1];
                        if ((maybeY < (Y - eps)) || (maybeY > (Y + eps))) {
                            continue;
                        }
                    }
                    else if (!equal(dsY, 0)) {
                        if (!equal(nb.m_2dcoords[0], oldP.m_2dcoords[0])) { // vertical segment, neighbour is off it
                            continue;
                        }

                        p = (nb.m_2dcoords[1] - newPoint.m_2dcoords[1]) / dsY;

                        if ((p <= 0) || (p >= 1)) {
                            continue;
                        }
                    }
                    else {
                        continue;
                    } // old and new points coincide

                    oldPoints[num] = nb;
                    wasChanged = true;
                    break;
                }
            } while (wasChanged);
        }

        // Every link between the two ends is removed from each end's list, and for each removed
        // entry makeNeighbours joins that end with newPoint. Example: edge A-B with X between and
        // no other points on it: A drops B and is joined to X, and B drops A and is joined to X.
        int m = 0;
        // here 'crossing' point (nb) must be removed from neighbours of oldPointsArr[m]
        for (m = 0; m < 2; m++) {
            int size = oldPoints[m].m_neighbours.size();
            int nPointsDeleted = 0;

            for (int mn = size - 1; mn >= 0; mn--) {
                ContourPoint nb = oldPoints[m].m_neighbours.get(mn);

                if (nb == oldPoints[1 - m]) {
                    oldPoints[m].m_neighbours.remove(mn);
                    nPointsDeleted++;
                }
            }

            if (nPointsDeleted != 0) {
                for (int i = 0; i < nPointsDeleted; i++) {
                    ContourPoint.makeNeighbours(oldPoints[m], newPoint);
                }
            }

        }
    }

    /**
     * Removes spikes, where the points before and after a point are the same object: the point and
     * one copy of the repeated neighbour are removed, and the scan restarts until none is left or
     * fewer than three points remain. Example: A,B,C,B,D becomes A,B,D.
     */
    private void deleteNullAreadLoops(Contour aContour) {
        // remove spikes: a point whose previous and next points are the same
        boolean needToCheck = true;
        while (needToCheck) {
            needToCheck = false;
            int size = aContour.m_points.size();
            if (size < 3) {
                return;
            }

            for (int i = 0; i < aContour.m_points.size(); i++) {
                int prev = (i + size - 1) % size;
                int next = (i + 1) % size;

                if (aContour.m_points.get(prev) == aContour.m_points.get(next)) {
                    // Removing the higher index first keeps the lower one valid; next is lower
                    // only when i is the last point and next wraps to 0.
                    if (next > i) {
                        aContour.m_points.remove(next); // so delete next and then prev (we go forward)
                        aContour.m_points.remove(i);
                    }
                    else { // delete prev and next
                        aContour.m_points.remove(i);
                        aContour.m_points.remove(next);
                    }

                    needToCheck = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds up to n − 2 triangles as triples of positions in aContour.m_points. The first
     * triangle sits on a contour edge; each of its other two sides that is not itself a contour
     * edge is pushed as an open edge, and each later round finds a triangle on a stacked edge,
     * removes that edge and pushes the new sides. Example: square 0,1,2,3 with apex 2 chosen for
     * edge (0,1) gives (0,1,2), pushes (0,2), then gives (0,2,3).
     */
    private int[][] triangulate(Contour aContour, boolean delaunay) {
        List<int[]> stack = new ArrayList<int[]>(); // stores edges still to be processed: 2 indices of contour-points
        int n = aContour.m_points.size();
        // Fewer than three points give no triangles, and exactly three give the contour itself as
        // one triangle.
        if (n < 3) {
            return new int[0][3];
        }
        // begin with most simple contour
        int[][] triangulation = new int[n - 2][3];
        int triangles = 0;
        if (n == 3) {
            triangulation[0][0] = 0;
            triangulation[0][1] = 1;
            triangulation[0][2] = 2;
            return triangulation;
        }

        // The normal and 2D coordinates are recomputed, since correctOrder and
        // deleteNullAreadLoops may have changed the piece's points.
        aContour.countNormal();
        aContour.count2dCoords();

        aContour.checkConvexity();

        //let's find the best triangle
        int i, a, b, c;
        Triangle bestTriangle = new Triangle(aContour);
        // Each contour edge (i, i+1) is tried as the base until one yields a valid triangle.
        for (i = 0; i < n; i++) {
            a = i;
            b = (i + 1) % n;
            if (findBestTriangle(a, b, bestTriangle, aContour, delaunay)) {
                break;
            }
        }

        // Take the triangle
        // Add two edges into stack
        a = bestTriangle.getA();
        b = bestTriangle.getB();
        c = bestTriangle.getC();
        triangulation[0] = new int[]{a, b, c};
        triangles = 1;
        if (a != (c + 1) % n) {
            stack.add(new int[]{a, c});
        }
        if (c != (b + 1) % n) {
            stack.add(new int[]{c, b});
        }

        // Start loop
        while (stack.size() > 0) {
            // Read edge
            int m = stack.size();

            bestTriangle.setEmpty();
            for (i = 0; i < m; i++) {
                int[] edge = stack.get(i);
                a = edge[0];
                b = edge[1];
                if (findBestTriangle(a, b, bestTriangle, aContour, delaunay)) {
                    break;
                }
            }
            a = bestTriangle.getA();
            b = bestTriangle.getB();
            c = bestTriangle.getC();

            // delete edge from stack
            for (i = 0; i < m; i++) {
                int[] edge = stack.get(i);
                if (edge[0] == a && edge[1] == b) {
                    stack.set(i, stack.get(m - 1));
                    stack.remove(m - 1);
                    break;
                }
            }

            // Check if triangle has been found
            if (i == m || triangles >= triangulation.length) {
                // The search stops when the best triangle's base is not an open edge on the stack,
                // or when n − 2 triangles are already stored.
                return triangulation;
            }

            // Add triangle
            triangulation[triangles] = new int[]{a, b, c};
            triangles++;

            // Check if new edges are not added to stack
            if (a != (c + 1) % n) {
                stack.add(new int[]{a, c});
            }
            if (c != (b + 1) % n) {
                stack.add(new int[]{c, b});
            }
        }

        return triangulation;
    }

    /**
     * Tries each contour point c from b+1 round to a−1 as the apex over base (a,b), skipping a c
     * whose two contour neighbours coincide. Vectors from C to A, B, the neighbours D and E, and
     * the midpoint F of AB feed Triangle's angle check, cosine and side flag, and a candidate
     * better than bestTriangle is copied into it. triangulate is only called with delaunay false
     * here, so the first valid improvement ends the search.
     */
    private static boolean findBestTriangle(int a, int b, Triangle bestTriangle, Contour aContour, boolean delaunay) {
        float[] vecA = new float[2];
        float[] vecB = new float[2];
        float[] vecD = new float[2];
        float[] vecE = new float[2];
        float[] vecF = new float[2];
        Triangle triangle = new Triangle(aContour);

        ContourPoint[] points = aContour.getPointsCopy();
        float[] cA = points[a].m_2dcoords;
        float[] cB = points[b].m_2dcoords;
        float[] perp = Contour.perp2d(cA, cB);
        double intersectFocus = aContour.intersect(a, b);

        int n = points.length;
        for (int c = (b + 1) % n; c != a; c = (c + 1) % n) {
            int d = (c + n - 1) % n;
            int e = (c + 1) % n;
            float[] cC = points[c].m_2dcoords;
            float[] cD = points[d].m_2dcoords;
            float[] cE = points[e].m_2dcoords;

            // Do not accept equal points in tringle
            if (cD[0] == cE[0] && cD[1] == cE[1]) {
                continue;
            }

            // Find triangle
            vecA[0] = cA[0] - cC[0];
            vecA[1] = cA[1] - cC[1];
            vecB[0] = cB[0] - cC[0];
            vecB[1] = cB[1] - cC[1];

            // Check angle ABF
            vecD[0] = cD[0] - cC[0];
            vecD[1] = cD[1] - cC[1];
            vecE[0] = cE[0] - cC[0];
            vecE[1] = cE[1] - cC[1];
            vecF[0] = (vecA[0] + vecB[0]) / 2;
            vecF[1] = (vecA[1] + vecB[1]) / 2;

            triangle.initialize(a, b, c, intersectFocus);

            triangle.setGoodAngle(vecA, vecB, vecD, vecE, vecF);

            // Calculate side of C
            triangle.setAhead(vecA[0] * perp[0] + vecA[1] * perp[1] <= 0);

            triangle.setCos(vecA, vecB);

            if (triangle.isBetterThan(bestTriangle)) {
                // set as best triangle - we don't need worse ones!
                bestTriangle.improve(a, b, c, triangle);
                if (!delaunay && bestTriangle.isValid()) {
                    // if we don't search the optimal triangulation - stop here
                    break;
                }
            }
        }
        return bestTriangle.isValid();
    }

    /**
     * A TreeMap from key to list, so several values can share one key; values lists them in
     * ascending key order and, within a key, in insertion order, which is how neighbours are
     * ordered by angle.
     */
    private class MultiMap<K, E> {

        private TreeMap<K, List<E>> m_map = new TreeMap<K, List<E>>();

        public MultiMap() {
        }

        public List<E> get(K key) {
            return m_map.get(key);
        }

        public void put(K key, E value) {
            List<E> v = m_map.get(key);
            if (v == null) {
                v = new ArrayList<E>();
                m_map.put(key, v);
            }
            v.add(value);
        }

        public List<E> values() {
            List<E> values = new ArrayList<E>();
            for (List<E> value : m_map.values()) {
                values.addAll(value);
            }
            return values;
        }

        public void clear() {
            m_map.clear();
        }
    }

    /**
     * Set per face: true once that face has been split or triangulated; tessellate folds it into
     * its overall result.
     */
    private boolean m_wasChanged;
    /**
     * The face being processed; findFirstUnusedPoint and findCrossings read it, and correctOrder
     * compares each piece against its normal.
     */
    Contour m_contour;
    /**
     * The pieces of the current face, from the crossing search and makeNewContours, which
     * tessellate then writes out.
     */
    List<Contour> m_newContours;
    /**
     * During tessellate, the colour, normal and texture arrays hold the source data for lookups by
     * the getPoint methods; ListsToData replaces all eight arrays with the output.
     */
    private FloatArray m_coords;
    private IntArray m_coordInd;
    private FloatArray m_texCoords;
    private IntArray m_texCoordInd;
    private FloatArray m_normals;
    private IntArray m_normalInd;
    private FloatArray m_colors;
    private IntArray m_colorInd;
    /**
     * Copied unchanged from the source and reported by the getters.
     */
    private boolean m_isCCW;
    private boolean m_isSolid;
    private boolean m_is2d;
    private boolean m_isNPV;
    private boolean m_isCPV;

}
