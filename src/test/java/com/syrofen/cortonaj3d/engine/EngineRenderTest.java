package com.syrofen.cortonaj3d.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;
import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.InvalidFileFormatException;
import com.syrofen.cortonaj3d.renderer.softrenderer.DrawPointRaster;
import com.syrofen.cortonaj3d.renderer.softrenderer.DrawPolyLineRaster;
import com.syrofen.cortonaj3d.renderer.softrenderer.DrawPolygonRaster;
import com.syrofen.cortonaj3d.renderer.softrenderer.Polygon;
import com.syrofen.cortonaj3d.renderer.softrenderer.Raster;
import com.syrofen.cortonaj3d.renderer.softrenderer.ScanLines;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.net.URISyntaxException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer job: a VRML97 world and an STL file are loaded through the engine entry the
 * configurator's CortonaViewer uses, and a frame is rendered by the software renderer.
 */
class EngineRenderTest {
    static {
        System.setProperty("cortona.extraParsers", "StlTextParser,StlBinaryParser");
    }

    private Cortona cortona;

    static String resource(String name) throws URISyntaxException {
        return new File(EngineRenderTest.class.getResource("/com/syrofen/cortonaj3d/" + name).toURI()).getAbsolutePath();
    }

    @BeforeEach
    void createViewer() {
        cortona = Cortona.Factory.getViewer();
    }

    @AfterEach
    void shutdown() {
        cortona.shutdown();
    }

    /**
     * Loads a file the way the configurator's VrmlController does: loadScene, then wait for the
     * SceneLoadedEvent.
     */
    static SceneLoadedEvent load(Cortona cortona, String path) throws Exception {
        CompletableFuture<SceneLoadedEvent> loaded = new CompletableFuture<>();
        cortona.addCortonaEventListener(event -> {
            if (event instanceof SceneLoadedEvent)
                loaded.complete((SceneLoadedEvent) event);
        });
        cortona.loadScene(path);
        return loaded.get(20, TimeUnit.SECONDS);
    }

