package com.syrofen.cortonaj3d.vrml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.Scene;
import com.syrofen.cortonaj3d.core.View;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Box;
import com.syrofen.cortonaj3d.vrml.nodes.Cone;
import com.syrofen.cortonaj3d.vrml.nodes.Coordinate;
import com.syrofen.cortonaj3d.vrml.nodes.Cylinder;
import com.syrofen.cortonaj3d.vrml.nodes.PointSet;
import com.syrofen.cortonaj3d.vrml.nodes.Sphere;
import com.syrofen.cortonaj3d.vrml.nodes.TouchSensor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The geometry and sensor nodes in a world: what they hand to the renderer once their fields or
 * their child nodes change after the first frame, and the events a sensor sends.
 */
class VrmlNodesTest {

    private Scene scene;
    private View view;

    private void load(String world) {
        Context context = new Context();
        view = new View(context);
        JPanel panel = new JPanel();
        panel.setSize(100, 100);
        view.setContainer(panel);
        scene = context.getScene();
        scene.read(new ByteArrayInputStream(("#VRML V2.0 utf8\n" + world).getBytes(StandardCharsets.UTF_8)), "file:/nodes.wrl");
    }

    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(30);
            scene.makeFrame(view);
            // drawing the frame composes the geometry
            scene.getRenderedImage(100, 100, false, null, -1);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T node(String name) {
        return (T) scene.getNodeByName(name);
    }

    /** The largest coordinate the node gave its geometry, along the given axis. */
    private static float extent(float[] coords, int axis) {
        float max = 0;
        for (int i = axis; i < coords.length; i += 3)
            max = Math.max(max, coords[i]);
        return max;
    }

    @Test
    void primitivesTakeNewSizesAfterTheFirstFrame() throws InterruptedException {
        load("Shape { geometry DEF B Box { size 2 2 2 } }\n"
            + "Shape { geometry DEF S Sphere { radius 1 } }\n"
            + "Shape { geometry DEF CY Cylinder { radius 1 height 2 } }\n"
            + "Shape { geometry DEF CO Cone { bottomRadius 1 height 2 } }\n");
        frames(2);
        Box box = node("B");
        Sphere sphere = node("S");
        Cylinder cylinder = node("CY");
        Cone cone = node("CO");
        assertEquals(1, extent(box.getCoords().data(), 0), 1e-5f);

        box.size.setValue(new float[] {4, 4, 4});
        sphere.radius.setValue(3);
        cylinder.radius.setValue(3);
        cone.height.setValue(6);
        frames(2);
        assertEquals(2, extent(box.getCoords().data(), 0), 1e-5f);
        assertEquals(3, extent(sphere.getCoords().data(), 0), 1e-5f);
        assertEquals(3, extent(cylinder.getCoords().data(), 0), 1e-5f);
        assertEquals(3, extent(cone.getCoords().data(), 1), 1e-5f);
    }

    @Test
    void pointSetShowsPointsThatCameAfterTheFirstFrame() throws InterruptedException {
        load("Shape { geometry DEF P PointSet { coord DEF C Coordinate { } } }\n");
        frames(2);
        Coordinate c = node("C");
        ((MFVec3f) c.getField("point")).setValue(new float[] {0, 0, 0, 1, 1, 1});
        frames(2);
        Geometry rob = (Geometry) ((PointSet) node("P")).getRobThing();
        assertSame(c.getRobThing(), rob.coordSet());
    }

    @Test
    void touchIsSentOnlyForAReleaseOverTheGeometry() throws InterruptedException {
        load("Group { children [ DEF T TouchSensor { } Shape { geometry Box { } } ] }\n");
        frames(1);
        TouchSensor touch = node("T");
        PickInfo pi = new PickInfo();
        touch.mouseDown(pi);
        touch.mouseUp(pi);
        double clicked = touch.touchTime.getValue();
        assertTrue(clicked > 0);

        frames(1);
        // pressed, dragged off the box and released there: a cancelled click
        touch.mouseDown(pi);
        touch.mouseMove(pi, false);
        touch.mouseUp(pi);
        assertEquals(clicked, touch.touchTime.getValue());
    }
}
