/*
 * Graph object that a camera attaches beneath a given transform group.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import javax.media.j3d.TransformGroup;

/**
 * The J3DCamera interface.
 */
interface J3DCamera extends J3DGraphObject {
    void attach(TransformGroup transformGroup);
}
