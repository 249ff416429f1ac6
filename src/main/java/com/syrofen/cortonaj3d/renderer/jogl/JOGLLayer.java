/*
 * Base for the JOGL layers. After the inherited drawLayers pass, a view that reports itself as the
 * root layer also draws its glass pane, so the pane is drawn after every layer.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Camera;
import com.syrofen.cortonaj3d.renderer.core.Layer;
import com.syrofen.cortonaj3d.renderer.core.View;

/**
 * Implementation of RobLayer class.
 */
abstract class JOGLLayer extends Layer {
//.....Constructor
    JOGLLayer(Camera defCam) {
        super(defCam);
    }

//.....Renderer methods

    protected void drawLayers(View view) {
        super.drawLayers(view);
        if (view.isRootLayer()) {
            ((JOGLView)view).drawGlassPane();
        }
    }
}
