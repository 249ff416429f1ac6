package com.syrofen.cortonaj3d.renderer.j3drm;

import javax.media.j3d.Group;

/**
 * Light that attaches into a layer and is updated or detached with the layer's graph.
 */
interface J3DLight extends J3DGraphObject
{
    /**
     * Attach light to a branch
     *
     * @param parent          parent group to attach to
     * @param branch          root branch of the layer
     * @param userData        Java3D shared userData to help picking engine.
     */
    void attach(Group parent, Group branch, Object userData);

}
