package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;

/**
 * Each renderable instance should support this interface
 */
public interface Geometry
{
    // Geometry type constants 
    public static final int FaceSet = 0;
    /**
     * Only one geometry type constant holds per node; see getGeometryType.
     */
    public static final int LineSet = 1;
    public static final int PointSet = 2;
    
    /**    
     * Return geometry data exposed by PROTO fields
     */
    public int getGeometryType();
    
    /**
     * Coordinate and attribute arrays; the index arrays select entries from the matching value
     * arrays.
     */
    public FloatArray getCoords();
    public IntArray getCoordIndices();
    public FloatArray getTexCoords();
    public IntArray getTexCoordIndices();
    public FloatArray getNormals();
    public IntArray getNormalIndices();    
    public FloatArray getColors();
    public IntArray getColorIndices();
        
    // Geometry properties
    public boolean isCCW();
    /**
     * Flags for solid, 2D, normal per vertex and color per vertex, matching the usual VRML field
     * names.
     */
    public boolean isSolid();
    public boolean is2D();    
    public boolean isNPV();
    public boolean isCPV();
    
    // Bounding box
    public float[] getBoundingBox();
}
