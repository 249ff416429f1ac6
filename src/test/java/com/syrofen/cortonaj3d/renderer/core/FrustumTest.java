package com.syrofen.cortonaj3d.renderer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syrofen.cortonaj3d.renderer.api.RenderKit;

import org.junit.jupiter.api.Test;

/**
 * The software renderer's view frustum: the clip bits and depth range it gives a bounding sphere.
 */
class FrustumTest {

    @Test
    void sphereAtTheTopLeftCornerOfAnOrthogonalView() {
        RenderKit kit = RenderKit.create(0);
        View view = (View) kit.newView();
        view.enableOffScreen(800, 400);
        Layer layer = (Layer) kit.newLayer3D();
        layer.setCamera(kit.newOrthogonalCamera());
        view.pushLayer(layer);

        // the view spans x -2..2 and y -1..1; the sphere straddles the left and the top side
        ClipInfo clipInfo = new ClipInfo(3);
        clipInfo.center[0] = -2.1;
        clipInfo.center[1] = 1.1;
        clipInfo.center[2] = -10;
        clipInfo.radius = 0.5;
        assertFalse(view.reject(clipInfo));

        assertEquals(ClipInfo.CLIP_LEFT | ClipInfo.CLIP_TOP, clipInfo.flags);
        // its nearest point in view lies on the top-left corner line
        assertEquals(10 - Math.sqrt(0.23), clipInfo.zr.minZ(), 1e-9);
    }
}
