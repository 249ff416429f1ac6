/*
 * Builds a connected triangle and line mesh from flat coordinate and index lists, and derives from
 * it what is needed to draw 2D line output of 3D geometry. Vertices keep singly linked fans of the
 * edges and triangles that touch them, and triangles sharing a vertex pair share one Edge, which
 * lets later passes walk neighbourhoods. Call setCoords first, then setIndices or setLineIndices:
 * those only link to vertices already present and rebuild a bounding sphere as they go. The
 * renderer then calls reject to cull by that sphere, and generateNormals to compute per-corner
 * smooth normals and the edge-end tangents derived from them.
 */
package com.syrofen.cortonaj3d.drawing2d;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;

public class Mesh {
   /**
    * One mesh point; pnt is a private copy of the three source floats, and the fan fields head
    * linked lists threaded through the bonds of edges and triangles that use this vertex.
    */
   static final class Vertex {
      float[] pnt = new float[3];
      Triangle triangleFan;
      Edge edgeFan;
      
      // internal
      float[] cam = new float[3];
      float[] prj = new float[3];
      int clipFlags;

      /**
       * Copies points[offset..offset+2], so offset + 3 must not exceed the array length.
       */
      Vertex(float[] points, int offset) {
         System.arraycopy(points, offset, pnt, 0, 3);
      }

      /**
       * Walks v1's edge fan and returns the first edge whose other bond is v2, or null; the result
       * does not depend on argument order, since either vertex's fan holds every edge between
       * them.
       */
      static Edge getAdjacentEdge(Vertex v1, Vertex v2) {
         for (Edge e = v1.edgeFan; e != null; e = e.nextFanEdge(v1)) {
            if (e.bondIndex(v2) >= 0) {
               return e;
            }
         }
         return null;
      }
   }
   
   
   /**
    * Segment between two vertices, shared by up to two triangles; triangleNum counts how many of
    * triangle[] are filled and is advanced by Triangle.setEdge.
    */
   static final class Edge {
      public static final int Smooth = 0;
      public static final int Rib    = 1;
      public static final int Broken = 2;
      
      static final class Bond {
         Vertex vertex;
         /**
          * Next edge in this bond vertex's edge fan, so one Edge sits in two fans, one per end.
          */
         Edge nextInFan;
         float[] tan = new float[3]; // internal
      }
      
      Bond[] bond = new Bond[2];
      Triangle[] triangle = new Triangle[2];
      
      int type;
      int triangleNum;
      
      // internal
      boolean isRejected;
      boolean isContour;

      Edge(Vertex v0, Vertex v1) {
         setVertex(0, v0);
         setVertex(1, v1);
      }
      
      /**
       * True when the two edges share an endpoint that is not null.
       */
      final boolean isAdjacentEdge(Edge e) {
         if (bond[0].vertex == e.bond[0].vertex || bond[0].vertex == e.bond[1].vertex) {
            return bond[0].vertex != null;
         }
         if (bond[1].vertex == e.bond[0].vertex || bond[1].vertex == e.bond[1].vertex) {
            return bond[1].vertex != null;
         }
         return false;
      }
      
      final boolean isAdjacentTriangle(Triangle t) {
         if (bond[0].vertex == t.bond[0].vertex || bond[0].vertex == t.bond[1].vertex || bond[0].vertex == t.bond[2].vertex) {
            return bond[0].vertex != null;
         }
         if (bond[1].vertex == t.bond[0].vertex || bond[1].vertex == t.bond[1].vertex || bond[1].vertex == t.bond[2].vertex) {
            return bond[0].vertex != null;
         }
         return false;
      }

      final int bondIndex(Vertex v) {
         if (bond[0].vertex == v) {
            return 0;
         }
         if (bond[1].vertex == v) {
            return 1;
         }
         return -1;
      }
      
      /**
       * v must be an endpoint; otherwise bondIndex gives -1 and the array access throws.
       */
      final Edge nextFanEdge(Vertex v) {
         return bond[bondIndex(v)].nextInFan;
      }
      
