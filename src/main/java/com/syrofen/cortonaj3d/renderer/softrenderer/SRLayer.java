/*
 * Common base of the software-renderer layers; it passes the default camera to Layer.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Camera;
import com.syrofen.cortonaj3d.renderer.core.Layer;

abstract class SRLayer extends Layer
{
    SRLayer(Camera defCam)
    {
        super(defCam);
    }
}
