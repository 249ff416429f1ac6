/*
 * Computes an axis-aligned bounding box of the geometry met during a scene traversal: each vertex
 * is moved by the current traversal position and widens per-axis min and max arrays, which the
 * BoundBox getters then read. The box keeps growing across every geometry processed by the same
 * object.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.api.BoundBox;
import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;

public class Bounder extends GeometryTraversalState implements BoundBox {
  private static final float[] ZERO_MINMAX = {0,0,0};
  /**
   * Starts inverted, min at the largest float and max at the smallest, so the first point sets
   * both ends and min[0] <= max[0] means at least one point was added.
   */
  private final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
  private final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
  
  public Bounder() {
    super(0);
  }
  
  @Override
  protected boolean isSkippedNode(Node node) {
    return false;
  }  
  
  /**
   * Left empty; points are placed with the position from getCurrentPos instead.
   */
  @Override
  public void pushTransform(float[] transform)
  {
  }
  
  @Override
  public void popTransform()
  {
  }
  
  @Override
  public void processGeometry(Geometry geometry) {
    FloatArray coordArray = geometry.getCoords();
    if(coordArray == null || coordArray.isEmpty())
      return;
    
    final float[] coord = coordArray.data();
    final boolean is3d = !geometry.is2D();
    final int dimension = is3d ? 3 : 2;
        
    final float[] pt = new float[3];
    float[] pos = getCurrentPos();
        
    // Indexed geometry adds only the vertices its indices reference, skipping negative indices.
    // Index n starts at coord[n * dimension], so index 4 of 2D data reads coord[8] and coord[9],
    // with z set to 0.
    IntArray indexArray = geometry.getCoordIndices();
    if(indexArray != null) {
      final int []indices = indexArray.data();
      int indexCount = indexArray.size();

      // Snapshot so an index past the end of the coordinates discards this geometry's whole
      // contribution instead of leaving the box partly widened.
      final float []oldMin = min.clone();
      final float []oldMax = max.clone();
      
      try {
        for(int i = 0; i < indexCount; i++) {
          if(indices[i] >= 0) {
            int j = indices[i] * dimension;
            pt[0] = coord[j];
            pt[1] = coord[j + 1];
            pt[2] = is3d ? coord[j + 2] : 0;
            Pos.pntToBas(pos, pt);
            for(int k = 0; k < 3; k++) {
              if(min[k] > pt[k])    min[k] = pt[k];
              if(max[k] < pt[k])    max[k] = pt[k];
            }
          }
        }
      } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
        Vec3f.copy(oldMin, min);
        Vec3f.copy(oldMax, max);
      }
    }
    else if(geometry.getGeometryType() == Geometry.PointSet) {
        int coordCount = coordArray.size();
        
        for(int i = 0; i < coordCount; i += dimension) {
          pt[0] = coord[i];
          pt[1] = coord[i + 1];
          pt[2] = is3d ? coord[i + 2] : 0;
          Pos.pntToBas(pos, pt);
          for(int k = 0; k < 3; k++) {
            if(min[k] > pt[k])    min[k] = pt[k];
            if(max[k] < pt[k])    max[k] = pt[k];
          }
        }
    }
  }

  @Override
  public final float[] getBBMin() {
    // Checking x alone suffices because each point updates all three axes together; an empty box
    // reports zeros.
    if(min[0] <= max[0])
      return min.clone();
    return ZERO_MINMAX.clone();
  }  
  @Override
  public final float[] getBBMax() {
    if(min[0] <= max[0])
      return max.clone();
    return ZERO_MINMAX.clone();
  }  
  @Override
  public final float[] getBBCenter() {
    float[] value = new float[3];
    getBBCenter(value);
    return value;
  }  
  @Override
  public final float[] getBBSize() {
    float[] value = new float[3];
    getBBSize(value);
    return value;
  }
  
  public final void getBBCenter(float[] value) {
    // Midpoint per axis: min (0,-2,1) and max (4,2,3) give center (2,0,2) and size (4,4,2). Unlike
    // getBBMin, neither this nor getBBSize checks for an empty box.
    value[0] = (min[0] + max[0])/2;
    value[1] = (min[1] + max[1])/2;
    value[2] = (min[2] + max[2])/2;
  }  
  public final void getBBSize(float[] value) {
    value[0] = max[0] - min[0];
    value[1] = max[1] - min[1];
    value[2] = max[2] - min[2];
  }
}