      final Vertex secondVertex(Vertex v) {
         if (v == bond[0].vertex) {
            return bond[1].vertex;
         }
         if (v == bond[1].vertex) {
            return bond[0].vertex;
         }
         return null;
      }
      
      /**
       * Only edges with exactly two triangles can become Rib or Broken; boundary and line edges
       * stay Smooth.
       */
      final void setEdgeType(double crease_cos) {
         type = Smooth;
         if (triangleNum != 2) {
            return;
         }
         
         int i;
         int j;
         // Finds this edge's slot in each triangle; if slots 0 and 1 miss, the loop leaves the
         // index at 2, which is the only slot left.
         for (i = 0; i < 2; ++i) {
            if (triangle[0].edge[i] == this) {
               break;
            }
         }
         for (j = 0; j < 2; ++j) {
            if (triangle[1].edge[j] == this) {
               break;
            }
         }
         
         // Edge k of a triangle runs from bond (k+1)%3 to (k+2)%3, so equal start vertices mean
         // both triangles run along the shared edge in the same direction, i.e. their windings
         // disagree.
         if (triangle[0].bond[(i + 1) % 3].vertex == triangle[1].bond[(j + 1) % 3].vertex) {
            type = Broken;
         } else if (crease_cos >= Vec3f.dot(triangle[0].normal, triangle[1].normal) + 1.1920929e-07F) {
            type = Rib;
         }
      }
      
      /**
       * Rejected when both ends share a set clip-flag bit; contour state is cleared for the
       * renderer to set again.
       */
      final void reject() {
         isContour = false;
         isRejected = (bond[0].vertex.clipFlags & bond[1].vertex.clipFlags) != 0;
      }
      
      /**
       * Computes, at each end, a unit tangent pointing along the edge and lying in the surface,
       * using the per-corner normals from Mesh.generateNormals, so it must run after them.
       */
      final void generateTangents() {
         float[] n0 = new float[3];
         float[] n1 = new float[3];
         for (int i = 0; i < 2; ++i) {
            float[] v = new float[3];
            Bond b0 = bond[i];
            Bond b1 = bond[1 - i];
            Vec3f.copy(Vec3f.zero, b0.tan);
            Vec3f.subtract(b1.vertex.pnt, b0.vertex.pnt, v);
            // A zero-length edge leaves a zero tangent at both ends.
            if (Vec3f.isZero(v)) {
               continue;
            }
            // Line edges have no surface, so the tangent is just the edge direction.
            if (triangleNum <= 0) {
               Vec3f.normalize(v, b0.tan);
               continue;
            }
            Triangle t0 = triangle[0];
            Vec3f.multiply(t0.bond[t0.bondIndex(b0.vertex)].normal, -1, n0);
            boolean isCycle = false;
            // On a crease the cross product of the two corner normals runs along the crease line;
            // it is flipped to point toward the other end. Parallel normals give zero and fall
            // through to the projection.
            if (triangleNum == 2 && type == Rib) {
               Triangle t1 = triangle[1];
               Vec3f.multiply(t1.bond[t1.bondIndex(b0.vertex)].normal, -1, n1);
               Vec3f.cross(n0, n1, b0.tan);
               isCycle = !Vec3f.isZero(b0.tan);
               if (isCycle) {
                  if (Vec3f.dot(b0.tan, v) < 0) {
                     Vec3f.multiply(b0.tan, -1);
                  }
                  Vec3f.normalize(b0.tan);
               }
            }
            // (n0 x v) x n0 is the part of v perpendicular to n0; for example n0 = (0,0,-1), v =
            // (1,0,1) gives (0,-1,0) then (1,0,0). If v is parallel to n0 the edge direction is
            // used.
            if (!isCycle) {
               float[] bt = new float[3];
               Vec3f.cross(n0, v, bt);
               Vec3f.cross(bt, n0, b0.tan);
               if (Vec3f.isZero(b0.tan)) {
                  Vec3f.normalize(v, b0.tan);
               } else {
                  Vec3f.normalize(b0.tan);
               }
            }
         }
      }
      
