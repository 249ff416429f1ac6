package com.syrofen.cortonaj3d.renderer.j3drm;

/**
 * Generic Java 3D graph object to attach/detach/update self.
 */
interface J3DGraphObject
{
    /**
     * Detach object from all graph.
     */
    void detach();

    /**
     * Update object in graph.
     *
     * @param view 3D view
     * @param layer Layer
     */
    void update(J3DView view, J3DLayer layer);

}
