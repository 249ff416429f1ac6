package com.syrofen.cortonaj3d.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrofen.cortonaj3d.core.api.RouteException;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.nodes.Transform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ROUTEs and the event cascade, frame by frame as the engine's frame loop runs them.
 */
class RouteEventTest {
    static {
        System.setProperty("cortona.extraParsers", "StlTextParser,StlBinaryParser");
    }

    private static final String WORLD = "#VRML V2.0 utf8\n"
        + "DEF T Transform { }\n"
        + "DEF U Transform { }\n"
        + "DEF TS TimeSensor { cycleInterval 2 loop TRUE }\n"
        + "DEF PI PositionInterpolator { key [0 1] keyValue [0 0 0, 0 0 -4] }\n"
        + "ROUTE TS.fraction_changed TO PI.set_fraction\n"
        + "ROUTE PI.value_changed TO T.set_translation\n";

    private Scene scene;
    private View view;

    @BeforeEach
    void load() {
        Context context = new Context();
        view = new View(context);
        JPanel panel = new JPanel();
        panel.setSize(100, 100);
        view.setContainer(panel);
        scene = context.getScene();
        scene.read(new ByteArrayInputStream(WORLD.getBytes(StandardCharsets.UTF_8)), "file:/routes.wrl");
    }

    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(30);
            scene.makeFrame(view);
        }
    }

    private Node node(String name) {
        return (Node) scene.getNodeByName(name);
    }

    private float fraction() {
        return ((SFFloat) node("TS").getField("fraction_changed")).value();
    }

    @Test
    void timeSensorDrivesInterpolatorAndTransform() throws InterruptedException {
        frames(3);
        float f1 = fraction();
        float[] t1 = ((Transform) node("T")).translation.value().clone();
        // each frame the whole chain is run: T holds the interpolated value of this frame's fraction
        assertArrayEquals(new float[] {0, 0, -4 * f1}, t1, 1e-5f);

        frames(3);
        float f2 = fraction();
        assertNotEquals(f1, f2);
        assertArrayEquals(new float[] {0, 0, -4 * f2}, ((Transform) node("T")).translation.value(), 1e-5f);
    }

    @Test
    void addedRouteDeliversUntilRemoved() throws InterruptedException {
        Transform u = (Transform) node("U");
        // exposed fields are found by their plain name as well as by set_ / _changed
        scene.addRoute(node("PI"), "value_changed", u, "translation");
        frames(3);
        float[] routed = u.translation.value().clone();
        assertTrue(routed[2] < 0);
        assertArrayEquals(((Transform) node("T")).translation.value(), routed, 1e-5f);

        scene.removeRoute(node("PI"), "value_changed", u, "set_translation");
        frames(3);
        assertArrayEquals(routed, u.translation.value());
        assertNotEquals(routed[2], ((Transform) node("T")).translation.value()[2]);
    }

    private static String vrmlData(String world) {
        return "data:model/vrml;base64," + Base64.getEncoder().encodeToString(world.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loadTriesTheNextUrlWhenInlineDataFailsToParse() {
        ArrayT<String> urls = new ArrayT<String>();
        urls.add(vrmlData("#VRML V2.0 utf8\nTransform {\n"));
        urls.add(vrmlData("#VRML V2.0 utf8\nDEF B Transform { }\n"));
        scene.load("file:/", urls);
        assertTrue(node("B") instanceof Transform);
    }

    @Test
    void routeChecksNamesAndTypes() {
        RouteException mismatch = assertThrows(RouteException.class,
            () -> scene.addRoute(node("TS"), "fraction_changed", node("U"), "set_translation"));
        assertEquals("Field type mismatch", mismatch.getMessage());
        assertThrows(RouteException.class, () -> scene.addRoute(node("TS"), "no_such_event", node("PI"), "set_fraction"));
        // an eventOut is no eventIn
        assertThrows(RouteException.class, () -> scene.addRoute(node("PI"), "value_changed", node("TS"), "fraction_changed"));
    }
}