      /**
       * Pushes this edge onto the front of v's edge fan, so the fan lists the newest edge first.
       */
      private void setVertex(int index, Vertex v) {
         Bond b = new Bond();
         b.vertex = v;
         b.nextInFan = v.edgeFan;
         v.edgeFan = this;
         bond[index] = b;
      }
   }
   
   /**
    * Face with three corner bonds; bond k's normal is the smoothed per-corner normal, and edge k
    * is the edge opposite vertex k.
    */
   static class Triangle {
      private interface IndexSelector {
         int next(int index);
      }

      static final class Bond {
         Vertex vertex;
         Triangle nextInFan; // internal
         float[] normal = new float[3];
      }
      
      Bond[] bond = new Bond[3];
      Edge[] edge = new Edge[3];
      float[] normal = new float[3];
      /**
       * Length of the unnormalized cross product, i.e. twice the geometric area, used as a weight
       * when averaging normals.
       */
      double area;
      boolean isRejected;
      boolean isBack;
      boolean isProcessed;
      
      Triangle(Vertex v0, Vertex v1, Vertex v2) {
         setVertex(0, v0);
         setVertex(1, v1);
         setVertex(2, v2);
      }
      
      final void resetBondNormals() {
         Vec3f.copy(Vec3f.zero, bond[0].normal);
         Vec3f.copy(Vec3f.zero, bond[1].normal);
         Vec3f.copy(Vec3f.zero, bond[2].normal);
      }
      
      /**
       * Also registers this triangle on the edge; an edge holds at most two, which Mesh.newEdge
       * keeps true by creating a fresh edge once two are attached.
       */
      final void setEdge(int index, Edge e) {
         edge[index] = e;
         e.triangle[e.triangleNum++] = this;
      }
      
      final int bondIndex(Vertex v) {
         if (bond[0].vertex == v) {
            return 0;
         }
         if (bond[1].vertex == v) {
            return 1;
         }
         if (bond[2].vertex == v) {
            return 2;
         }
         return -1;
      }
      
      /**
       * Cyclic index steps; applied to the index of a vertex they give the two edges that touch
       * that vertex.
       */
      private static IndexSelector nextTriangleIndex = new IndexSelector() {
         @Override public int next(int idx) {
            switch (idx) {
            case 0: return 1;
            case 1: return 2;
            case 2: return 0;
            default:
               return -1;
            }
         }
      };
      
      private static IndexSelector prevTriangleIndex = new IndexSelector() {
         @Override public int next(int idx) {
            switch (idx) {
            case 0: return 2;
            case 1: return 0;
            case 2: return 1;
            default:
               return -1;
            }
         }
      };
      
      final Triangle prevSameNormalTriangle(Vertex v) {
         return adjacentSameNormalTriangle(v, prevTriangleIndex);
      }
      
      final Triangle nextSameNormalTriangle(Vertex v) {
         return adjacentSameNormalTriangle(v, nextTriangleIndex);
      }
      
      final Triangle nextFanTriangle(Vertex v) {
         return bond[bondIndex(v)].nextInFan;
      }
      
      /**
       * Returns the neighbour across one of the two edges at v, but only across a non-Rib edge
       * with two triangles and only if the neighbour is not yet processed; otherwise null.
       */
      private Triangle adjacentSameNormalTriangle(Vertex v, IndexSelector selector) {
         Edge e = edge[selector.next(bondIndex(v))];
         if (e.type != Edge.Rib && e.triangleNum >= 2) {
            Triangle adjacent;
            if (this == e.triangle[0]) {
               adjacent = e.triangle[1];
            } else if (this == e.triangle[1]) {
               adjacent = e.triangle[0];
            } else {
               return null;
            }
            return adjacent.isProcessed ? null : adjacent;
         }
         return null;
      }
      
