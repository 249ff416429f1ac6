/*
 * A 2D layer with an orthogonal camera built with argument 2, reporting dimension 2.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;

final class SRLayer2D extends SRLayer
{

    SRLayer2D()
    {
        super(new SROrthogonalCamera(2));
    }

    @Override
    public int dim()
    {
        return 2;
    }

    @Override
    protected PerspectiveCamera backgroundCamera()
    {
        // A 2D layer has no background camera, so this must never be called.
        throw new UnsupportedOperationException("Should be unreachable.");
    }
}
