/*
 * Computes vertex normals for an indexed face set and stores them in its normal set. Each face is
 * a run of coordinate indices ended by -1 or by the end of the array. A first pass builds an
 * unnormalized normal per face and, for every coordinate, a list of the faces that use it.
 * Depending on hint bit 4, the code either writes one normalized normal per face, or groups the
 * faces around each coordinate by crease angle. In the second case each group gets one averaged
 * normal, and a per-corner normal index array is set on the face set.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Normals generator.
 */
public final class NormalGenerator {
    /** Ensures instance cannot be created. */
    private NormalGenerator() {
    }

    /**
     * Returns without changes when there are no coordinates or no indices; when the face set has
     * no normal set, the normals are computed and then discarded. Only the first coordIndexCount
     * indices are read, and each must address an existing coordinate.
     */
    public static void generateNormals(RobFaceSet faceSet) {

        float creaseAngle = faceSet.creaseAngle();
        final int pointsCount = faceSet.coordSet().coords().length / 3;
        if (pointsCount == 0)
            return;
        final int indexArraySize = faceSet.coordIndexCount();
        if (indexArraySize == 0)
            return;
        int[] indexArray = faceSet.coordIndex();
        if (indexArray == null)
            return;

        float[] coordsArray = faceSet.coordSet().coords();

        ArrayList[] neighbors = new ArrayList[pointsCount];
        int i;
        int numFaces = 0;
        // Counts -1 terminators; the check below adds a final face that lacks one, so
        // [0,1,2,-1,2,1,3] gives 2 faces.
        for (i = 0; i < indexArraySize; i++)
            if (indexArray[i] == -1)
                numFaces++;
        if (indexArray[indexArraySize - 1] != -1)
            numFaces++;

        float[][] normals = new float[numFaces][];

        /*
        * The following loop computes the neighbor information and
        * per-face normals, stored in neighbors and normals.
        */
        int faceIndex = 0;
        int vertexCount;
        int v;
        // Steps i past each face and its terminator; two consecutive -1 entries yield a face with
        // zero vertices and a zero normal.
        for (i = 0; i < indexArraySize; i += vertexCount + 1) {
            // find vertexCount
            for (vertexCount = 0;
                 (i + vertexCount) < indexArraySize && indexArray[i + vertexCount] != -1;
                 vertexCount++) {
            }
            float[][] facePoints = new float[vertexCount][];
            // set facePoints
            int index;
            for (v = 0; v < vertexCount; v++) {
                index = indexArray[i + v];
                facePoints[v] = new float[]{coordsArray[index * 3], coordsArray[index * 3 + 1], coordsArray[index * 3 + 2]};
                // Record face, next vertex, previous vertex and face start for this vertex
                if (neighbors[index] == null)
                    neighbors[index] = new ArrayList();

                // The entry {face, next vertex, previous vertex, start of face in indexArray} is
                // read back in the smoothing pass. Next and previous wrap around the face, so in
                // face 0,1,2 vertex 0 records next 1 and previous 2.
                neighbors[index].add(new int[]{
                        faceIndex,
                        indexArray[i + ((v + 1) % vertexCount)],
                        indexArray[i + (((v - 1) < 0) ? vertexCount - 1 : v - 1)],
                        i
                });
            }
            // Compute Normal
            normals[faceIndex] = new float[]{0.f, 0.f, 0.f};
            float[] tmpCross;
            float[] result;
            float[] tri1;
            float[] tri2;
            // Sums the cross products of the fan triangles from vertex 0. The result stays
            // unnormalized, so for a planar face its length is twice the face area, which weights
            // the averaging below by area.
            for (int firstIndex = 2; firstIndex < vertexCount; firstIndex++) {
                tri1 = new float[3];
                Vec3f.subtract(facePoints[firstIndex - 1], facePoints[0], tri1);
                tri2 = new float[3];
                Vec3f.subtract(facePoints[firstIndex], facePoints[0], tri2);
                tmpCross = Vec3f.cross(tri1, tri2);

                result = new float[3];
                Vec3f.add(normals[faceIndex], tmpCross, result);

                normals[faceIndex] = result;

            }

            // flip normals of clockwise faces
            if ((faceSet.hints() & 2) == 0)
                for (v = 0; v < 3; v++)
                    normals[faceIndex][v] = -normals[faceIndex][v];

            faceIndex++;
        }

        float[] normalVec;
        int[] normalIndexArray = null;
        int i1, i2;
        int elsInNrmVec = 0;
        // With bit 4 of hints clear, the output is one normalized normal per face, and no normal
        // index is set.
        if ((faceSet.hints() & 4) == 0) {
            elsInNrmVec = faceIndex * 3;
            normalVec = new float[elsInNrmVec];

            for (int faceIdx = 0; faceIdx < faceIndex; faceIdx++) {
                System.arraycopy(normals[faceIdx], 0, normalVec, faceIdx * 3, 3);
                Vec3f.normalize(normalVec, faceIdx * 3);
            }
        } else {
            // Capacity is one normal per corner, which is the most groups the smoothing can
            // produce: for [0,1,2,-1,2,1,3] that is 7 - 2 + 1 = 6 normals.
            normalVec = new float[(indexArraySize - numFaces + ((indexArray[indexArraySize - 1] == -1) ? 0 : 1)) * 3];
            // Terminator positions keep -1; every corner position is overwritten by the group
            // pass.
            normalIndexArray = new int[indexArraySize];
            for (i = 0; i < normalIndexArray.length; i++)
                normalIndexArray[i] = -1;
            double creaseCos = Math.cos(creaseAngle);
            float[] avgNormalVec;

            for (int pointIdx = 0; pointIdx < pointsCount; pointIdx++) {

                int neighborCount = neighbors[pointIdx] != null ? neighbors[pointIdx].size() : 0;

                // Keys are the other vertex of an edge through this point. edge[0] is the entry
                // whose face has that vertex next, and edge[1] is the entry whose face has it
                // previous, so a filled pair marks two faces meeting across that edge. When more
                // than two faces share an edge, only the last recorded entries are kept.
                TreeMap edgesMap = new TreeMap();

                int[] neighborFace = new int[neighborCount];
                int[] nextNeighbor = new int[neighborCount];
                int[] prevNeighbor = new int[neighborCount];
                int[] firstIndexes = new int[neighborCount];
                int[] tmpNeighbor;
                int[] edge;
                for (i = 0; i < neighborCount; i++) {
                    tmpNeighbor = (int[]) neighbors[pointIdx].get(i);
                    neighborFace[i] = tmpNeighbor[0];
                    // A self-link marks an entry not yet joined to a following face; -1 in
                    // nextNeighbor later marks the entry as already used.
                    nextNeighbor[i] = i;
                    prevNeighbor[i] = -1;
                    firstIndexes[i] = tmpNeighbor[3];

                    edge = (int[]) edgesMap.get(new Integer(tmpNeighbor[1]));
                    if (edge == null) {
                        edge = new int[]{-1, -1};
                        edgesMap.put(new Integer(tmpNeighbor[1]), edge);
                    }
                    edge[0] = i;

                    edge = (int[]) edgesMap.get(new Integer(tmpNeighbor[2]));
                    if (edge == null) {
                        edge = new int[]{-1, -1};
                        edgesMap.put(new Integer(tmpNeighbor[2]), edge);
                    }
                    edge[1] = i;
                }
                int count = 0;
                int[][] edges = (int[][]) edgesMap.values().toArray(new int[0][]);
                for (count = edges.length, i = 0; i < count; i++) {
                    i1 = edges[i][0];
                    i2 = edges[i][1];
                    // Joins the two faces when the angle between their normals is below the crease
                    // angle. For example, with creaseAngle 0.5 (cos about 0.878), two faces at
                    // right angles (cos 0) stay in separate groups.
                    if (i1 >= 0 &&
                            i2 >= 0 &&
                            (cosAngle(normals[neighborFace[i1]], normals[neighborFace[i2]]) > creaseCos)) {
                        nextNeighbor[i1] = i2;
                        prevNeighbor[i2] = i1;
                    }
                }
                int[] group = new int[neighborCount];

                int j, nextFace;
                int normalIndex;
                // first pass starts at chain heads, second pass picks up remaining cycles
                for (i = 0; i < neighborCount * 2; i++) {
                    if (i < neighborCount) {
                        // Heads are entries with no predecessor; the second pass takes entries
                        // still unused, such as rings where every face has a predecessor.
                        if (prevNeighbor[i] != -1 || nextNeighbor[i] < 0)
                            continue;
                    } else if (nextNeighbor[i - neighborCount] < 0)
                        continue;

                    int startNeighbor;
                    if (i < neighborCount)
                        startNeighbor = i;
                    else
                        startNeighbor = i - neighborCount;
                    int curNeighbor = startNeighbor;
                    avgNormalVec = new float[3];

                    // A chain ends at a self-linked entry; in a ring, the walk stops on returning
                    // to the start, whose link is already -1.
                    for (count = 0; ; curNeighbor = nextFace) {
                        nextFace = nextNeighbor[curNeighbor];
                        if (nextFace == -1)
                            break;
                        Vec3f.add(avgNormalVec, normals[neighborFace[curNeighbor]], avgNormalVec);
                        group[count++] = curNeighbor;
                        nextNeighbor[curNeighbor] = -1;
                        if (nextFace == curNeighbor)
                            break;
                    }
                    // The group normal is the normalized sum of its face normals and is appended
                    // at index normalIndex.
                    normalIndex = elsInNrmVec / 3;
                    Vec3f.normalize(avgNormalVec);
                    normalVec[elsInNrmVec++] = avgNormalVec[0];
                    normalVec[elsInNrmVec++] = avgNormalVec[1];
                    normalVec[elsInNrmVec++] = avgNormalVec[2];

                    // Points every corner of this coordinate in the group's faces at the group
                    // normal, scanning each face from its recorded start.
                    for (j = 0; j < count; j++) {

                        int faceStart = firstIndexes[group[j]];
                        for (int k = 0;
                             (faceStart + k) < indexArraySize && indexArray[faceStart + k] != -1;
                             k++)
                            if (indexArray[faceStart + k] == pointIdx)
                                normalIndexArray[faceStart + k] = normalIndex;
                    }
                }
            }
        }
        RobNormSet normSet = faceSet.normSet();
        if (normSet == null)
            return;
        // The count passed is the number of normals actually written, which may be below the
        // allocated capacity.
        normSet.setNormals(normalVec, elsInNrmVec / 3);

        if (null != normalIndexArray)
            faceSet.setNormalIndex(normalIndexArray, indexArraySize);
    }

    /**
     * Cosine of the angle between two unnormalized vectors; a zero-length vector gives 0/0 = NaN,
     * which fails the crease comparison, so its face joins no other face.
     */
    private static float cosAngle(float[] a, float[] b) {
        return Vec3f.dot(a, b) /
                (float) Math.sqrt(Vec3f.lengthSq(a) * Vec3f.lengthSq(b));
    }
}