      /**
       * Pushes this triangle onto the front of v's triangle fan.
       */
      private void setVertex(int i, Vertex v) {
         Bond b = bond[i] = new Bond();
         b.vertex = v;
         b.nextInFan = v.triangleFan;
         v.triangleFan = this;
      }
   }
   
   /**
    * Records which span of a shared polyline buffer this mesh wrote for one line type: begin takes
    * the buffer sizes before writing and end turns the sizes after into coordinate and count
    * totals.
    */
   private final class PolyPolylinePortion {
      int coordFirst;
      int tangentFirst;
      int countFirst;
      int coordNum;
      int countNum;
      
      final void begin(Renderer.PolyPolyline polyline) {
         coordFirst = polyline.coords.size();
         tangentFirst = polyline.tangents.size();
         countFirst = polyline.counts.size();
      }
      
      final void end(Renderer.PolyPolyline polyline) {
         coordNum = polyline.coords.size() - coordFirst;
         countNum = polyline.counts.size() - countFirst;
      }
   }
   
   // object fields
   private float[] m_pos    = new float[12];
   private float[] m_posInv = new float[12];
   private ArrayT<Vertex> m_vertices = new ArrayT<Vertex>();
   private ArrayT<Edge> m_edges = new ArrayT<Edge>();
   private ArrayT<Triangle>  m_triangles = new ArrayT<Triangle>();
   private float[] m_center = new float[3];
   /**
    * A negative radius means no bounding sphere yet; updateBounds seeds it with the first point.
    */
   private double m_radius = -1;
   /**
    * Cosine of the crease angle; 1 matches an angle of 0.
    */
   private double m_creaseCos = 1;
   private LineType m_contourLineType = LineType.LT_CONTOUR;
   private boolean m_isCCW = true;
   private boolean m_isSolid = true;
   private boolean m_isHidden = false;
   private boolean m_isExternalNormals = false;
   
   // internal
   private boolean m_isRejected = false;
   private boolean m_isInternalNormals = false;
   private float[] m_camPos = Pos.makeIdentity();
   /**
    * One portion per LineType value, indexed by the i passed to beginPolyLine and endPolyLine.
    */
   private PolyPolylinePortion[] m_polylinePortion = new PolyPolylinePortion[LineType.values().length];
   
   public Mesh() {
      for (int i = 0; i < m_polylinePortion.length; ++i) {
         m_polylinePortion[i] = new PolyPolylinePortion();
      }
   }
   
   /**
    * Replaces all vertices and drops the old topology; a null list leaves the mesh empty.
    */
   public final void setCoords(FloatArray points) {
      reset();
      if (points == null) {
         return;
      }
      m_vertices.reserve(points.size() / 3);
      for (int i = 0; i < points.size(); i += 3) {
         m_vertices.add(new Vertex(points.data(), i));
      }
   }

   public final void setIndices(IntArray indices) {
      // Triangles and edges are rebuilt, and vertex fan links from earlier calls are cleared
      // first.
      resetGeometry();
      if (indices == null || indices.isEmpty()) {
         return;
      }
      
      // Scans past the end so the last face ends even without a trailing negative index; each
      // negative index ends a face.
      for (int faceStart = 0, i = 0; i <= indices.size(); ++i) {
         if (i != indices.size() && indices.getAt(i) >= 0) {
            continue;
         }
         
         // Faces with fewer than three indices are skipped.
         if (i - faceStart >= 3) {
            int i0 = indices.getAt(faceStart);
            int i1 = indices.getAt(faceStart + 1);
            Vertex v0 = m_vertices.getAt(indices.getAt(faceStart));
            Vertex v1 = m_vertices.getAt(indices.getAt(faceStart + 1));
            
            // Fan triangulation around the face's first vertex: a face 0,1,2,3 yields (0,1,2) and
            // (0,2,3).
            for (int j = faceStart + 2; j < i; ++j) {
               int i2 = indices.getAt(j);
               // Triangles with repeated indices are skipped, and v1 is then not advanced, so the
               // fan goes on from the last vertex that was used.
               if (i0 != i1 && i1 != i2 && i2 != i0) {
                  Vertex v2 = m_vertices.getAt(indices.getAt(j));
                  Triangle t = newTriangle(v0, v1, v2);
                  m_triangles.add(t);
                  v1 = v2;
                  i1 = i2;
               }
            }
         }
         faceStart = i + 1;
      }
   }

