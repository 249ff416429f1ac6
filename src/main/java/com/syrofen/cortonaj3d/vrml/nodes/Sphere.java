/*
 * Builds a triangle-mesh sphere for the renderer by scaling one shared static vertex table by the
 * radius field. The static tables hold the vertices (which double as normals), the triangle index
 * lists, the texture coordinates and their indices, and every instance reads them. Each instance
 * keeps only its scaled coordinates and three render-object handles. composeGeometry creates those
 * handles lazily and is reached through validate; whenFieldChanged and whenRendererChanged clear
 * m_robCoord so that the next call rebuilds them. The getters expose the same arrays to other code
 * that queries the geometry.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.FaceSetNode;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

/**
 * VRML Sphere geometry node.
 */
public final class Sphere extends FaceSetNode implements Geometrical {
    /**
     * Defaults to 1.0. composeGeometry reads it once per rebuild and multiplies every vertex
     * component by it.
     */
    public final SFFloat radius = new SFFloat(3, 1.0f);

    /**
     * Per-instance x,y,z storage for 66 vertices; each rebuild overwrites it in full from m_base.
     */
    private final FloatArray m_coords = new FloatArray(66 * 3);

    // unit-sphere vertices, also used as the normals
    private static final FloatArray m_base = new FloatArray();
    /**
     * Triangles given as three vertex indices into m_base/m_coords, each followed by a -1 face
     * terminator.
     */
    private static final IntArray m_coordIndices = new IntArray();
    /**
     * Stored as u,v pairs, so size()/2 gives the number of texture points.
     */
    private static final FloatArray m_texCoords = new FloatArray();
    /**
     * Same three-indices-then-minus-one layout as m_coordIndices, with one entry per coordinate
     * index so each face corner gets its texture point.
     */
    private static final IntArray m_texCoordIndices = new IntArray();

    /**
     * A non-null value marks the geometry as built for the current renderer and radius;
     * composeGeometry tests only this handle.
     */
    private RobCoordSet m_robCoord;
    private RobNormSet m_robNorm;
    private RobTexCoordSet m_robTexCoord;

