package com.syrofen.cortonaj3d.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Viewpoint changes and fitting move the camera, through the calls CortonaViewer makes.
 */
class NavigationTest {
    static {
        System.setProperty("cortona.extraParsers", "StlTextParser,StlBinaryParser");
    }

    private static final float EPS = 1e-4f;

    private Cortona cortona;

    @BeforeEach
    void loadWorld() throws Exception {
        cortona = Cortona.Factory.getViewer();
        cortona.getJComponent().setSize(400, 300);
        SceneLoadedEvent loaded = EngineRenderTest.load(cortona, EngineRenderTest.resource("navigation.wrl"));
        assertEquals(SceneLoadedEvent.Success, loaded.getStatus());
    }

    @AfterEach
    void shutdown() {
        cortona.shutdown();
    }

    /**
     * Waits until a camera animation has ended (the position stays the same for a while).
     */
    private float[] settledCamera() throws InterruptedException {
        float[] last = cortona.getCameraPosition();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(150);
            float[] now = cortona.getCameraPosition();
            if (Arrays.equals(now, last))
                return now;
            last = now;
        }
        return last;
    }

    private static void assertPos(float[] expected, float[] actual) {
        assertArrayEquals(expected, actual, EPS, Arrays.toString(actual));
    }

    @Test
    void switchingViewpointsMovesTheCamera() throws Exception {
        float[] front = {0, 0, 10, 1, 0, 0, 0, 1, 0, 0, 0, 1};
        assertPos(front, settledCamera());

        // the second viewpoint sits at (0, 0, 10) inside a Transform turned a quarter about Y and
        // shifted by (5, 0, 0): the camera is at (15, 0, 0) and looks along -X
        cortona.nextViewpoint();
        assertPos(new float[] {15, 0, 0, 0, 0, -1, 0, 1, 0, 1, 0, 0}, settledCamera());

        cortona.previousViewpoint();
        assertPos(front, settledCamera());
    }

    @Test
    void fitToSceneFramesTheGeometryAndRestoreGoesBack() throws Exception {
        BufferedImage before = (BufferedImage) cortona.getRenderedImage(200, 150);
        // the far box is small: the top middle of the picture is background
        assertEquals(0, before.getRGB(100, 4) & 0xffffff);
        assertNotEquals(0, before.getRGB(100, 75) & 0xffffff);

        cortona.fitToScene();
        float[] fitted = settledCamera();
        // the camera moved straight towards the box (front face at z = -38) until its 4 units of
        // height fill the 45 degree view: 2 / tan(22.5 degrees) = 4.83 in front of the face
        assertPos(new float[] {0, 0, -38 + 2 / (float) Math.tan(Math.PI / 8), 1, 0, 0, 0, 1, 0, 0, 0, 1}, fitted);
        BufferedImage after = (BufferedImage) cortona.getRenderedImage(200, 150);
        assertNotEquals(0, after.getRGB(100, 4) & 0xffffff);

        cortona.restoreViewpoint();
        assertPos(new float[] {0, 0, 10, 1, 0, 0, 0, 1, 0, 0, 0, 1}, settledCamera());
    }
}