   public final void setLineIndices(IntArray indices) {
      resetGeometry();
      if (indices == null || indices.isEmpty()) {
         return;
      }
      
      int[] index = indices.data();
      int index_num = indices.size();
      int vertex_num = m_vertices.size();
      int start_index = 0;
      for (int i = 0; i <= index_num; ++i) {
         // a polyline ends at a negative index or at the end of a list not terminated by one
         if (!(i < index_num && index[i] < 0 || i == index_num && index[i - 1] >= 0)) {
            continue;
         }
         // Each consecutive index pair in the polyline becomes an edge; pairs that repeat a vertex
         // or are out of range are dropped.
         for (int j = start_index + 1; j < i; ++j) {
            int a = index[j - 1];
            int b = index[j];
            if (a == b || a < 0 || b < 0 || a >= vertex_num || b >= vertex_num) {
               continue;
            }
            // newEdge reuses an existing edge between the same two vertices, so a segment listed
            // twice yields one edge.
            newEdge(m_vertices.getAt(a), m_vertices.getAt(b));
            updateBounds(m_vertices.getAt(a));
            updateBounds(m_vertices.getAt(b));
         }
         start_index = i + 1;
      }
   }
   
   /**
    * Face normals are negated in place rather than recomputed, and smoothed normals are marked
    * stale.
    */
   public final void setCCW(boolean ccw) {
      if (m_isCCW == ccw) {
         return;
      }
      m_isCCW = ccw;
      
      for (int i = 0; i < m_triangles.size(); ++i) {
         Triangle t = m_triangles.getAt(i);
         Vec3f.multiply(t.normal, -1);
      }
      
      m_isInternalNormals = false;
   }
   
   public final boolean isCCW() {
      return m_isCCW;
   }
   
   /**
    * Takes radians; every edge is reclassified and smoothed normals are marked stale.
    */
   public final void setCreaseAngle(float creaseAngle) {
      m_creaseCos = Math.cos(creaseAngle);
      for (int i = 0; i < m_edges.size(); ++i) {
         m_edges.getAt(i).setEdgeType(m_creaseCos);
      }
      m_isInternalNormals = false;
   }

   public final void setHidden(boolean hidden) {
      m_isHidden = hidden;
   }
   
   public final boolean isHidden() {
      return m_isHidden;
   }
   
   public final void setContourLineType(LineType lineType) {
      m_contourLineType = lineType;
   }
   
   public final LineType contourLineType() {
      return m_contourLineType;
   }
   
   /**
    * Stores the placement and its inverse; pos() and posInv() return these internal arrays, so
    * editing them directly does not keep the pair in step.
    */
   public final void setPos(float[] pos) {
      Pos.copy(pos, m_pos);
      Pos.invert(pos, m_posInv);
   }
   
   public final float[] pos() {
      return m_pos;
   }
   
   public final float[] posInv() {
      return m_posInv;
   }
   
   public final void setSolid(boolean solid) {
      m_isSolid = solid;
   }

   public final boolean isSolid() {
      return m_isSolid;
   }
   
   final ArrayT<Vertex> vertices() {
      return m_vertices;
   }
   
   final ArrayT<Edge> edges() {
      return m_edges;
   }
   
   final ArrayT<Triangle> triangles() {
      return m_triangles;
   }
   
   final float[] camPos() {
      return m_camPos;
   }

