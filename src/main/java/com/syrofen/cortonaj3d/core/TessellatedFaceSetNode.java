/*
 * Builds a rasterizer face set from a tessellated copy of a node's geometry. performTessellation
 * runs a Tessellator over the node and, on success, wraps its output in RealGeometry. RealGeometry
 * creates renderer coordinate, texture-coordinate, normal and color sets, and update pushes them
 * with their index arrays into the node's rob face set. The result stays cached in m_realGeometry
 * until the next tessellation or resetFaceset clears it, and subclasses read it through
 * wasTessellated and getTessellatedGeometry.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.tessellator.Tessellator;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;

/**
 * Face set node whose geometry is tessellated before it is passed to the rasterizer.
 * 
 */
public abstract class TessellatedFaceSetNode extends FaceSetNode {

    /**
     * Holds tessellated geometry data and the matching
     * rasterizer objects.
     *
     */
    public static final class RealGeometry {

        /**
         * Each data array from the tessellator is kept next to the renderer set built from it; the
         * rob fields for texture coordinates, normals and colors are null when their data is
         * absent.
         */
        private final FloatArray coords;
        private final IntArray coordIndices;
        private final RobCoordSet robCoords;
        private final FloatArray texCoords;
        private final IntArray texCoordIndices;
        private final RobTexCoordSet robTexCoords;
        private final FloatArray normals;
        private final IntArray normalIndices;
        private final RobNormSet robNormals;
        private final FloatArray colors;
        private final IntArray colorIndices;
        private final RobColorSet robColors;

        /**
         * Copy tessellated geometry and create the rasterizer sets for it.
         *
         * @param g source geometry
         * @param workshop render workshop
         */
        public RealGeometry(Geometry g, RenderKit workshop) {

            coords = g.getCoords();
            coordIndices = g.getCoordIndices();
            robCoords = workshop.newCoordSet3D();
            // Coordinates are packed as x,y,z triples, so the vertex count passed is size / 3; for
            // example, 12 floats give 4 vertices.
            robCoords.setCoords(coords.data(), coords.size() / 3);

            texCoords = g.getTexCoords();
            texCoordIndices = g.getTexCoordIndices();
            // Texture coordinates are u,v pairs, hence size / 2 below; an empty array gives no
            // renderer set.
            if (!texCoords.isEmpty()) {
                robTexCoords = workshop.newTexCoordSet();
                robTexCoords.setTexCoords(texCoords.data(), texCoords.size() / 2);
            } else {
                robTexCoords = null;
            }

            normals = g.getNormals();
            normalIndices = g.getNormalIndices();
            // Normals may be null or empty, and either way robNormals stays null. Colors below
            // follow the same rule with r,g,b triples.
            if (normals != null && !normals.isEmpty()) {
                robNormals = workshop.newNormSet();
                robNormals.setNormals(normals.data(), normals.size() / 3);
            } else {
                robNormals = null;
            }

            colors = g.getColors();
            colorIndices = g.getColorIndices();
            if (colors != null && !colors.isEmpty()) {
                robColors = workshop.newColorSet();
                robColors.setColors(colors.data(), colors.size() / 3);
            } else {
                robColors = null;
            }
        }

        /**
         * Put the tessellated representation into a rasterizer face set.
         *
         * @param robGeom the rasterizer face set
        */
        public void update(RobGeometry robGeom) {
            RobFaceSet rob = (RobFaceSet) robGeom;

            rob.setCoordSet(robCoords);
            rob.setCoordIndex(coordIndices.data(), coordIndices.size());

            // robTexCoords can be null here, yet the texture index array is still passed with its
            // own size.
            rob.setTexCoordSet(robTexCoords);
            rob.setTexCoordIndex(texCoordIndices.data(), texCoordIndices.size());

            // When a set is missing, passing null with a zero count clears any normals or colors
            // the face set kept from an earlier tessellation.
            if (robNormals != null) {
                rob.setNormSet(robNormals);
                rob.setNormalIndex(normalIndices.data(), normalIndices.size());
            } else {
                rob.setNormSet(null);
                rob.setNormalIndex(null, 0);
            }

            if (robColors != null) {
                rob.setColorSet(robColors);
                rob.setColorIndex(colorIndices.data(), colorIndices.size());
            } else {
                rob.setColorSet(null);
                rob.setColorIndex(null, 0);
            }
        }

        public FloatArray getCoords()
        {
            return coords;
        }

        public IntArray getCoordIndices()
        {
            return coordIndices;
        }

        public FloatArray getTexCoords()
        {
            return texCoords;
        }

        public IntArray getTexCoordIndices()
        {
            return texCoordIndices;
        }

        public FloatArray getNormals() 
        {
            return normals;
        }

        public IntArray getNormalIndices() {
            return normalIndices;
        }

        public FloatArray getColors()
        {
            return colors;
        }

        public IntArray getColorIndices()
        {
            return colorIndices;
        }
    }

    private RealGeometry m_realGeometry = null;

    public TessellatedFaceSetNode(Context context) {
        super(context);
    }

    protected final  boolean wasTessellated() {
        return m_realGeometry != null;
    }
    protected final RealGeometry getTessellatedGeometry() {
        return m_realGeometry;
    }

    protected final boolean performTessellation() {

        Tessellator tess = new Tessellator();
        // The cache is dropped before tessellating, so a failed run leaves wasTessellated false
        // instead of keeping the previous result.
        m_realGeometry = null;
        if (!tess.tessellate(this)) {
            return false;
        }

        // The Tessellator itself serves as the Geometry source. Its output is then bound at once
        // to this node's rob face set.
        m_realGeometry = new RealGeometry(tess, getRenderWorkshop());
        m_realGeometry.update(getRobThing());

        return true;
    }

    @Override
    public void resetFaceset() {
        // The cache is cleared before the superclass reset, so the next performTessellation builds
        // fresh renderer sets.
        m_realGeometry = null;
        super.resetFaceset();
    }

    @Override
    public abstract Field field(String name);
}
