package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Image;

/**
 * Bridge class from Renderer Model to Java3D-specific image representation.
 */
public final class J3DImage extends Image
{
    /**
     * Package-private so that only this renderer creates images.
     */
    J3DImage()
    {
    }
}