   final void beginPolyLine(int i, Renderer.PolyPolyline polyPolyline) {
      m_polylinePortion[i].begin(polyPolyline);
   }
   
   final void endPolyLine(int i, Renderer.PolyPolyline polyPolyline) {
      m_polylinePortion[i].end(polyPolyline);
   }
   
   final boolean isRejected() {
      return m_isRejected;
   }
   
   /**
    * Hidden or empty meshes are rejected outright; otherwise the bounding sphere is moved into
    * camera space and the renderer decides.
    */
   final boolean reject(Renderer r) {
      m_isRejected = false;
      if (m_isHidden || triangles().isEmpty() && edges().isEmpty()) {
         return m_isRejected = true;
      }
      
      // m_camPos is the mesh placement relative to the camera, and is kept for later use through
      // camPos().
      Pos.posToBas(r.camPosInv(), m_pos, m_camPos);

      float[] cen = new float[3];
      Pos.pntToBas(m_camPos, m_center, 0, cen, 0);
      // The radius is scaled by the longest of the three vectors at offsets 3, 6 and 9, so the
      // sphere still encloses the mesh when these lengths differ.
      float mx = Vec3f.lengthSq(m_camPos, 3);
      float my = Vec3f.lengthSq(m_camPos, 6);
      float mz = Vec3f.lengthSq(m_camPos, 9);
      float maxScale = (float) Math.sqrt(Math.max(mx, Math.max(my, mz)));
      double rad = m_radius * maxScale;
      return m_isRejected = r.reject(cen, rad);
   }
   
   final boolean isExternalNormals() {
      return m_isExternalNormals;
   }
   
   final boolean isInternalNormals() {
      return m_isInternalNormals;
   }
   
   /**
    * For each vertex, groups the triangles around it that connect through non-Rib edges and gives
    * every corner in a group the same area-weighted normal.
    */
   final void generateNormals() {
      float[] a = new float[3];
      float[] n = new float[3];
      ArrayT<Triangle> queue = new ArrayT<Triangle>();
      m_isInternalNormals = true;
      
      for (int i = 0; i < m_triangles.size(); ++i) {
         m_triangles.getAt(i).resetBondNormals();
      }
      
      for (int j = 0; j < m_vertices.size(); ++j) {
         Vertex v = m_vertices.getAt(j);
         
         // isProcessed is cleared for this vertex's fan only, since the flood fill below only
         // reaches triangles that share the vertex.
         for (Triangle t = v.triangleFan; t != null; t = t.nextFanTriangle(v)) {
            t.isProcessed = false;
         }
         
         for (Triangle f = v.triangleFan; f != null; f = f.nextFanTriangle(v)) {
            Triangle t = f;
            if (t.isProcessed) {
               continue;
            }
            
            queue.clear();
            queue.add(t);
            t.isProcessed = true;
            
            // Breadth-first fill: the queue grows while it is read, until no unprocessed neighbour
            // across a smooth edge is left.
            for (int i = 0; i < queue.size(); ++i) {
               t = queue.getAt(i);
               Triangle t0 = t.prevSameNormalTriangle(v);
               Triangle t1 = t.nextSameNormalTriangle(v);
               
               if (t0 != null && !t0.isProcessed) {
                  queue.add(t0);
                  t0.isProcessed = true;
               }
               if (t1 != null && !t1.isProcessed) {
                  queue.add(t1);
                  t1.isProcessed = true;
               }
            }
            
            Vec3f.copy(Vec3f.zero, n);
            for (int i = 0; i < queue.size(); ++i) {
               t = queue.getAt(i);
               // Unit normals times doubled area weight larger faces more; degenerate faces have a
               // zero normal and add nothing.
               Vec3f.multiply(t.normal, (float)t.area, a);
               Vec3f.add(n, a, n);
            }
            Vec3f.normalize(n);
            
            for (int i = 0; i < queue.size(); ++i) {
               t = queue.getAt(i);
               Vec3f.copy(n, t.bond[t.bondIndex(v)].normal);
            }
         }
      }

      // Tangents read the corner normals just written, so this call must come last.
      generateTangents();
   }
   
