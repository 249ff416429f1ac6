/*
 * Groups child layers for a 2D layer that uses an orthogonal camera. Drawing is handed to the
 * first 3D layer found in a depth-first search of the children added since the last startLayer.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

final class J3DLayer2D extends J3DLayer
{
    private ArrayT<J3DLayer> m_layers = new ArrayT<J3DLayer>(4);

    J3DLayer2D()
    {
        super(new J3DOrthogonalCamera(2));
    }

    public int dim()
    {
        return 2;
    }

    protected void drawFrame(View v)
    {
        J3DLayer3D layer3D = findLayer3D(this);
        // Nothing is drawn when no 3D descendant exists.
        if (layer3D != null)
            layer3D.drawFrame(v);
    }

    public void startLayer()
    {
        // The child list is rebuilt for each layer pass, so addLayer calls from an earlier pass
        // are dropped before the base class starts.
        m_layers.clear();
        super.startLayer();
    }

    public void addLayer(RobLayer childLayer)
    {
        J3DLayer child = (J3DLayer)childLayer;
        m_layers.add(child);
    }

    private static J3DLayer3D findLayer3D(J3DLayer2D layer)
    {
        for (int i = 0; i < layer.m_layers.size(); ++i)
        {
            J3DLayer child = layer.m_layers.getAt(i);
            if (child.is3D())
                return ((J3DLayer3D)child);
            // Any child that is not 3D is cast to J3DLayer2D and searched in turn; earlier
            // children and their subtrees come before later ones.
            J3DLayer3D result = findLayer3D((J3DLayer2D)child);
            if (result != null)
                return result;
        }
        return null;
    }

    protected PerspectiveCamera backgroundCamera()
    {
        throw new UnsupportedOperationException("Should be unreachable.");
    }

}