    private static int[] rgb(BufferedImage img, int x, int y) {
        int p = img.getRGB(x, y);
        return new int[] {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
    }

    @Test
    void rendersWorldWithSoftwareRenderer() throws Exception {
        assertEquals(Cortona.SOFTWARE_RENDERER_NAME, cortona.getAvailableRenderers()[cortona.getCurrentRenderer()]);

        assertEquals(SceneLoadedEvent.Success, load(cortona, resource("world.wrl")).getStatus());
        RenderedImage rendered = cortona.getRenderedImage(200, 150);
        BufferedImage img = (BufferedImage) rendered;
        assertEquals(200, img.getWidth());
        assertEquals(150, img.getHeight());

        // the box at x = -2 is red
        int[] box = rgb(img, 64, 75);
        assertTrue(box[0] > 150 && box[1] < 80 && box[2] < 80, "box pixel " + java.util.Arrays.toString(box));
        // the blue sphere was moved into sight at x = 2 by the script's initialize()
        int[] sphere = rgb(img, 136, 75);
        assertTrue(sphere[2] > 150 && sphere[0] < 80 && sphere[1] < 80, "sphere pixel " + java.util.Arrays.toString(sphere));
        // between them and in the corner the black background
        assertEquals(0, img.getRGB(100, 75) & 0xffffff);
        assertEquals(0, img.getRGB(3, 3) & 0xffffff);
    }

    @Test
    void rendersStlFile() throws Exception {
        assertEquals(SceneLoadedEvent.Success, load(cortona, resource("cube.stl")).getStatus());
        BufferedImage img = (BufferedImage) cortona.getRenderedImage(200, 150);

        // a 2 x 2 square at z = 1 seen from the default viewpoint (0, 0, 10)
        int[] center = rgb(img, 100, 75);
        assertTrue(center[0] > 100 && center[1] > 100 && center[2] > 100, "square pixel " + java.util.Arrays.toString(center));
        assertEquals(0, img.getRGB(100, 20) & 0xffffff);
        assertEquals(0, img.getRGB(40, 75) & 0xffffff);
    }

    @Test
    void drawsEdgesWhoseCornersLieOutsideThe2dImage() throws Exception {
        // a square turned 45 degrees: its corners are outside the picture, its edges cross it
        cortona.loadSceneFromString("#VRML V2.0 utf8\n"
            + "Shape { geometry IndexedFaceSet {\n"
            + "  coord Coordinate { point [8 0 0, 0 8 0, -8 0 0, 0 -8 0] } coordIndex [0 1 2 3 -1] } }\n");
        BufferedImage img = (BufferedImage) cortona.getRenderedImage2D(200, 150);

        // nothing hides the edges, so the two upper ones cross row 20 near x = 10 and x = 190
        int lines = 0;
        for (int x = 0; x < 200; x++)
            if ((img.getRGB(x, 20) & 0xffffff) != 0xffffff)
                lines++;
        assertTrue(lines >= 2, "line pixels in row 20: " + lines);
    }

    @Test
    void malformedFileIsRejected() throws Exception {
        SceneLoadedEvent loaded = load(cortona, resource("malformed.wrl"));
        assertEquals(SceneLoadedEvent.Error, loaded.getStatus());
        Throwable cause = loaded.getError();
        while (cause != null && !(cause instanceof InvalidFileFormatException))
            cause = cause.getCause();
        assertInstanceOf(InvalidFileFormatException.class, cause);

        CoreException e = assertThrows(CoreException.class,
            () -> cortona.loadSceneFromString("This is neither a VRML world nor an STL model, just some text."));
        assertInstanceOf(InvalidFileFormatException.class, e.getCause());
    }

    @Test
    void lineSetTakesLongerCoordIndexAfterRender() throws Exception {
        cortona.loadSceneFromString("#VRML V2.0 utf8\n"
            + "Shape { geometry DEF L IndexedLineSet { coord Coordinate { point [-3 0 0, 0 0 0, 3 0 0, 3 3 0] }"
            + " color Color { color [1 0 0, 1 0 0, 1 0 0, 1 0 0] } coordIndex [0 1] } }");
        cortona.getRenderedImage(200, 150);
        ((MFInt32) cortona.getNodeByName("L").getEventIn("set_coordIndex")).setValue(new int[] {0, 1, 2, 3});
        BufferedImage img = (BufferedImage) cortona.getRenderedImage(200, 150);
        // the new second segment runs right of the first one
        int[] line = rgb(img, 130, 75);
        assertTrue(line[0] > 150, "line pixel " + java.util.Arrays.toString(line));
    }

    @Test
    void faceSetTakesLongerCoordIndexAfterRender() throws Exception {
        cortona.loadSceneFromString("#VRML V2.0 utf8\n"
            + "Shape { appearance Appearance { } geometry DEF F IndexedFaceSet {"
            + " coord Coordinate { point [-3 -1 0, 0 -1 0, 0 1 0, 3 1 0, 3 -1 0] } coordIndex [0 1 2] } }");
        cortona.getRenderedImage(200, 150);
        ((MFInt32) cortona.getNodeByName("F").getEventIn("set_coordIndex")).setValue(new int[] {0, 1, 2, -1, 1, 4, 3, 2});
        BufferedImage img = (BufferedImage) cortona.getRenderedImage(200, 150);
        // the new square right of the triangle is drawn white (unlit)
        assertEquals(0xffffff, img.getRGB(130, 75) & 0xffffff);
    }

    /**
     * The software rasterizer on its own: 10 x 10 buffers, v counts from the bottom row.
     */
    @Test
    void translucentLineBlendsOverOpaquePixel() {
        int[] cb = new int[100], zb = new int[100];
        java.util.Arrays.fill(cb, 0xff0000ff);
        int[] uvw = {1 << 16, 5 << 16, 1000, 8 << 16, 5 << 16, 1000};
        DrawPolyLineRaster.drawPolyline(2, uvw, new byte[] {(byte) 255, 0, 0}, false, (byte) 128, cb, zb,
            Raster.Z_MODE_WRITE_COLOR | Raster.Z_MODE_WRITE_Z | Raster.Z_MODE_CHECK_Z, 10, 10);
        // half red over blue
        assertEquals(0x7f007f, cb[4 * 10 + 4] & 0xffffff);
    }

    @Test
    void pointWithoutDepthWriteKeepsDepth() {
        int[] cb = new int[100], zb = new int[100];
        DrawPointRaster.drawPoint(new int[] {4 << 16, 5 << 16, 1000}, new byte[] {(byte) 255, 0, 0}, (byte) 255, cb, zb,
            Raster.Z_MODE_WRITE_COLOR | Raster.Z_MODE_CHECK_Z, 10, 10);
        assertEquals(0xffff0000, cb[4 * 10 + 4]);
        assertEquals(0, zb[4 * 10 + 4]);
    }

    @Test
    void texturedQuadIsScanned() {
        int[] zb = new int[100];
        ScanLines lines = new ScanLines();
        lines.setHeight(10);
        Polygon quad = new Polygon();
        byte[] rgb = new byte[12];
        quad.initMonoTex(4, new int[] {2 << 16, 2 << 16, 1000, 8 << 16, 2 << 16, 1000, 8 << 16, 8 << 16, 1000, 2 << 16, 8 << 16, 1000}, rgb, rgb);
        assertTrue(quad.ScanPoly(lines));
        // the depth pass fills the quad
        DrawPolygonRaster.drawPolygon(quad, lines, null, zb, Raster.Z_MODE_WRITE_Z, 10, 10);
        assertEquals(1000, zb[4 * 10 + 4]);
    }
}