   private void reset() {
      resetGeometry();
      m_vertices.clear();
   }
   
   /**
    * Vertices survive, so their fan heads must be cleared or new edges and triangles would link
    * into stale lists.
    */
   private void resetGeometry() {
      m_triangles.clear();
      m_edges.clear();
      for (int i = 0; i < m_vertices.size(); ++i) {
         m_vertices.getAt(i).triangleFan = null;
         m_vertices.getAt(i).edgeFan = null;
      }
      Vec3f.copy(Vec3f.zero, m_center);
      m_radius = -1;
      m_isExternalNormals = false;
      m_isInternalNormals = false;
   }
   
   /**
    * Grows the sphere just enough to include p: for center (0,0,0), radius 1 and p (3,0,0), dr is
    * 1, the center moves to (1,0,0) and the radius becomes 2.
    */
   private void updateBounds(Vertex v) {
      float[] p = v.pnt;
      if (m_radius >= 0) {
         double r;
         float[] d = new float[3];
         Vec3f.subtract(p, m_center, d);
         if ((r = Vec3f.lengthSq(d)) <= m_radius * m_radius) {
            return;
         }

         r = (float) Math.sqrt(r);

         double dr = (r - m_radius) / 2;
         Vec3f.multiply(d, (float) (dr / r));
         Vec3f.add(m_center, d, m_center);
         m_radius += dr;
      } else {
         Vec3f.copy(p, m_center);
         m_radius = 0;
      }
   }
   
   /**
    * Reuses the edge between these vertices while it has fewer than two triangles; a third
    * triangle on the same pair gets a separate edge.
    */
   private Edge newEdge(Vertex v0, Vertex v1) {
      Edge e = Vertex.getAdjacentEdge(v0, v1);
      if (e != null && e.triangleNum != 2) {
         return e;
      }
      
      e = new Edge(v0, v1);
      m_edges.add(e);
      return e;
   }

   private Triangle newTriangle(Vertex v0, Vertex v1, Vertex v2) {
      Triangle t = new Triangle(v0, v1, v2);

      // Edge k is created opposite vertex k, matching the slot order used by setEdgeType and
      // adjacentSameNormalTriangle.
      Edge e0 = newEdge(v1, v2);
      Edge e1 = newEdge(v2, v0);
      Edge e2 = newEdge(v0, v1);

      t.setEdge(0, e0);
      t.setEdge(1, e1);
      t.setEdge(2, e2);
      
      updateBounds(v0);
      updateBounds(v1);
      updateBounds(v2);
      
      float[] p01 = new float[3];
      float[] p02 = new float[3];
      Vec3f.subtract(v1.pnt, v0.pnt, p01);
      Vec3f.subtract(v2.pnt, v0.pnt, p02);
      
      // The cross-product order follows winding, so face normals point out of the front side
      // either way.
      if (m_isCCW) {
         Vec3f.cross(p01, p02, t.normal);
      } else {
         Vec3f.cross(p02, p01, t.normal);
      }
      
      t.area = Vec3f.length(t.normal);
      // Below double epsilon the face is treated as degenerate and gets a zero normal.
      if (t.area >= 2.220446049250313e-16) {
         Vec3f.multiply(t.normal, (float) (1 / t.area));
      } else {
         Vec3f.copy(Vec3f.zero, t.normal);
      }
      
      // Edge types are refreshed each time, because an edge only gains its second triangle when it
      // is reused here.
      e0.setEdgeType(m_creaseCos);
      e1.setEdgeType(m_creaseCos);
      e2.setEdgeType(m_creaseCos);
      
      return t;
   }
   
   private void generateTangents() {
      for (int i = 0; i < m_edges.size(); ++i) {
         m_edges.getAt(i).generateTangents();
      }
   }
}
