/*
 * Holds the results of a pick: ray origin and direction, hit coordinate, normal and texture
 * coordinate, the node path, the layer and the pointer position. All arrays are final, so callers
 * fill them in place rather than replacing them.
 */
package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.core.Layer;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.util.ArrayT;

public class PickInfo {
    public final float[] from = new float[3];
    public final float[] dir = new float[3];
    public final float[] coord = new float[3];
    public final float[] normal = new float[3];
    public final float[] texCoord = new float[2];

    public final float[] worldPos = new float[12];
    
    public final ArrayT<Node> path = new ArrayT<Node>();
    public Layer layer = null;
    public final int []pointer = new int[2];  // click coord
}