    static {
        // Fills the shared tables once at class load; this class only reads them afterwards.
        m_base.attach(new float[]{0,1,0,0,-1,0,0,0,-1,0,0,1,-1,0,0,1,0,0,-.70709f,0,-.70709f,0,.70709f,-.70709f,-.70709f,.70709f,0,-.38266f,0,-.92386f,0,.38266f,-.92386f,-.40823f,.40823f,-.81647f,-.92386f,0,-.38266f,-.81647f,.40823f,-.40823f,-.92386f,.38266f,0,-.40823f,.81647f,-.40823f,0,.92386f,-.38266f,-.38266f,.92386f,0,-.70709f,0,.70709f,0,.70709f,.70709f,-.92386f,0,.38266f,-.81647f,.40823f,.40823f,-.38266f,0,.92386f,-.40823f,.40823f,.81647f,0,.38266f,.92386f,-.40823f,.81647f,.40823f,0,.92386f,.38266f,.70709f,0,.70709f,.70709f,.70709f,0,.38266f,0,.92386f,.40823f,.40823f,.81647f,.92386f,0,.38266f,.81647f,.40823f,.40823f,.92386f,.38266f,0,.40823f,.81647f,.40823f,.38266f,.92386f,0,.70709f,0,-.70709f,.92386f,0,-.38266f,.81647f,.40823f,-.40823f,.38266f,0,-.92386f,.40823f,.40823f,-.81647f,.40823f,.81647f,-.40823f,0,-.70709f,-.70709f,-.70709f,-.70709f,0,0,-.38266f,-.92386f,-.40823f,-.40823f,-.81647f,0,-.92386f,-.38266f,-.40823f,-.81647f,-.40823f,-.38266f,-.92386f,0,-.81647f,-.40823f,-.40823f,-.92386f,-.38266f,0,0,-.70709f,.70709f,-.81647f,-.40823f,.40823f,-.40823f,-.81647f,.40823f,0,-.92386f,.38266f,-.40823f,-.40823f,.81647f,0,-.38266f,.92386f,.70709f,-.70709f,0,.40823f,-.40823f,.81647f,.40823f,-.81647f,.40823f,.38266f,-.92386f,0,.81647f,-.40823f,.40823f,.92386f,-.38266f,0,.81647f,-.40823f,-.40823f,.40823f,-.81647f,-.40823f,.40823f,-.40823f,-.81647f});
        m_coordIndices.attach(new int[]{2,9,10,-1,9,6,11,-1,10,9,11,-1,10,11,7,-1,6,12,13,-1,12,4,14,-1,13,12,14,-1,13,14,8,-1,7,11,15,-1,11,6,13,-1,15,11,13,-1,15,13,8,-1,7,15,16,-1,15,8,17,-1,16,15,17,-1,16,17,0,-1,4,20,14,-1,20,18,21,-1,14,20,21,-1,14,21,8,-1,18,22,23,-1,22,3,24,-1,23,22,24,-1,23,24,19,-1,8,21,25,-1,21,18,23,-1,25,21,23,-1,25,23,19,-1,8,25,17,-1,25,19,26,-1,17,25,26,-1,17,26,0,-1,3,29,24,-1,29,27,30,-1,24,29,30,-1,24,30,19,-1,27,31,32,-1,31,5,33,-1,32,31,33,-1,32,33,28,-1,19,30,34,-1,30,27,32,-1,34,30,32,-1,34,32,28,-1,19,34,26,-1,34,28,35,-1,26,34,35,-1,26,35,0,-1,5,37,33,-1,37,36,38,-1,33,37,38,-1,33,38,28,-1,36,39,40,-1,39,2,10,-1,40,39,10,-1,40,10,7,-1,28,38,41,-1,38,36,40,-1,41,38,40,-1,41,40,7,-1,28,41,35,-1,41,7,16,-1,35,41,16,-1,35,16,0,-1,2,44,9,-1,44,42,45,-1,9,44,45,-1,9,45,6,-1,42,46,47,-1,46,1,48,-1,47,46,48,-1,47,48,43,-1,6,45,49,-1,45,42,47,-1,49,45,47,-1,49,47,43,-1,6,49,12,-1,49,43,50,-1,12,49,50,-1,12,50,4,-1,4,50,20,-1,50,43,52,-1,20,50,52,-1,20,52,18,-1,43,48,53,-1,48,1,54,-1,53,48,54,-1,53,54,51,-1,18,52,55,-1,52,43,53,-1,55,52,53,-1,55,53,51,-1,18,55,22,-1,55,51,56,-1,22,55,56,-1,22,56,3,-1,3,56,29,-1,56,51,58,-1,29,56,58,-1,29,58,27,-1,51,54,59,-1,54,1,60,-1,59,54,60,-1,59,60,57,-1,27,58,61,-1,58,51,59,-1,61,58,59,-1,61,59,57,-1,27,61,31,-1,61,57,62,-1,31,61,62,-1,31,62,5,-1,5,62,37,-1,62,57,63,-1,37,62,63,-1,37,63,36,-1,57,60,64,-1,60,1,46,-1,64,60,46,-1,64,46,42,-1,36,63,65,-1,63,57,64,-1,65,63,64,-1,65,64,42,-1,36,65,39,-1,65,42,44,-1,39,65,44,-1,39,44,2,-1}); 
        m_texCoords.attach(new float[]{0.125f,1.0f,0.375f,1.0f,0.625f,1.0f,0.875f,1.0f,0.125f,0.0f,0.375f,0.0f,0.625f,0.0f,0.875f,0.0f,0.0f,0.5f,0.25f,0.5f,0.5f,0.5f,0.75f,0.5f,1.0f,0.5f,0.125f,0.5f,0.0f,0.75f,0.25f,0.75f,0.0625f,0.5f,0.0f,0.625f,0.08334f,0.625f,0.1875f,0.5f,0.16666f,0.625f,0.25f,0.625f,0.125f,0.75f,0.0f,0.875f,0.25f,0.875f,0.375f,0.5f,0.5f,0.75f,0.3125f,0.5f,0.33334f,0.625f,0.4375f,0.5f,0.41666f,0.625f,0.5f,0.625f,0.375f,0.75f,0.5f,0.875f,0.625f,0.5f,0.75f,0.75f,0.5625f,0.5f,0.58334f,0.625f,0.6875f,0.5f,0.66666f,0.625f,0.75f,0.625f,0.625f,0.75f,0.75f,0.875f,0.875f,0.5f,1.0f,0.75f,0.8125f,0.5f,0.83334f,0.625f,0.9375f,0.5f,0.91666f,0.625f,1.0f,0.625f,0.875f,0.75f,1.0f,0.875f,0.0f,0.25f,0.25f,0.25f,0.0f,0.375f,0.08334f,0.375f,0.0f,0.125f,0.125f,0.25f,0.25f,0.125f,0.16666f,0.375f,0.25f,0.375f,0.5f,0.25f,0.33334f,0.375f,0.375f,0.25f,0.5f,0.125f,0.41666f,0.375f,0.5f,0.375f,0.75f,0.25f,0.58334f,0.375f,0.625f,0.25f,0.75f,0.125f,0.66666f,0.375f,0.75f,0.375f,1.0f,0.25f,0.83334f,0.375f,0.875f,0.25f,1.0f,0.125f,0.91666f,0.375f,1.0f,0.375f});
        m_texCoordIndices.attach(new int[]{8,16,17,-1,16,13,18,-1,17,16,18,-1,17,18,14,-1,13,19,20,-1,19,9,21,-1,20,19,21,-1,20,21,15,-1,14,18,22,-1,18,13,20,-1,22,18,20,-1,22,20,15,-1,14,22,23,-1,22,15,24,-1,23,22,24,-1,23,24,0,-1,9,27,21,-1,27,25,28,-1,21,27,28,-1,21,28,15,-1,25,29,30,-1,29,10,31,-1,30,29,31,-1,30,31,26,-1,15,28,32,-1,28,25,30,-1,32,28,30,-1,32,30,26,-1,15,32,24,-1,32,26,33,-1,24,32,33,-1,24,33,1,-1,10,36,31,-1,36,34,37,-1,31,36,37,-1,31,37,26,-1,34,38,39,-1,38,11,40,-1,39,38,40,-1,39,40,35,-1,26,37,41,-1,37,34,39,-1,41,37,39,-1,41,39,35,-1,26,41,33,-1,41,35,42,-1,33,41,42,-1,33,42,2,-1,11,45,40,-1,45,43,46,-1,40,45,46,-1,40,46,35,-1,43,47,48,-1,47,12,49,-1,48,47,49,-1,48,49,44,-1,35,46,50,-1,46,43,48,-1,50,46,48,-1,50,48,44,-1,35,50,42,-1,50,44,51,-1,42,50,51,-1,42,51,3,-1,8,54,16,-1,54,52,55,-1,16,54,55,-1,16,55,13,-1,52,56,57,-1,56,4,58,-1,57,56,58,-1,57,58,53,-1,13,55,59,-1,55,52,57,-1,59,55,57,-1,59,57,53,-1,13,59,19,-1,59,53,60,-1,19,59,60,-1,19,60,9,-1,9,60,27,-1,60,53,62,-1,27,60,62,-1,27,62,25,-1,53,58,63,-1,58,5,64,-1,63,58,64,-1,63,64,61,-1,25,62,65,-1,62,53,63,-1,65,62,63,-1,65,63,61,-1,25,65,29,-1,65,61,66,-1,29,65,66,-1,29,66,10,-1,10,66,36,-1,66,61,68,-1,36,66,68,-1,36,68,34,-1,61,64,69,-1,64,6,70,-1,69,64,70,-1,69,70,67,-1,34,68,71,-1,68,61,69,-1,71,68,69,-1,71,69,67,-1,34,71,38,-1,71,67,72,-1,38,71,72,-1,38,72,11,-1,11,72,45,-1,72,67,74,-1,45,72,74,-1,45,74,43,-1,67,70,75,-1,70,7,76,-1,75,70,76,-1,75,76,73,-1,43,74,77,-1,74,67,75,-1,77,74,75,-1,77,75,73,-1,43,77,47,-1,77,73,78,-1,47,77,78,-1,47,78,12,-1});
    }

