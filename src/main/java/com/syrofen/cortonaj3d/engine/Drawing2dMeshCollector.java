/*
 * Walks scene geometry as a GeometryTraversalState and turns each visited geometry into a
 * 2D-renderer Mesh. Each mesh is placed at the traversal's current position and handed to the
 * renderer given at construction. The constructor sets the view position from the camera before
 * any traversal. pushTransform and popTransform do nothing, so a mesh's position comes only from
 * getCurrentPos.
 */
package com.syrofen.cortonaj3d.engine;

import com.syrofen.cortonaj3d.core.FaceSetNode;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.drawing2d.Mesh;
import com.syrofen.cortonaj3d.drawing2d.Renderer;
import com.syrofen.cortonaj3d.vrml.nodes.IndexedLineSet;

class Drawing2dMeshCollector extends GeometryTraversalState
{
    Renderer renderer2d;

    /**
     * Returning false skips no node, so all geometry the traversal reaches is collected.
     */
    @Override
    protected boolean isSkippedNode(Node node)
    {
        return false;
    }

    protected void pushTransform(float[] pos)
    {
        // It's not used
    }

    protected void popTransform()
    {
        // It's not used
    }


    @Override
    public void processGeometry(Geometry geometry)
    {
        // A new Mesh is built per geometry and is always visible; winding and solidity are copied
        // from the geometry.
        Mesh mesh = new Mesh();
        mesh.setHidden(false);
        mesh.setCCW(geometry.isCCW());
        mesh.setSolid(geometry.isSolid());
        mesh.setPos(getCurrentPos());
        // Face sets fill polygon indices and crease angle, and line sets fill line indices. Any
        // other geometry still adds a mesh carrying flags and position but no coordinates.
        if (geometry instanceof FaceSetNode)
        {
            mesh.setCreaseAngle(((FaceSetNode) geometry).getCreaseAngle());
            mesh.setCoords(geometry.getCoords());
            mesh.setIndices(geometry.getCoordIndices());
        }
        else if (geometry instanceof IndexedLineSet)
        {
            mesh.setCoords(geometry.getCoords());
            mesh.setLineIndices(geometry.getCoordIndices());
        }

        renderer2d.addMesh(mesh);
    }

    Drawing2dMeshCollector(Renderer renderer2d, float[] cameraPosition)
    {
        super(0);
        this.renderer2d = renderer2d;
        setViewPos(cameraPosition);
    }
}