    /**
     * Static, so all Sphere instances share the one type info, and each initFixedTypeInfo call
     * replaces it.
     */
    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }
    
    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Sphere(Context context) {
        super(context);
    }

    @Override
    public void whenFieldChanged(Field field) {
        // radius is the only field this node exposes, so any change can move every vertex.
        // Clearing just m_robCoord is enough, because composeGeometry checks only it and then
        // recreates all three handles.
        m_robCoord = null;
        setNeedRedraw();
        super.whenFieldChanged(field);
    }

    @Override
    public void whenRendererChanged() {
        super.whenRendererChanged();

        // The handles came from the previous renderer's kit, so dropping them makes
        // composeGeometry build new ones from the current kit.
        if (null != m_robCoord) {
            m_robCoord = null;
            m_robTexCoord = null;
            m_robNorm = null;
        }
    }

    @Override
    public boolean composeGeometry() {
        // The render objects are built once per renderer and radius. While m_robCoord is set,
        // later calls reuse them.
        if (null != m_robCoord) {
            return true;
        }
        // All three render objects are taken from the current renderer's kit, which ties them to
        // that renderer.
        RenderKit workshop = getRenderWorkshop();
        m_robCoord = workshop.newCoordSet3D();
        m_robTexCoord = workshop.newTexCoordSet();
        m_robNorm = workshop.newNormSet();
        
        m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);
        // The unit vertices serve directly as normals; they are handed over before scaling, and
        // the radius never changes them.
        m_robNorm.setNormals(m_base.data(), m_base.size() / 3);
        
        int count = 66 * 3;
        // Resizing makes size() equal count, so the later size()/3 yields 66 vertices whatever the
        // array held before.
        m_coords.resize(count);
        float[] base = m_base.data();
        float[] coords = m_coords.data();
        final float r = radius.value();
        // Scales component by component, e.g. with radius 2 a base value of 0.5 becomes 1.0 and a
        // base value of -1 becomes -2.
        for (int i = 0; i < count; i++) {
            coords[i] = base[i] * r;
        }
        
        // Checks the scaled coordinates against the index list before anything is handed to the
        // face set; on failure it returns false without setting the coordinates or the face set.
        if (!validateFaceSet(m_coords, m_coordIndices)) {
            return false;
        }
        m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);

        // The node's render object is expected to be a face set; the coordinate, texture and
        // normal sets are all attached to it.
        RobFaceSet rob = (RobFaceSet)getRobThing();
        rob.setCoordSet(m_robCoord);
        rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
        rob.setTexCoordSet(m_robTexCoord);
        rob.setTexCoordIndex(m_texCoordIndices.data(), m_texCoordIndices.size());
        rob.setNormSet(m_robNorm);
        rob.setHints(7);
        return true;
    }

    @Override
    public FloatArray getCoords() {
        // Holds the coordinates scaled by the radius read at the last composeGeometry, not
        // necessarily the current radius.
        return m_coords;
    }

    @Override
    public IntArray getCoordIndices() {
        return m_coordIndices;
    }

    @Override
    public FloatArray getTexCoords() {
        return m_texCoords;
    }

    @Override
    public IntArray getTexCoordIndices() {
        return m_texCoordIndices;
    }

    @Override
    public FloatArray getNormals() {
        // Returns the shared unit table, whose entries line up one-to-one with the vertices.
        return m_base;
    }

    @Override
    public IntArray getNormalIndices() {
        // No separate normal index list is supplied.
        return null;
    }

    @Override
    public FloatArray getColors() {
        return null;  // no colors
    }

    @Override
    public IntArray getColorIndices() {
        return null;  // no colors
    }

    @Override
    public boolean isCCW() {
        return true;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public boolean is2D() {
        return false;
    }

    @Override
    public boolean isNPV() {
        return true;
    }

    @Override
    public boolean isCPV() {
        return true;
    }

    @Override
    public float getCreaseAngle() {
        // A crease angle of 0 is reported alongside the normals supplied in m_base.
        return 0;
    }

    @Override
    public Field field(String name) {
        // Only the name "radius" resolves to a field; any other name, including null, gives null.
        return "radius".equals(name) ? radius : null;
    }

    @Override
    public void validate() {
        super.validate();
        // The boolean result is ignored, so a failed validation is not reported from here.
        composeGeometry();
    }  

}
